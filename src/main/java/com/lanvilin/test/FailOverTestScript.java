/*
 * Helpers for failover test scripts that cut or restore a host's network link through a hub port,
 * or drop and re-establish the test's connection to a spare, pausing after each step. The
 * NetworkUtils wrappers print the exception and exit the process with status 1 on any error. The
 * wait methods poll ping once a second up to ten times; when the state never changes they print a
 * message but let the script carry on.
 */
package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

public abstract class FailOverTestScript extends ParameterizedTestScript {
	
	FailOverTestScript(Cluster cluster, Test test, int id) {
		super(cluster, test, id);
	}

	void setHubPortEnabled(int port, boolean enableFlag) {
		try {
		    NetworkUtils.setHubPortEnabled(port, enableFlag);
		} catch (Exception e) {
		    System.out.println("ERROR:: setHubPortEnabled got an exception " + e);
		    System.exit(1);
		}
	    }

	boolean isHubPortEnabled(int port) {
		try {
		    return NetworkUtils.isHubPortEnabled(port);
		} catch (Exception e) {
		    System.out.println("ERROR:: isHubPortEnabled got an exception " + e);
		    System.exit(1);
		    // This return is never reached after System.exit, but the method must still return a
		    // value on this path.
		    return false;
		}
	    }

	boolean isHostPingable(String hostname) {
		try {
		    return NetworkUtils.isHostPingable(hostname);
		} catch (Exception e) {
		    System.out.println("ERROR:: isHostPingable got an exception " + e);
		    System.exit(1);
		    return false;
		}
	    }

	void waitPingable(String host) {
		int i;
		/* wait for nics to come up */
		for (i=0; i<10; i++) {
		    if (isHostPingable(host)) {
			// Pings the host a second time, so the printed value comes from a fresh probe.
			System.out.println("  reconnection succeeded: ping = " + 
					   isHostPingable(host));
			break;
		    } else {
			System.out.println("  waiting for reconnect to take effect");
			trySleeping(1000, "while in waitPingable()");
		    }
		}
		// The counter reaches 10 only when every poll failed and the loop never broke; for
		// example, success on the third poll leaves i at 2 and skips this message.
		if (i == 10) {
		    System.out.println("Reconnection to " + host + "seems to have failed");
		}
	    }

	void waitNotPingable(String host) {
		int i;
		/* wait for disconnect to take effect */
		for (i=0; i<10; i++) {
		    if (!isHostPingable(host)) {
			System.out.println("  disconnection succeeded: ping = " + 
					   isHostPingable(host));
			break;
		    } else {
			System.out.println("  waiting for disconnect to take effect");
			trySleeping(1000, "while in waitNotPingable()");
		    }
		}
		if (i == 10) {
		    System.out.println("Disconnection of " + host + "seems to have failed");
		}
	    }

	void unplugFromNtk(String name, int port, int pauseSecs) {
		System.out.println("Unplugging " + name + " from the network.");
		setHubPortEnabled(port, false);
		waitNotPingable(name);
		System.out.println("  Sleeping for " + pauseSecs +
				   " secs...");
		// The pause is given in seconds and converted to milliseconds, so 30 becomes 30000.
		trySleeping(pauseSecs*1000, "after unplugging " +
					  name +
					  " from ntk.");
	    }

	void plugToNtk(String name, int port, int pauseSecs) {
		System.out.println("Plugging " + name + " to the network.");
		setHubPortEnabled(port, true);
		waitPingable(name);
		System.out.println("  Sleeping for " +  pauseSecs +
				   " secs...");
		trySleeping(pauseSecs*1000, "after plugging " +
				   name +
				   " to ntk.");
	    }

	void disconnectFromSpare(String name, int pauseSecs) {
		System.out.println("Disconnecting from " + name + 
				   "'s spare.");
		test.disconnect(false);
		System.out.println("  Sleeping for " + pauseSecs +
				   " secs...");
		trySleeping(pauseSecs*1000, "after disconnecting from " +
				   name + "'s spare");
	    }

	void connectToSpare(String name, int pauseSecs) {
		System.out.println("Connecting to " + name +
				   "'s spare");
		test.connect(name, test.port, test.password);
		// Re-reads the test's cluster after connecting so this script works on the same cluster
		// object the test now holds.
		cluster = test.cluster;
		System.out.println("  Sleeping for " + pauseSecs +
				   " secs...");
		trySleeping(pauseSecs*1000, "after connecting to " +
				   name + "'s spare");
		// The watcher is attached again only after the pause, and then a status message is fetched
		// through it.
		this.setStatusWatcher(watcher);
		getStatusMsg();
	    }

}
