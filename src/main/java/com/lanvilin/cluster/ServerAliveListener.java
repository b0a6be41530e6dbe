package com.lanvilin.cluster;

import java.util.Date;
import java.util.Observable;

/**
 * This class listens for server replies on a connection, and
 * signals to observers if there's a timeout waiting for the server.  It
 * runs in its own thread to handle the timeouts, and it observes the
 * ServerConnection to listen for replies.  It is itself an
 * Observable that notifies its observers when a timeout or a hangup is
 * detected (i.e., the server is down).
 */
class ServerAliveListener
    extends Observable
    implements Runnable, LineInListener
{

    /** Default timeout if none specified via constructor. */
    static final long DEFAULT_TIMEOUT = 90*1000;

    /** Timeout in milliseconds. */
    private long timeout;

    /** Time of the most recently seen server reply (msec). */
    private volatile long serverLastUp; 

    /** True when server seems to be up (i.e., has answered recently). */
    private volatile boolean serverUp;

    /** True if saw a Hangup message from server. */
    private volatile boolean sawHangup;

    /** Thread with nothing to do but wait for a timeout indicating that
	the server is down. */
    private Thread alarmThread;


    /**
     * Listen with a default timeout of 90 seconds.
     *
     * @param sc The connection to listen to for server replies.
     */
    public ServerAliveListener(ServerConnection sc) {
	this(sc, DEFAULT_TIMEOUT);
    }

    /** Listen with the specified timeout in milliseconds.
     * @param sc The connection to listen to for server replies.
     * @param timeout The timeout in milliseconds.
     */
    public ServerAliveListener(ServerConnection sc, long timeout) {
	sc.addLineInListener(this);
	this.timeout = timeout;
	serverLastUp = now();
	serverUp = true;
	sawHangup = false;
	alarmThread = new Thread(this, "Heartbeat listener");
	alarmThread.start();
    }

    /** Returns true if the server appears to be up. */
    public boolean isUp() { return serverUp; }

    /** Returns true if the server dropped this client, indicated by
        seeing a HANGUP message from the server. */
    public boolean isDroppedByServer() { return sawHangup; }

    /** Returns the current time in milliseconds. */
    long now() {
	return new Date().getTime();
    }

    /** Returns the time left before a timeout, in milliseconds, given
	the current time, the time of last activity and the timeout.
     */
    long timeleft() {
	return serverLastUp + timeout - now();
    }

    /** Receives a reply from the server to update the last message
     * received from the server.  Implements LineInListener.
     */
    public void serverReplied(LineInEvent e) {
	// Check for HANGUP, which the server sends when dropping us.
	if (e.numwords >= 1 && e.words[0].equals("HANGUP")) {
	    serverUp = false;
	    sawHangup = true;
	    setChanged();
	    notifyObservers();
	} else {
	    // Not hangup, record the new activity time.
	    serverLastUp = now();
	}
    }

    /** Separate thread to listen for timeouts and notify observers
	when one occurs (if the server can't reply in time, it's dead.)
     */
    public void run() {
	long timeleft = timeleft();
	while (! sawHangup && timeleft > 0) {
	    try {
		synchronized (this) {
		    wait(timeleft);
		}
	    } catch (InterruptedException e) {
		// Ignore, and check timeout condition.
	    }
	    timeleft = timeleft();
	}
	if (serverUp) {
	    // If server was not up, don't say it went down now (since
	    // we already said that for the hangup).
	    setChanged();
	}
	serverUp = false;
	notifyObservers();
	// Once we time out, or get a hangup, we're done - let the thread die.
    }
}
