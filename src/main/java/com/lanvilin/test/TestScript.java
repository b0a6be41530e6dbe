package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;
import com.lanvilin.cluster.ClusterIP;
import com.lanvilin.cluster.ClusterServer;
import com.lanvilin.cluster.ClusterService;
import com.lanvilin.cluster.Command;
import com.lanvilin.cluster.LineInEvent;
import com.lanvilin.util.SynchFlag;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Base for scripted cluster tests: a subclass implements script(), and runScript() requests a
 * STATUS first, then runs it and prints the verdict. Any fatal error prints the verdict and then
 * ends the JVM with System.exit(1).
 */
public abstract class TestScript {

    int delay = 10;	// default delay in millis
    FinalStatus status;
    StatusWatcher watcher;
    Cluster cluster;
    Test test;
    boolean success = true;
    int id;
    /**
     * Reply-code range a command must fall in: 200..399 when success is expected, 400..499 when
     * failure is expected.
     */
    int minerrno, maxerrno;
    String hostServer;

    // Don't wait forever for the spare to respond to a sent command...
    public int commandTimeout = 30000;  // milliseconds
    // Wait up to forty seconds for the spare to send a STATUS message...
    public int statusUpdateTimeout = 40000; // milliseconds
    /**
     * When false, a missed status update goes straight to the watcher's timesUp() with no STATUS
     * request first.
     */
    public boolean requestStatusExplicitly = true; // set to false if you don't want to see warning messages

    public void failTest() {
    	success = false;
    }
    /**
     * Negative values are clamped to 0, so -5 behaves like 0 (no pause).
     */
    public void setDelay(int nm) {
	// nm is positive for delay in millis
	// nm= 0 for no delays at all
	delay = Math.max(nm, 0);
    }
    /**
     * A timed-out reply only warns and never fails the test. An inactive connection, an I/O error
     * or an interrupt ends the run.
     */
    private void completion(String command, boolean expectSuccess, boolean waitStatus) {
        // Sends a Command and waits for a Reply;
        // sleeps for "delay" milliseconds before sending.
        // If waitStatus is true, then waits for an accompanying STATUS UPDATE
        //   before returning.
        // If "expectSuccess" is true, expects the command to succeed.  If the
        //   command fails nonetheless, prints an error message and FAILS.
        // If "expectSuccess" is false, expects the command to FAIL.  If it
        //   succeeds nonetheless, prints an error message and FAILS.
        // If an error occurs in waiting for replies, prints an error message and FAILS.

	if(!test.activeConnection) {
	    System.out.println("Error: Trying to send a cluster command, but Connection is NOT active.");
	    failTest();
	    printTest();
	    System.exit(1);
	}

	if (expectSuccess) {
	    minerrno = 200;
	    maxerrno = 399;
	} else {
	    minerrno = 400;
	    maxerrno = 499;
	}

	TestCommandExecutor ex = new TestCommandExecutor(cluster, this, command, minerrno, maxerrno);
	
        trySleeping(delay, "before cmd is sent");

	// Clear the signal before sending, so that only a status update arriving after this command
	// counts, not one left over from an earlier step.
	if(watcher != null) watcher.setSignalled(false);

	
	try {
	    ex.send();
	} catch (IOException e) {
	    System.err.println("I/O error sending to server " + command);
	    failTest();
	    printTest();
	    System.exit(1);
	}

	System.out.println("COMMAND " + ex.getPid() + " " + ex.getCid() + " SENT:: " + command);

	boolean result = false;
	long t = System.currentTimeMillis();

	try {
	    result = ex.done.waitSignalled(commandTimeout);
	} catch (InterruptedException e) {
	    System.out.println("ERROR: interrupted in waiting for response to command "
			       + command);
	    failTest();
	    printTest();
	    System.exit(1);
        }

	if(!result) {
	    System.out.println("WARNING: timeout after " + commandTimeout
			       + " msecs: spare did NOT reply to command "
			       + command);
	    // make note of it, but don't fail
	} else {
            // t now holds elapsed time; waits of 100 ms or less are not reported.
            t = System.currentTimeMillis()-t;
            if(t>100) System.out.println("  (waited "+t+" millisecs for a Command Reply)");
	}

	// A command that did not succeed is not followed by a status wait.
	if(waitStatus && ex.succeeded) {
	    waitForStatusUpdate();
	}
    }

    /**
     * On timeout, optionally asks for a STATUS. If the watcher is still unsignalled, timesUp()
     * decides the outcome, which fails the test for CheckStatus.
     */
    public void waitForStatusUpdate() {

	    if (watcher == null) {
		System.out.println("ERROR: should not happen: waitForStatusUpdate() called with no registered StatusWatcher");
		failTest();
		printTest();
		System.exit(1);
	    }

            long t = System.currentTimeMillis();
            boolean wsu = false;

	    try {
		wsu = watcher.waitSignalled(statusUpdateTimeout);
	    } catch (InterruptedException e) {
		System.out.println("ERROR: interrupted waiting for status update!");
		failTest();
                printTest();
		System.exit(1);
	    }

	    if (!wsu) {
		// We expected to see a status update
                if (requestStatusExplicitly) {
		    System.out.println("WARNING: didn't see expected status update, sending STATUS");
                    // request one explicitly
		    getStatusMsg();
                }
		// Now, if the watcher is STILL NOT signalled,
		// complain about the missing STATUS update
		if(!watcher.isSignalled()) {
		    // no warning, watcher will print something for us
                    watcher.timesUp();
		} // endif
	    } else {
                t = System.currentTimeMillis()-t;
                if(t>100) System.out.println("  (waited "+t+" millisecs for STATUS Update)");
            }
    }

    public void trySleeping(int dur, String about) {
	try {
	    Thread.sleep(dur);
	} catch (InterruptedException e) {
	    System.out.println("ERROR: interrupted sleep " + about);
	    failTest();
	    printTest();
	    System.exit(1);
        }
    }
    /**
     * The previous watcher is unregistered first, so the cluster only ever holds one watcher from
     * this script.
     */
    public void setStatusWatcher(StatusWatcher closure) {
	if(watcher != null)
	    cluster.removeClusterStatusListener(watcher);
	watcher = closure;
	cluster.addClusterStatusListener(watcher);
    }

    public void registerStatus(FinalStatus fs) {
	status = fs;
    }

    public void addServer(String host, boolean expectSuccess) {
	completion("ADD SERVER " + host,
			   expectSuccess, true);
    }

    public void delServer(String host,  boolean expectSuccess) {
	completion("DELETE SERVER " + host,
		   expectSuccess, true);
    }

    public void addIP(String ip, String host, String primarySpare, boolean expectSuccess) {
	completion("ADD IP " + ip + " " + host +  " "
			   + primarySpare, expectSuccess, true);
    }

    public void updateIP(String ip, String host, String site, boolean expectSuccess) {
	completion("UPDATE IP " + ip  + " " + host + " " + site,	
		   expectSuccess, true);
    }

    public void delIP(String ip, boolean expectSuccess) {
	completion("DELETE IP " + ip,
 		   expectSuccess, true);
    }

    public void addService(String address, int port, String protocol, boolean expectSuccess) {
	completion("ADD SERVICE " + address + " "+port+" "+ protocol,
			   expectSuccess, true);
    }

    public void delService(String address, int port, boolean expectSuccess) {
	completion("DELETE SERVICE " + address + " " + port,
		   expectSuccess, true);
    }

    /**
     * Returns as soon as the command is sent, without waiting for the reply. A reply line of fewer
     * than two words ends listening, and a "LOG" line counts as failure when success was not
     * expected.
     */
    public void readLog(String logfile, int lines, final boolean expectSuccess) {
  	final String command = "READ LOG " + logfile + " " + lines;
	
	Command cmd = new Command(cluster, command) {
		public void gotReply(LineInEvent lin) {
		    setMultilineReplyMode(true);
		    if(lin.numwords<2) {
			if(lin.words[0].equals("LOG")) {
			    if(expectSuccess)
				System.out.println("COMMAND "
						   + lin.pid + " "
						   + lin.cid
						   + " OK:: Success in Reading "
						   + lin.line);
			    else {
				System.out.println("ERROR: "
						   + lin.pid + " "
						   + lin.cid
						   + " DIFF:: Did not expect to succeed in " + command);
				failTest();
			    }
			}
			doneListening();
		    }
		}
	    }; // end of Command

	try {
	    cmd.send();
	} catch (IOException e) {
	    System.out.println("ERROR: I/O Error " + e + " sending READ LOG command");
	    System.exit(1);
	}

	System.out.println("COMMAND " + cmd.getPid() + " " + cmd.getCid() 
			   + " SENT:: " + command);
    }

    /**
     * Deletes services, then IPs, then servers, so that nothing still names an item being removed:
     * services name an IP address and IPs name servers. Each delete must succeed and waits for its
     * status update.
     */
    public void clearCluster() {
	Enumeration en = cluster.getServiceList();
	while(en.hasMoreElements()) {
	    ClusterService cs = ((ClusterService)en.nextElement());
	    delService(cs.getAddress().getHostAddress(), cs.getPort(), true);
	}
	en = cluster.getIPList();
	while(en.hasMoreElements()) {
	    ClusterIP cip = ((ClusterIP)en.nextElement());
	    delIP(cip.getAddress().getHostAddress(), true);
	}
	en = cluster.getServerList();
	while(en.hasMoreElements()) {
	    ClusterServer cs = ((ClusterServer)en.nextElement());
	    String cshost = cs.getAddress().getHostAddress();
	    // If hostServer could not be resolved it is null, and no server is skipped here.
	    if(!cshost.equals(hostServer)) // don't delete myself
		delServer(cshost, true);
	}
    }
    /**
     * A plain watcher is used while clearing, because the old expectation no longer applies.
     * CheckStatus is only installed once the fresh expected state exists.
     */
    void cleanStatusAndCluster() throws UnknownHostException {
	setStatusWatcher(new StatusWatcher());
	System.out.println("Clearing the Cluster:...");
	clearCluster();
	status = new FinalStatus();
	setStatusWatcher(this.new CheckStatus());
	status.addServer(hostServer, "UP");
	System.out.println("Done clearing the Cluster.");
    }

    void startTestSetup() {
	System.out.println("- - - Starting test Setup Commands... - - -");
    }

    void endTestSetup() {
	System.out.println("- - - End of test Setup Commands. - - -");
    }

    /**
     * Stays in multiline mode from "beginstatus" to "endstatus", matched case-insensitively. done
     * is set at the end or on hangup, so the waiter is always released.
     */
    private class StatusCommand extends Command {
	public StatusCommand(Cluster cluster, String command) {
	    super(cluster, command);
	}
	public SynchFlag done = new SynchFlag();
	public void gotReply(LineInEvent lin) {
	    String cmd = null;
	    if(lin.numwords==0) return;
	    cmd = lin.words[0].toLowerCase();
	    if (cmd.equals("beginstatus")) {
		setMultilineReplyMode(true);
		return;
	    }
	    if (cmd.equals("endstatus")) {
		setMultilineReplyMode(false);
		doneListening();
		done.setSignalled(true);
	    }
	}
        public void gotHangup() {
	    System.out.println("ERROR: Got disconnected after requesting a STATUS Msg.");
	    done.setSignalled(true);
	}
    } // end of StatusCommand

    /**
     * An inactive connection fails the test but returns without exiting. A missing reply within
     * statusUpdateTimeout is fatal.
     */
    public void getStatusMsg() {
	StatusCommand cmd = new StatusCommand(cluster, "STATUS");

	if(!test.activeConnection) {
	    System.out.println("Error: Trying to send a request for a STATUS Msg, but Connection is NOT active.");
	    failTest();
	    return;
	}

	try {
	    cmd.send();
	} catch (IOException e) {
	    System.out.println("ERROR: IOException sending to spare");
	    failTest();
	    printTest();
	    System.exit(1);
	}
	boolean result = false;
	try {
	    result = cmd.done.waitSignalled(statusUpdateTimeout);
	} catch (InterruptedException e) {
	    System.out.println("ERROR: interrupted in waiting for status message");
	    failTest();
	    printTest();
	    System.exit(1);
	}
	if(!result) {
	    System.out.println("ERROR: spare did not send status update in response to STATUS command");
	    if(status!=null) 
		status.dumpBothStates(cluster);
            failTest();
            printTest();
	    System.exit(1);
	}
    }

    abstract void script() throws UnknownHostException;

    void getHostServerAddress() {
	try {
	    hostServer = InetAddress.getByName(test.host).getHostAddress();
	    System.out.println("Host server is " + hostServer);
	} catch (UnknownHostException ie) {
	    System.out.println("ERROR: In Script Constructor: Unknown Host Exception.");
	    failTest();
	    printTest();
	    return;
	}
    }

    /**
     * A watcher is registered from the start so that completion() and waitForStatusUpdate() always
     * have one.
     */
    public TestScript(Cluster cluster, Test test, int id) {
	this.cluster = cluster;
	this.test = test;
	this.id = id;
	// Status is null here, delayed until the beginning of the script;
	//   if we didn't need status, the user will never call registerStatus();
	this.setStatusWatcher(new StatusWatcher());
	getHostServerAddress();
    }

    // Requests a STATUS message, then runs script() and reports the result
    public synchronized boolean runScript() {
	getStatusMsg();
	try{
	    script();
	    System.out.println("Script finished");
	} catch (UnknownHostException e) {
	    System.out.println("Script interrupted: Unknown Host Exception.");
	    failTest();
	    printTest();
	    return false;
	} 
	printTest();
	return success;
    }

    /**
     * Printed in whole seconds, so 1500 shows as 1. A value of 0 or less skips the pause.
     */
    long checkStatusPreSleep = 5000; // milliseconds 
    
    public void checkStatus() {
	if(status==null) {
	    // nothing to check
	    return;
	}

	// give the server about 5 seconds to catch up...
	if(checkStatusPreSleep>0) {
	    System.out.println("checkStatus: sleeping " + checkStatusPreSleep/1000
		    + " seconds");
	    try {
		Thread.sleep(checkStatusPreSleep);
	    } catch (InterruptedException ie) {
		// The interrupt is ignored and the checks still run.
		;
	    }
	}

        waitForStatusObey();  // could be more than one update for a successful change

	if(!status.obeys(cluster)) {
	    System.out.println("CLUSTER status DISAGREEMENT");
	    failTest();
        } else
	    System.out.println("CLUSTER status OK");

	if(!status.matchesRealWorld(cluster)) {
	    System.out.println("CLUSTER DOES NOT MATCH REAL WORLD");
	    failTest();
	}else
	    System.out.println("CLUSTER MATCHES REAL WORLD");
    }

    void waitForStatusObey() {
        StatusWatcher oldWatch = watcher;

        StatusWatcher new_watcher = this.new CheckStatus();
        // If the cluster already matches the expected status, the watcher is signalled now and the
        // wait below returns at once instead of timing out.
        new_watcher.gotStatusUpdate(); // make sure the initial state is checked as well

        setStatusWatcher(new_watcher);
        waitForStatusUpdate();
        // Restores the caller's watcher, even though a timeout may have failed the test.
        setStatusWatcher(oldWatch);
    }


    /**
     * Signals only once the cluster obeys status, and status must be non-null whenever an update
     * arrives.
     */
    class CheckStatus extends StatusWatcher {
	public void gotStatusUpdate() {
	    if (status.obeysNoOutput(cluster)) {
		setSignalled(true); // we only care about the first time...
            }
	}
	public void timesUp() {
	    System.out.println("ERROR: timeout after " + statusUpdateTimeout +
		       " msecs: spare did NOT send expected STATUS");
            status.dumpBothStates(cluster);
	    failTest();
	}
    }

    /**
     * Both states are dumped only when the test succeeded.
     */
    void printTest() {
	if(success) {
		if(status!=null) {
			status.dumpBothStates(cluster);
		}
	    System.out.println("*************  TEST "+id+" SUCCESS  **********");
	} else {
	    System.out.println("*************  TEST "+id+" FAILURE  **********");
	}
    }
}
