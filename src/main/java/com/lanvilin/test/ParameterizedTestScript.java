/*
 * Loads per-test settings from the file test-params when a script is built, overriding built-in
 * defaults for server lists, site IPs and port numbers. readParameters resolves the cluster's
 * connected host, reads the file line by line and passes each line to processLine. processLine
 * sets scalar fields directly and appends list values to Vectors, and after the file is read each
 * non-empty Vector replaces its default array. Lines between beginconfig and endconfig apply only
 * when a host named after beginconfig resolves to the connected host's address, while lines
 * outside any section apply to every host.
 */
package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

/** Parent of test scripts whose content is parameterized in a
    config file. */

public abstract class ParameterizedTestScript extends TestScript {

  /**
   * Carries the message that readParameters prints as a warning, with the file name and line
   * number, before going on to the next line.
   */
  static class SyntaxError extends Exception { // exception thrown by processLine
    private ParameterizedTestScript script;
    SyntaxError (ParameterizedTestScript s, String msg)
	{super(msg); script = s;}
    }

    /**
     * Field initializers run after super returns and before readParameters, so the defaults below
     * are already in place and only entries found in the file replace them.
     */
    ParameterizedTestScript(Cluster c, Test t, int num)
	{
	    super(c, t, num);
	    readParameters("test-params");
	}

    void readParameters(String fname) {
	upServersV = new Vector();
	busyServersV = new Vector();
	downServersV =new Vector();
	ipsV = new Vector();
	// With no connected host, hostAddr stays null and no beginconfig section can match. A host
	// name that cannot be resolved returns before the file is opened, which leaves every default
	// in use.
	String connectedHost = cluster.getConnectedHost();
	if (connectedHost != null) {
	    try{
		hostAddr = InetAddress.getByName (connectedHost);
	    } catch (UnknownHostException e) {
		System.out.println("ERROR: trying to read parameters for host " + connectedHost
		    + " but cannot map to IP address");
		return;
	    }
	}
        // read the config file
	BufferedReader r;
	try {
	    r = new BufferedReader(new FileReader (fname));
	} catch (FileNotFoundException e) {
	    System.out.println("ERROR: can not read parameter file " + fname);
	    return;
	}
	try {
	    String l = r.readLine();	// read the first line
	    int lineNum = 1;
	    // A SyntaxError affects only its own line, and lineNum counts from 1 so the warning names
	    // the file line. An IOException while reading exits the process.
	    while (l != null)	{		// while there is a line
		try {
		    processLine(l);
		} catch (SyntaxError e) {
		    System.out.println("WARNING: " + fname + ":" + lineNum + " syntax error " + e.getMessage());
		}
		l = r.readLine();	// read the next line
		lineNum++;
	    }
	    r.close();
	} catch (IOException e) {
	    System.out.println("ERROR: IOException reading " + fname);
	    System.exit(1);
	}
	// convert the Vectors to strings arrays
	if (upServersV.size() > 0) upServers = vectorToStrArray(upServersV);
	if (busyServersV.size() > 0) busyServers = vectorToStrArray(busyServersV);
	if (downServersV.size() > 0) downServers = vectorToStrArray(downServersV);
	if (ipsV.size() > 0) ips = vectorToStrArray(ipsV);
	return;
    }

    private void processLine (String l)
	throws SyntaxError
	{
	    StringTokenizer t = new StringTokenizer(l);
	    if (!t.hasMoreTokens()) return; // quietly ignore blank lines
            // Keywords match case-insensitively while values keep their case; a line counts as a
            // comment only when its first token starts with #.
            String kw = t.nextToken().toLowerCase();
		if (kw.startsWith("#")) return; // quietly ignore comment lines
		if (kw.equals("endconfig"))
		{
			ignoreLines = false;
			return;
		}
		if (kw.equals("beginconfig"))
		{
			// ignoreLines is set before the hosts are checked, so a section is skipped until
			// endconfig when its host list is empty, nothing matches, or a name fails to resolve.
			// Example: "beginconfig alpha beta" is applied when beta resolves to the connected
			// host's address. Sections do not nest, and the next endconfig resumes processing.
			boolean match = false;
			ignoreLines = true;
	            while (t.hasMoreTokens()) {
	                String hostname = t.nextToken();
	    		  try {
	    		    InetAddress ia;
	    		    ia = InetAddress.getByName(hostname);
	    		    if(ia.equals(hostAddr))
					{
						match = true;
					}
	    		  } catch (UnknownHostException e) {
	    				throw new SyntaxError (this, "beginconfig: unknown host " + hostname);
	    		  }
	            }
			if(match)
			{
				ignoreLines = false;
			}
			return;
		}
		if (ignoreLines) { return; }

		// Every other keyword needs at least one value; scalar keywords use only the first and
		// ignore the rest.
		if (!t.hasMoreTokens()) throw new SyntaxError (this, "no value on line");
		String value = t.nextToken();
	    if (kw.equals("busysiteip"))
		busySiteIP = value;
	    else if (kw.equals("outsideip"))
		outsideIP = value;
	    else if (kw.equals("badip"))
		badIP = value;
	    else {
		try {
		    // Port keywords take a decimal int; a value such as 80x becomes a SyntaxError quoting
		    // it.
		    if (kw.equals("sharedport")) 	sharedPort = Integer.parseInt(value);
		    else if (kw.equals("hostserveronlyport")) hostServerOnlyPort = Integer.parseInt(value);
		    else if (kw.equals("otherserveronlyport")) otherServerOnlyPort = Integer.parseInt(value);
		    else if (kw.equals("downserveronlyport")) downServerOnlyPort = Integer.parseInt(value);
		    else if (kw.equals("noserverport")) noServerPort = Integer.parseInt(value);
		    else {
			// kw is supposed to be the name of one of the server class vectors
			Vector v;
	        // The list keywords append every token after the keyword, so "upservers a b c" adds
	        // three entries; any other keyword is rejected.
	        if (kw.equals("upservers")) v = upServersV;
			else if (kw.equals("busyservers")) v = busyServersV;
			else if (kw.equals("downservers")) v = downServersV;
			else if (kw.equals("ips")) v = ipsV;
			else throw new SyntaxError (this, "unrecognized keyword " + kw);
			v.addElement(value);
			while (t.hasMoreTokens()) {
			   v.addElement(t.nextToken());
			}
		    }
		} catch (NumberFormatException e) {
		    throw new SyntaxError (this, "number format error in '" + value + "'");
		}
	    }
	    return;
	}

    /**
     * Copies the elements in order, casting each one; processLine only ever adds Strings to these
     * Vectors.
     */
    private String[] vectorToStrArray (Vector v) {
	String[] sa = new String[v.size()];
	for (int i=0; i<v.size(); i++) {
	    sa[i] = (String)(v.elementAt(i));
	}
	return sa;
    }

    // values of server site parameters (built-in defaults)
    private InetAddress hostAddr;
	/**
	 * True while inside a beginconfig section that does not apply to this host.
	 */
	private boolean ignoreLines = false;
    Vector upServersV, busyServersV, downServersV, ipsV; // used by readParameters

    /**
     * These defaults stay in use when test-params does not give the matching keyword.
     */
    String [] upServers = {		// servers we send hits to normally
		"203.0.113.200",
		"203.0.113.201",
		"203.0.113.202",
		"203.0.113.205",
		"203.0.113.206",
		"203.0.113.207",
		"203.0.113.208"};

    String [] busyServers = {
	"203.0.113.203",
	"203.0.113.208",
    };

    String [] downServers = { 		// servers we will NOT send hits to
		"203.0.113.203",
		"203.0.113.203",
		"203.0.113.204",
		"203.0.113.205",
		"203.0.113.206",
		"203.0.113.208",
		"203.0.113.209",
		"203.0.113.210",
	};

    String busySiteIP = "203.0.113.254"; 	// IP for site whose servers are all saturated

    String outsideIP = "203.0.113.70"; 		// IP for a server outside the domain

    String badIP = "155.155.155.155";

    String [] ips =		// IPs this domain has
	{
		"203.0.113.192","203.0.113.193","203.0.113.194","203.0.113.195",
		"203.0.113.196","203.0.113.210","203.0.113.211","203.0.113.212",
		"203.0.113.213","203.0.113.214","203.0.113.215","203.0.113.216","203.0.113.217",
		"203.0.113.218","203.0.113.219","203.0.113.220","203.0.113.221","203.0.113.222",
		"203.0.113.223","203.0.113.224","203.0.113.225","203.0.113.226","203.0.113.227",
		"203.0.113.228","203.0.113.229","203.0.113.230","203.0.113.231","203.0.113.232",
		"203.0.113.233","203.0.113.234","203.0.113.235","203.0.113.236","203.0.113.237",
		"203.0.113.238","203.0.113.239","203.0.113.240","203.0.113.241","203.0.113.242",
		"203.0.113.243","203.0.113.244","203.0.113.245","203.0.113.246","203.0.113.247",
		"203.0.113.248","203.0.113.249","203.0.113.250","203.0.113.251","203.0.113.252",
		"203.0.113.253","203.0.113.254"
	    };

    int sharedPort = 80;
    int hostServerOnlyPort = 1200;
    int otherServerOnlyPort = 1201;
    int downServerOnlyPort = 1203;
    int noServerPort = 999;
}
