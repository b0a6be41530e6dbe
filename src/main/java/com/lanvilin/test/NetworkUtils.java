/*
 * Static helpers for a network test harness that run external commands through the shared Runtime
 * and read the first line of their output. They cover arp and ifconfig for MAC lookups and ARP
 * deletion, ping for reachability, and snmpget/snmpset against a hub to read or switch a port's
 * admin status. Hub ports are numbered from 1: connectedIPs maps an IP to a port, portMap maps a
 * port to an SNMP interface index, and callers go from an IP through getHubPortByIP to
 * isHubPortEnabled or setHubPortEnabled. isServiceRunning tests a TCP port on a helper thread with
 * a time limit, and main strings these steps together to turn a host's hub port off and back on.
 */
package com.lanvilin.test;

import com.lanvilin.util.SynchFlag;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;

public class NetworkUtils {

    /**
     * Every method here uses this to start its external commands.
     */
    static Runtime runtime = Runtime.getRuntime();

    // local stuff -- arp table manipulation
    // (the host is handed to the shell as $1 so it is never parsed as shell syntax)
    public static void delArpEntry(String host)
        throws IOException, InterruptedException
	{
	    // cmdArgs[3] fills $0 of the inline script so the host lands in $1, and the caller blocks
	    // on waitFor; the command's output and exit status are not read.
	    String[] cmdArgs = new String[5];
	    cmdArgs[0] = "sh";
	    cmdArgs[1] = "-c";
	    cmdArgs[2] = "/sbin/arp -d \"$1\"";
	    cmdArgs[3] = "sh";
	    cmdArgs[4] = String.valueOf(host);
	    Process p = runtime.exec(cmdArgs);	// start arp -d
	    p.waitFor();						// wait for the command to finish
	}

    public static boolean isLocalAddress(String host)
	throws IOException, InterruptedException
	{
	    String[] cmdArgs = new String[5];
	    cmdArgs[0] = "sh";
	    cmdArgs[1] = "-c";
	    cmdArgs[2] = "/sbin/ifconfig -a | /bin/egrep \"$1[^0-9]\"";
	    cmdArgs[3] = "sh";
	    cmdArgs[4] = String.valueOf(host);
	    Process p = runtime.exec(cmdArgs);
	    InputStreamReader in = new InputStreamReader(p.getInputStream());
	    BufferedReader bin = new BufferedReader(in);
	    p.waitFor();
	    try
	    {
		String s = bin.readLine();
		if (s.equals(""))
		{
		    return false;
		}
		else
		{
		    return true;
		}
	    }
	    catch (NullPointerException npe)
	    {
		return false;
	    }
	}

    /**
     * Returns the last whitespace-separated field of the first ifconfig line containing HWaddr, or
     * null when there is no such line; getEtherAddress uses this for addresses that isLocalAddress
     * finds.
     */
    public static String getLocalEtherAddress()
	throws IOException, InterruptedException
	{
	    String[] cmdArgs = new String[3];
	    cmdArgs[0] = "sh";
	    cmdArgs[1] = "-c";
	    cmdArgs[2] = "/sbin/ifconfig -a | /bin/grep HWaddr | awk '{print $NF}' | head -1";
	    Process p = runtime.exec(cmdArgs);
	    InputStreamReader in = new InputStreamReader(p.getInputStream());
	    BufferedReader bin = new BufferedReader(in);
	    p.waitFor();
	    return bin.readLine();
	}

    // Get the ethernet address (in form 00:11:22:33:44:55) for an IP address
    public static String getEtherAddress(String host)
	throws IOException, InterruptedException
	{
	    // An address found on a local interface is answered from ifconfig and skips the ARP
	    // lookup.
	    if (isLocalAddress(host)) { return getLocalEtherAddress(); }

	    String[] cmdArgs = new String[5];
	    cmdArgs[0] = "sh";
	    cmdArgs[1] = "-c";
	    // awk keeps only lines where "at" is followed by a one- or two-digit hex pair and a colon,
	    // so entries without a resolved MAC are dropped, and prints the fourth field; readLine
	    // then gives the first such line, or null if there is none.
	    cmdArgs[2] = "/sbin/arp -a \"$1\""
		+ " | "
		+ "/usr/bin/awk '/at [0-9a-fA-F]?[0-9a-fA-F]:[0-9a-fA-F]?[0-9a-fA-F]/ {print $4}'";
	    cmdArgs[3] = "sh";
	    cmdArgs[4] = String.valueOf(host);
	    Process p = runtime.exec(cmdArgs);	// start arp lookup
	    InputStreamReader in = new InputStreamReader(p.getInputStream());
	    BufferedReader bin = new BufferedReader(in);
	    p.waitFor();						// wait for the command to finish
	    return bin.readLine();				// return one line of text
	}

    // network ping utilities
    public static boolean isHostPingable(String host)
	throws IOException, InterruptedException
	{
	    // Runtime.exec splits this string on whitespace without a shell, and -c 1 sends one probe;
	    // exit status 0 means a reply came back, 1 means none, and any other status is printed and
	    // treated as unreachable.
	    Process p1 = runtime.exec("ping -c 1 -q " + host);
	    p1.waitFor();
	    int s = p1.exitValue();
	    if (s == 0)
	    {
		return true;
	    }
	    else if (s == 1)
	    {
		return false;
	    }
	    else
	    {
		System.out.println("ERROR: ping returned status "
				   + s + " (" + p1.exitValue() + ") -- what's that??");
		return false;
	    }
	}

    // hub control (SNMP) utilities

    // OBJECT IDENTIFIERS for various queries we do
    static String adminStatus = "interfaces.ifTable.ifEntry.ifAdminStatus";

    /**
     * Entry 0 is filler so that hub ports 1 to 24 index the table directly; a port outside 0..24
     * makes getPortId throw ArrayIndexOutOfBoundsException.
     */
    static int[] portMap = {		// Index by hub port number to get the SNMP interface index
	0,	// [0] unused
	50507, 54012, 39327, 36443, 17675, 27950, 5234, 39621, 50345,
	26855, 46674, 48560, 44563, 41429, 41705, 9513, 44275, 63289,
	48338, 61040, 19201, 27188, 16020, 2987};

    /**
     * The hub.ip system property overrides this default.
     */
    static String hubIP = System.getProperty("hub.ip", "192.168.100.129");		// hub address
    static String community = "COMMUNITY_PLACEHOLDER";		// SNMP community name
    /**
     * The hub.ports system property, split on commas with no trimming, replaces the whole table;
     * entry i belongs to hub port i+1, so the order matters.
     */
    static String[] connectedIPs = System.getProperty("hub.ports") != null ? System.getProperty("hub.ports").split(",") : new String[] {	// indexed by 1-based hub port #
        "192.168.100.1",				//  1
 	"192.168.100.2",				//  2
 	"192.168.100.3",				//  3
 	"192.168.100.4",				//  4
 	"192.168.100.5",				//  5
 	"192.168.100.6",				//  6
 	"192.168.100.8",				//  7
 	"192.168.100.7",				//  8
 	"192.168.100.9",				//  9
 	"192.168.100.10",				// 10
 	"192.168.100.11",				// 11
 	"192.168.100.12",				// 12
 	"192.168.100.13",				// 13
 	"192.168.100.14",				// 14
 	"192.168.100.15",				// 15
 	"192.168.100.16",				// 16
 	"192.168.100.17",				// 17
 	"192.168.100.18",				// 18
 	"192.168.100.19",				// 19
 	"192.168.100.20",				// 20
 	"192.168.100.21",				// 21
 	"192.168.100.22",				// 22
 	"192.168.100.135",				// 23
 	"192.168.100.24"				// 24
    };


    // Hub utilities
    // Xlate hub port# -> SNMP interface index
    public static int getPortId(int port) { return portMap[port]; }

  // Get current status of a hub port.  true if enabled, false otherwise
    public static boolean isHubPortEnabled(int port) // hub port number
	throws IOException, InterruptedException
	{
	    // awk reduces the OID line to its fourth field, the status word such as up(1), and passes
	    // any other line, such as an error, through unchanged. Only the first line is read; EOF,
	    // or a word that starts with neither up nor down, is printed and gives false.
	    String[] cmdArgs = new String[3];
	    cmdArgs[0] = "sh";
	    cmdArgs[1] = "-c";
	    cmdArgs[2] =  "snmpget " + hubIP
			   + " " + community
			   + " " + adminStatus + "." + getPortId(port)
			   + "| /usr/bin/awk '{if (/interfaces.ifTable.ifEntry/) {print $4} else {print}}'";
	    Process p = runtime.exec(cmdArgs);
	    InputStreamReader in = new InputStreamReader(p.getInputStream());
	    BufferedReader bin = new BufferedReader(in);
	    p.waitFor();
	    String s =  bin.readLine();
		if (s == null) {
		    System.out.println("ERROR: snmpget returned EOF!");
		return false;
	    } else if (s.startsWith("up")) {
		return true;
	    } else if (s.startsWith("down")) {
		return false;
	    } else {
		System.out.println("ERROR: snmpget returned \"" + s + "\"");
		return false;
	    }
	}

    public static void setHubPortEnabled(int port, boolean status)
	throws IOException, InterruptedException
	{
 	    // Ports above 24 are refused here; lower numbers, including 0 and negatives, go on to
 	    // getPortId.
 	    if (port > 24)
	    {
		System.out.println("ERROR: attempt to disable user ports!");
		return;
	    }

 	    String objId = adminStatus
		+ "."
		+ getPortId(port);

	    // Admin status value 1 sets the port up and 2 sets it down, matching the up(1) and down(2)
	    // strings checked below.
	    String cmd =  "snmpset "
		+ hubIP
		+ " " + community
		+ " " + objId
		+ " i " + (status ? "1" : "2");

	    Process p = runtime.exec(cmd);
	    InputStreamReader in = new InputStreamReader(p.getInputStream());
	    BufferedReader bin = new BufferedReader(in);
	    p.waitFor();

	    // Each of the first two response lines must equal the OID followed by either status
	    // string. A mismatch or an early EOF is printed and the method returns without throwing,
	    // so callers cannot tell success from failure.
	    String expectedResultUp = objId
		+ " = INTEGER: up(1)";
	    String expectedResultDown = objId
		+ " = INTEGER: down(2)";
	    String o = bin.readLine();

		if (o == null) {
		    System.out.println("ERROR: snmpset gave EOF!");
		    return;
	    }
	    if ((!o.equals(expectedResultUp))
		&& (!o.equals(expectedResultDown))
		    ) {
		    System.out.println("ERROR: snmpset first line of response: "
			    + o);
		return;
	    }
	    o = bin.readLine();
	    if (o == null) {
		    System.out.println("ERROR: snmpset gave EOF (2nd line)!");
		    return;
	    }
	    if ((!o.equals(expectedResultUp))
		&& (!o.equals(expectedResultDown))
		)
	    {
		    System.out.println("ERROR: snmpset second line of response: "
				       + o);
		return;
	    }
	}

    // map IP address to hub port number
    public static int getHubPortByIP(String ip)
		{
	    // A linear scan returns the 1-based port of the first matching entry, so a duplicated IP
	    // maps to its lower port. An unknown IP prints an error and returns -1, and a null ip
	    // throws NullPointerException.
	    for (int i=0; i<connectedIPs.length; i++) {
		if (ip.equals(connectedIPs[i])) return (i+1);
	    }
	    System.out.println("ERROR: getHubPortByIP: don't recognize IP " + ip);
	    return -1;
	}

	// check to see if a connection can be made

   public static boolean isServiceRunning(String host, int port)
	throws UnknownHostException
	{
	    // A name that cannot be resolved throws UnknownHostException here, before any thread is
	    // started.
	    return isServiceRunning(InetAddress.getByName(host), port);
	}

	/**
	 * Runs the blocking Socket connect off the caller's thread so that isServiceRunning can stop
	 * waiting; it stores the outcome in up and then signals done.
	 */
	static private class ConnectThread extends Thread {
	    private final int port;
	    private final InetAddress addr;
	    SynchFlag done;
	    boolean up;

	    public void run() {
		// A refused connection or a missing route leaves up false without output, and any other
		// exception is printed and also leaves up false. done is signalled after each of these
		// caught cases.
		up = false;
		try
		{
		    Socket s = new Socket(addr, port);
			up = true;
			s.close();
		}
		// server down exceptions
		catch (ConnectException e) {} // ConnectException: Connection refused
		catch (NoRouteToHostException e) {}  // NoRouteToHostException: no route to host

		catch (Exception e)
		{
			System.out.println("ERROR: trying to connect to "
				+ addr.getHostAddress() + " port " + port
				+ ": " + e);
		}
		done.setSignalled(true);
	    }
	    ConnectThread (InetAddress a, int p) {
		super();
		addr=a;
		port=p;
		done = new SynchFlag(false);
		up = false;
	    }
	};

    /**
     * Waits on the thread's done flag with a limit of 20000; if the flag is not signalled in time
     * the result is false, and the thread keeps running until its connect returns. An interrupt
     * while waiting is printed and also gives false.
     */
    public static boolean isServiceRunning(InetAddress host, int port)
	{
	    ConnectThread t = new ConnectThread (host, port);
	    t.start();

	    try {
		if (t.done.waitSignalled(20000)) return t.up;
		else return false;
	    }
	    catch (InterruptedException e) {
		System.out.println("ERROR: interrupted while waiting during"
			+ " connect to " + host.getHostAddress() + " port " + port);
		return false;
	    }
	}


    /**
     * Runs against argv[0], or a built-in address when there are no arguments. It checks
     * reachability, MAC and hub port, turns the port off, lists hub ports 1 to 9, rechecks ping
     * and port 80, turns the port back on, then rechecks ping and ports 80 and 800. Any exception
     * ends the run and is printed with its stack trace.
     */
    public static void main(String [] argv) {
	try
	{
		String host = argv.length > 0 ? argv[0] : "203.0.113.205";
	    System.out.println(host + " is " +
			   (NetworkUtils.isHostPingable(host)
			    ? "up"
			    : "not up"));

	    System.out.println(host + " has ethernet address "
			   + NetworkUtils.getEtherAddress(host));

	    // When the host is not in connectedIPs this is -1, and the isHubPortEnabled call that
	    // follows throws in getPortId, which ends the run in the catch below.
	    int smhub = getHubPortByIP(host);
	    System.out.println(host + " is on hub port " + smhub + ", which is "
			       + (NetworkUtils.isHubPortEnabled(smhub)
				  ? "enabled"
				  : "disabled"));

		System.out.println("\n=== Turning port " + smhub + " **OFF**");
	    setHubPortEnabled(smhub, false);
		System.out.println("Hub Port Status");
		for(int j=1; j<=9; j++){
			System.out.println("hub port " + j + ": "
			+ (NetworkUtils.isHubPortEnabled(j)
			? "enabled"
			: "disabled"));

		}
	    System.out.println(host + " is " +
			   (NetworkUtils.isHostPingable(host)
			    ? "up"
			    : "not up"));
	    System.out.println(host + " has "
			   + (isServiceRunning(host, 80) ? "a server" : "nothing")
			   + " on port 80");

	    System.out.println("\n=== Turning port " + smhub + " **ON**");
	    setHubPortEnabled(smhub, true);

	    System.out.println("hub port " + smhub + ": "
			       + (NetworkUtils.isHubPortEnabled(smhub) ? "on" : "off"));

	    System.out.println(host + " is " +
			   (NetworkUtils.isHostPingable(host)
			    ? "up"
			    : "not up"));
	    System.out.println(host + " has "
			   + (isServiceRunning(host, 80) ? "a server" : "nothing")
			   + " on port 80");
	    System.out.println(host + " has "
			   + (isServiceRunning(host, 800) ? "a server" : "nothing")
			   + " on port 800");
	}
	catch (Exception e)
	{
	    System.out.println("exception " + e);
	    e.printStackTrace();
	}
    }
}
