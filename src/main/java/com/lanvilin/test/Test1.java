/*
 * Acts as the command-line driver. main sends debug output to Test1.debug, checks the arguments,
 * copies every name after the fourth argument into tests, and calls startTest. runTests maps each
 * name to a script with a fixed id, makes it the current script, and runs the scripts in
 * command-line order. An unknown name exits with status 1 after the earlier scripts have already
 * run.
 */
package com.lanvilin.test;

import com.lanvilin.util.Dbg;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class Test1 extends Test {

    /**
     * This is static and filled by main before startTest; runTests reads it, so it must be set
     * before any test runs.
     */
    public static String[] tests;

    public void runTests() {
        System.out.println("About to run tests");
        TestScript tScript = null;
        // Names run in the given order, and a repeated name runs again with a new script instance.
        for (int i = 0; i < tests.length; i++) {
            if (tests[i].equals("addserver")) {
                tScript = new ScriptAddServer(cluster, this, 1);
            } else if (tests[i].equals("autoupdate")) {
                tScript = new ScriptAutoUpdate(cluster, this, 104);
            } else if (tests[i].equals("delserver")) {
                tScript = new ScriptDelServer(cluster, this, 2);
            } else if (tests[i].equals("addip")) {
               tScript = new ScriptAddIP(cluster, this, 3);
            } else if (tests[i].equals("updateip")) {
               tScript = new ScriptUpdateIP(cluster, this, 4);
            } else if (tests[i].equals("delip")) {
                tScript = new ScriptDelIP(cluster, this, 5);
            } else if (tests[i].equals("addservice")) {
                tScript = new ScriptAddService(cluster, this, 6);
            } else if (tests[i].equals("delservice")) {
               tScript = new ScriptDelService(cluster, this, 7);
            } else if (tests[i].equals("readlog")) {
                tScript = new ScriptReadLog(cluster, this, 8);
            } else if (tests[i].equals("stressaddip")) {
                tScript = new ScriptStressAddIP(cluster, this, 11);
            } else if (tests[i].equals("stressaddservice")) {
                tScript = new ScriptStressAddService(cluster, this, 12);
            } else if (tests[i].equals("failover")) {
                tScript = new ScriptFailOver(cluster, this, 21);
            } else if (tests[i].equals("failoverchgst")) {
                tScript = new ScriptFailOverChgState(cluster, this, 22);
            } else if (tests[i].equals("failoverrand")) {
                tScript = new ScriptFailOverRandom(cluster, this, 23);
            } else if (tests[i].equals("stressfailover")) {
                tScript = new ScriptStressFailOver(cluster, this, 24);
          //------------ Test Utility Scripts -----------------------
            } else if (tests[i].equals("util1")) { 
                tScript = new UtilScript1(cluster, this, 0);
            } else if (tests[i].equals("t1")) {    // basic test
                tScript = new TestScript1(cluster, this, -1);
            } else if (tests[i].equals("t2")) {    // basic test
                tScript = new TestScript2(cluster, this, -2);
            } else if (tests[i].equals("paramdebug")) {
                tScript = new ScriptParamDebug(cluster, this, 0);

         // ----- ERROR ---------- ERROR ------------- ERROR ------------------
            } else {
                // Exits immediately, skipping the remaining names and the disconnect in startTest.
                System.out.println ("error: " + tests[i] + " is not the name of a test\n");
                System.exit(1);
            }
    
			// This is set before runScript so that a connection drop during the script calls
			// failTest on this script.
			currentTestScript = tScript;
            tScript.runScript();
        }
    }

    public static void main(String[] args) {
		try {
			// The debug file is created in the working directory, replacing any earlier one.
			FileWriter fw = new FileWriter("Test1.debug");
			Dbg.setPrintWriter(new PrintWriter(fw));
		} catch (IOException ioe) {
			System.out.println("error opening Test1.debug for debug output: " + ioe);
			System.exit(1);
		}

        // Needs the four fixed arguments plus at least one script name.
        if (args.length<5) {
            System.err.println("Usage: java Test <IPADDR> <port> <password> <autokill(yes/no)> <testscript1> [<testscript2>...]");
            return;
        }
        int port;
        try {
             port = Integer.parseInt(args[1]);
        } catch (NumberFormatException nfe) {
            System.err.println("port must be an integer");
            return;
        }

        // For example, 6 arguments give a 2-element array holding args[4] and args[5].
        tests = new String[args.length-4];
        for (int i=4; i<args.length; i++)  {
                System.out.println("including test " + args[i]);
                tests[i-4] = new String(args[i]);
        }
       Test1 test =  new Test1();
       test.startTest(args[0], port, args[2], args[3]);
       
    }
}
