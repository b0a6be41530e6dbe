package com.lanvilin.cluster;

import com.lanvilin.util.Dbg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * ServerConnection manages a connection to a server, and notifies
 * interested listeners when something arrives.
 *
 */
class ServerConnection implements Runnable, ClusterEventSource{
    
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private String host;
    private int port;

    /** Session ID specific to this connection, used to match up commands with
	their listeners. */
    private int sessionID;

    /** Source of random numbers for generating session IDs. */
    private static Random random = new Random();

    /** Next command ID to use when sending commands. */
    private int nextID;

    /** Thread listening for incoming lines from this server. */
    private Thread inthread;

    /** The Cluster this ServerConnection belongs to. */
    private Cluster cluster;

    /* True if messages are digitally signed. */
    private boolean signingEnabled;
    
    /** Used if digital signing is enabled. */
    private byte[] secret;

    /** Used if digital signing is enabled. */
    private byte[] secretsalt;
    
    private AuthUtils authUtils;
    
    /*
     * Constructs an empty connection.  Must call connect(host, port) next.
     * @param c The Cluster this belongs to.
     */
    ServerConnection(Cluster c) {
	cluster = c;
	authUtils = c.getAuthUtils();
	sessionID = random.nextInt() % 1000;
	//Make sure random number is > 0
	if (sessionID <= 0) {
	    sessionID += 1000;
	}
	secretsalt = null;
	signingEnabled = false;
    }
    /*
     * Constructs a connection and connects it to the given host and port.
     * @param c The Cluster this belongs to.
     * @param host The host to connect to.
     * @param port The port number to connect on.
     * @exception IOException Indicates a low level IO error.
     * @exception UnknownHostException Indicates we were unable to resolve the
     *                a host address.
     */
    ServerConnection(Cluster c, String host, int port) 
    		throws IOException, UnknownHostException
    {
    	this(c);
    	connect(host, port);
    }

    /*
     * Establish a connection to the server.
     * @param host The host to connect to.
     * @param port The port number to connect on.
     * @exception IOException Indicates a low level IO error.
     * @exception UnknownHostException Indicates we were unable to resolve the
     *                a host address.
     */
    void connect(String host, int port) throws IOException, UnknownHostException {
	socket = new Socket(host, port);
	in = socket.getInputStream();
	out = socket.getOutputStream();
	this.host = host;
	this.port = port;
	inthread = new Thread(this, "Listening to " + host + ":" + port);
	inthread.start();
    }

    void disconnect() {
	if (inthread != null) {
	    inthread.interrupt();
	}
	if (socket != null) {
	    try {
		socket.close();
	    } catch (IOException e) {
		// ignore it
	    }
	}
    }

    /* True if messages are digitally signed. */
    boolean getSigningEnabled(){
  	return signingEnabled;
    }
    
    /* Enable/Disable digital message signing. */
    void setSigningEnabled(boolean signingEnabled){
	this.signingEnabled = signingEnabled;
    }

    /* Password salt. */
    byte[] getSecretSalt(){
  	return(secretsalt);
    }
    
    /* Set the password salt. */
    void setSecretSalt(byte[] secretsalt){
	this.secretsalt = secretsalt;
    }

    /* Password hash. */
    byte[] getSecret(){
  	return(secret);
    }
    
    /* Set the password hash. */
    void setSecret(byte[] secret){
	this.secret = secret;
    }

    /** Listener for incoming lines on the connection.  Runs in a
     * separate thread because reads from the Socket block, and posts
     * an event if it receives a line.  Runs until an interrupt is received
     * or the input ends.
     */
    public void run() {
	BufferedReader r = new BufferedReader(new InputStreamReader(in));
	String line = "";
	DEBUG("Listener starting");
	try {
	    while (line != null) {
		if (Thread.currentThread().interrupted()) {
		    return;
		}
		line = r.readLine();
		if (line != null) {
		    DEBUGNOCLASS(timestamp() + " <- " + line);
		    processLine(line);
		} else {
		    DEBUGNOCLASS(timestamp() + " Listener: <null> (=EOF)");
		}
	    }
	} catch (IOException e) {
	    DEBUG("Listener exception " + e);
	}
	// If closing without interrupting, simulate a server hangup
	// for benefit of other listeners.
	(parseLine("- - HANGUP", false)).post();
	DEBUG("Listener exit");
	try {
	    in.close();
	} catch (IOException e) {
	    // Ignore.
	}
	try {
	    out.close();
	} catch (IOException e) {
	    // Ignore.
	}
    }

    /** Parse a line received from the server and find listeners to notify. */
    private void processLine(String line) {
	ClusterEvent e = parseLine(line, false);
	ASSERT(e, "processLine: event"); // Should always be non-null.
	e.post();
    }

    /** Parse a line and create an appropriate event - LineInEvent
     * (from server) or LineOutEvent (to server).  
     * @param line A line in the format "pid cid command args...", optionally
     * preceded by a "0x<hash>" token, which is skipped.
     * @param outgoing True for a line sent to the server.
     */
    private LineEvent parseLine(String line, boolean outgoing) {
	int pid = -1, cid = -1, error_code = -1;
	boolean success = true;
	StringTokenizer st = new StringTokenizer(line);

	if (st.countTokens() < 3) {
	    // Not even enough to put a pid/cid on.
	    return new LineInEvent(cluster, this, pid, cid, line,
				 new String[0], success, error_code);
	}
	String tok1 = st.nextToken();
	if (tok1.startsWith("0x")) {
	    tok1 = st.nextToken();
	}
	try {
	    pid = Integer.parseInt(tok1);
	} catch (NumberFormatException e) {
	    // ignore, if we can't get it, we can't use it...
	}
	try {
	    cid = Integer.parseInt(st.nextToken());
	} catch (NumberFormatException e) {
	    // ignore, if we can't get it, we can't use it...
	}
	
	// Missing or bad numbers are treated as default entries (-1),
	// which should never match a real outstanding command.
	String reststring = "";
	if (st.hasMoreTokens()) reststring = st.nextToken("");
	// Check whether we have a possible success/fail token
	StringTokenizer sst = new StringTokenizer(reststring);
	if (sst.countTokens() >= 2) {
	    String successToken = sst.nextToken().toLowerCase();
	    if (successToken.equals("success") || successToken.equals("fail")) {
		// Have a proper-looking success/fail.  Watch for
		// bogus error codes...
		try {
		    error_code = Integer.parseInt(sst.nextToken());
		    // Parsed, accept this code and command result.
		    success = successToken.equals("success");
		    reststring = sst.hasMoreTokens() ? sst.nextToken("") : "";
		} catch (Exception e) {}
	    }
	}
	
	// Stuff the rest of the line into a String[] of words.
	StringTokenizer rest = new StringTokenizer(reststring);
	int numwords = rest.countTokens();
	String[] words = new String[numwords];
	for (int i=0; i < numwords; i++) {
	    words[i] = rest.nextToken();
	}

	if (outgoing) {
	    return new LineOutEvent(cluster, this, pid, cid, reststring,
				   words, success, error_code);
	} else {
	    return new LineInEvent(cluster, this, pid, cid, reststring,
				  words, success, error_code);
	}
    }

    /** Return the next available command ID. */
    private synchronized int getNextID() {
	return nextID++;
    }

    /** Sends a command that knows how to send itself from the Command object. 
     * @param c A Command object that knows how to send itself. */
    void sendMe(Command c) throws IOException {
	int cid = getNextID();
	c.pid = sessionID;
	c.cid = cid;
	c.sent = true;
	addLineInListener(c.listener);
	String line = sessionID + " " + cid + " " + c.commandString + "\n";
	sendLine(line);
	(parseLine(line, true)).post();
	}

    /** Send a line to the server, prefixed with a signature token if
     *  signing is enabled.
     */
    private synchronized void sendLine(String line) throws IOException {
	if (signingEnabled) {
	    if (secretsalt != null && secretsalt.length != 0	&& 
		    								secret != null){
		line = "0x" + authUtils.hexify(authUtils.computeMD5(line, secret, 
			secretsalt, 1)) + " " + line;
	    } else {
		line = "0x0 " + line;
	    }
	    DEBUGNOCLASS(timestamp() + " => " + line);
	    out.write(line.getBytes());
	} else {
	    DEBUGNOCLASS(timestamp() + " => " + line);
	    out.write(line.getBytes());
	}
    }

    // Debug timing helper code.  Draws time stamps on debug output,
    // with both date/time output and deltas (the deltas may indicate
    // lags in network responsiveness).
    private long lastTimeStamp = -1;
    private DateFormat dateFormat = DateFormat.getTimeInstance();
    private NumberFormat numberFormat = new DecimalFormat("#0.000");
    private String timestamp() {
	Date d = new Date();
	long now = d.getTime();
	long diff;
	if (lastTimeStamp == -1) {
	    diff = 0;
	} else {
	    diff = now - lastTimeStamp;
	}
	String stamp = dateFormat.format(d)+" (+"+numberFormat.format(diff/1000.0)+")";
	lastTimeStamp = now;
	return stamp;
    }

    // Event handling support for LineInListener events.
    Vector lineInListeners = new Vector();
    synchronized void addLineInListener(LineInListener l) {
	lineInListeners.addElement(l);
    }
    synchronized void removeLineInListener(LineInListener l) {
	lineInListeners.removeElement(l);
    }

    // Event handling support for LineOutListener events.
    Vector lineOutListeners = new Vector();
    synchronized void addLineOutListener(LineOutListener l) {
	lineOutListeners.addElement(l);
    }
    synchronized void removeLineOutListener(LineOutListener l) {
	lineOutListeners.removeElement(l);
    }
    
    /** Implements posting events of interest to interested listeners.
     * @param ce A ClusterEvent.
     */
    public void dispatchEvent(ClusterEvent ce) {
	if (ce instanceof LineInEvent) {
	    dispatchLineInEvent((LineInEvent)ce);
	} else if (ce instanceof LineOutEvent) {
	    dispatchLineOutEvent((LineOutEvent)ce);
	}
    }
    private void dispatchLineInEvent(LineInEvent e) {
	Enumeration listeners;
	synchronized (this) {
	    listeners = ((Vector)lineInListeners.clone()).elements();
	}
	while (listeners.hasMoreElements()) {
	    LineInListener lil = (LineInListener)listeners.nextElement();
	    try {
		lil.serverReplied(e);
	    } catch (Exception ex) {
		// Report and go on with the remaining listeners.
		DEBUG(ex.toString());
		ex.printStackTrace();
	    }
	}
    }
    private void dispatchLineOutEvent(LineOutEvent e) {
	Enumeration listeners;
	synchronized (this) {
	    listeners = ((Vector)lineOutListeners.clone()).elements();
	}
	while (listeners.hasMoreElements()) {
	    LineOutListener lol = (LineOutListener)listeners.nextElement();
	    lol.sentCommand(e);
	}
    }

    private void DEBUG(String msg) {
	Dbg.DEBUG(getClass(), msg);
    }
    // No class in timestamped debug messages - they don't fit!
    private void DEBUGNOCLASS(String msg) {
	Dbg.DEBUG(null, msg);
    }

    private void ASSERT(boolean exp, String msg) {
	Dbg.ASSERT(getClass(), exp, msg);
    }
    private void ASSERT(Object o, String msg) {
	// object assert - not-null test
	Dbg.ASSERT(getClass(), o, msg);
    }
}
