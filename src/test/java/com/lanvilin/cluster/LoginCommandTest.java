package com.lanvilin.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvilin.SpareStandIn;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;

/**
 * LoginCommand against the spare stand-in, whose users file holds admin's password "secret":
 * logging in as the console does, then a signed command.
 */
public class LoginCommandTest {

    SpareStandIn spare;
    Cluster cluster;
    boolean loggedIn;
    String failure;

    /** Connects to the stand-in and logs in as admin with the password when asked, like Test does. */
    void login(final String password) throws Exception {
	// The spare always holds "secret"; the argument is only what the client sends.
	spare = SpareStandIn.start("secret", new String[] {"127.0.0.1", "127.0.0.2"});
	cluster = new Cluster(Cluster.EVENT_SERIALIZATION_OFF);
	cluster.addConnectionStatusListener(new ConnectionStatusListener() {
	    public void connectionStatusChanged(ConnectionStatusEvent e) {
		// Every status change reaches this listener; only AUTH_REQUIRED starts a login.
		if (cluster.getConnectionStatus() != Cluster.STATUS_AUTH_REQUIRED) return;
		try {
		    new LoginCommand(cluster, "admin", password) {
			protected void success() { done(true, null); }
			protected void failure(String reason) { done(false, reason); }
		    }.send();
		} catch (IOException ex) {
		    done(false, ex.toString());
		}
	    }
	});
	cluster.connect("127.0.0.1", spare.port);
	long end = System.currentTimeMillis() + 10000;
	// Waits in 200 ms steps until done() reports either outcome or 10 s pass; on timeout both
	// fields stay unset and the test's assertions fail.
	synchronized (this) {
	    while (!loggedIn && failure == null && System.currentTimeMillis() < end) wait(200);
	}
    }

    /**
     * Synchronized on this, like the wait in login(), so notifyAll wakes it.
     */
    synchronized void done(boolean ok, String reason) {
	loggedIn = ok;
	failure = reason;
	notifyAll();
    }

    /** Sends a command and waits (bounded) for its reply. */
    LineInEvent reply(String command) throws Exception {
	// The one-element array lets the anonymous Command store the reply and also serves as the
	// lock.
	final LineInEvent[] got = new LineInEvent[1];
	new Command(cluster, command) {
	    protected void gotReply(LineInEvent ev) {
		synchronized (got) {
		    got[0] = ev;
		    got.notifyAll();
		}
	    }
	}.send();
	long end = System.currentTimeMillis() + 10000;
	synchronized (got) {
	    while (got[0] == null && System.currentTimeMillis() < end) got.wait(200);
	}
	assertNotNull("no reply to " + command, got[0]);
	return got[0];
    }

    @After
    public void tearDown() {
	// Null checks, because start or connect may throw before the fields are set.
	if (cluster != null) cluster.disconnect();
	if (spare != null) spare.stop();
    }

    @Test
    public void rightPasswordLogsInAndSignsLaterCommands() throws Exception {
	login("secret");
	assertNull(failure);
	assertTrue(loggedIn);
	assertEquals(Cluster.STATUS_AUTH_OK, cluster.getConnectionStatus());
	LineInEvent ev = reply("ADD SERVER 127.0.0.2");
	assertTrue(ev.line, ev.succeeded);
	assertEquals(ServerErrorCodes.ERR_OK, ev.errno);
    }

    @Test
    public void wrongPasswordFailsAndLaterCommandsAreRefused() throws Exception {
	login("wrong");
	assertFalse(loggedIn);
	assertNotNull("failure() not called", failure);
	LineInEvent ev = reply("ADD SERVER 127.0.0.2");
	assertFalse(ev.succeeded);
	// The refusal comes back as a reply carrying ERR_AUTHENTICATION_ERR, not as a dropped
	// connection.
	assertEquals(ServerErrorCodes.ERR_AUTHENTICATION_ERR, ev.errno);
    }

    @Test
    public void listenersStayThroughReconnect() throws Exception {
	login("secret");
	final int[] heard = new int[2];	// status events, lines in
	cluster.addClusterStatusListener(new ClusterStatusListener() {
	    public void statusChanged(ClusterStatusEvent e) { heard[0]++; }
	    public void objectRemoved(ClusterStatusEvent e) { }
	    public void endStatusReceived(ClusterStatusEvent e) { }
	});
	cluster.addLineInListener(new LineInListener() {
	    public void serverReplied(LineInEvent e) { heard[1]++; }
	});
	// Reconnects the same Cluster object; the listener added in login() is still on it and logs in
	// again.
	cluster.disconnect();
	loggedIn = false;
	cluster.connect("127.0.0.1", spare.port);
	// No lock here; polls every 100 ms for up to 10 s until both counters have moved.
	long end = System.currentTimeMillis() + 10000;
	while ((heard[0] == 0 || heard[1] == 0) && System.currentTimeMillis() < end) Thread.sleep(100);
	assertTrue("no status event after reconnect", heard[0] > 0);
	assertTrue("no line after reconnect", heard[1] > 0);
    }
}
