/*
 * Provides static debug printing and fatal assertions that send all output through one shared
 * writer. DEBUG checks the global switch set by enableDebugMessages. print then adds a thread
 * header whenever the calling thread changes, prefixes the class name, strips the package prefix
 * and flushes. Each ASSERT overload prints, dumps a stack trace and ends the process with status 1
 * when its check fails. setPrintWriter replaces the writer used by later prints.
 */
package com.lanvilin.util;

import java.io.PrintWriter;

/**
 Utility class for quick-and-dirty debugging
*/
public class Dbg {
    public static final boolean debug = true;
    static boolean enableDebugMessages = true;

    public static void DEBUG(Class who, String str) {
        if (isDebugEnabled(who)) // check for debugging...
            print(who, str);
    }

    public static void ASSERT(Class who, boolean cond, String msg) {
        if (!cond) {
            print(who, "ASSERTION FAILED (bool): "+msg);
            (new Throwable()).printStackTrace();
            // The process ends here, so code after a failed assertion never runs.
            System.exit(1);
        }
    }

    public static void ASSERT(Class who, Object obj, String msg) {
        if (obj == null) {
            print(who, "ASSERTION FAILED (obj): "+msg);
            (new Throwable()).printStackTrace();
            System.exit(1);
        }
    }

    public static Class getClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    //--------------------------------------------------------------
    //   SYNCHRONIZED GLOBAL OUTPUT
    //--------------------------------------------------------------

    static Thread lastThread = null;
    static PrintWriter out = new PrintWriter(System.out); // real out

    static synchronized void print(Class who, String str) {
        // lastThread starts null, so the first print always writes a header.
        if (Thread.currentThread() != lastThread) {
            out.println("["+Thread.currentThread().getName()+"]");
            lastThread = Thread.currentThread();
        }
        String whoStr = "";
        if (who != null) whoStr = who.getName()+": ";
        // Every occurrence of the prefix is removed, e.g. "com.lanvilin.util.Dbg: x" prints as "
        // util.Dbg: x".
        String final_str = suppressString("    "+whoStr+str, "com.lanvilin.");

        out.print(final_str);
        out.println();
        out.flush();
    }

    public static void setPrintWriter(PrintWriter p) {
        out = p;
    }

    //--------------------------------------------------------------
    //   MISCELLANEOUS
    //--------------------------------------------------------------

    private static String suppressString(String s, String remove) {
        StringBuffer dest = new StringBuffer(s.length());
        int curr = 0;
        int index = s.indexOf(remove);
        // Copies the text between matches. For example, "aXXbX" with remove "X" appends "a", ""
        // and "b", then the empty tail, giving "ab".
        while (index != -1) {
            dest.append(s.substring(curr, index));
            curr = index + remove.length();
            index = s.indexOf(remove, curr);
        }
        dest.append(s.substring(curr, s.length()));
        return dest.toString();
    }

    /** Returns boolean indicating if we should debug this message.
     */
    static boolean isDebugEnabled(Class who) {
        // who is ignored, so the switch applies to every class at once.
        return enableDebugMessages;
    }

    public static void enableDebugMessages(boolean sw) {
        enableDebugMessages = sw;
    }
}
