/*
 * Serves as the base of the test drivers. It connects to a cluster server as admin, logs in when
 * the server asks for authentication, and runs the subclass's runTests only if the connection
 * became active. A connection listener handles each status change, and an unexpected drop goes
 * through disconnect(), which fails the current script. startTest connects, waits 2.5 s for login,
 * runs the tests, disconnects and can exit the JVM.
 */
package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;
import com.lanvilin.cluster.Command;
import com.lanvilin.cluster.ConnectionStatusEvent;
import com.lanvilin.cluster.ConnectionStatusListener;
import com.lanvilin.cluster.LoginCommand;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

public abstract class Test {
	Cluster cluster;
	String host;
	int port;
	String username;
	String password;
	/**
	 * This is set by a successful login or by STATUS_AUTH_OK, and startTest reads it only after
	 * its fixed sleep.
	 */
	boolean activeConnection = false;
	//boolean for autokill
	boolean autokill = false;
	/**
	 * This is set by disconnect so the listener ignores the NOT_CONNECTED event that a deliberate
	 * disconnect produces.
	 */
	boolean didDisconnect;
	/**
	 * This is the script whose failTest is called when the connection drops; subclasses assign it
	 * before running each script.
	 */
	TestScript currentTestScript;

	

	public void connect(String host, int port, String password) {
		
		this.host = host;
		this.port = port;
		this.username = "admin";
		this.password = password;
		

		// Create the Cluster object
		try {
			// If this fails, connect returns with no listener and no connection, so
			// activeConnection stays false and startTest reports total failure.
			this.cluster = new Cluster(Cluster.EVENT_SERIALIZATION_OFF);
		}
		catch (NoSuchAlgorithmException e) {
			System.err.println("Internal error: unable to initialize security");
			return;
		}
		
		// add ConnectionStatusListener
		didDisconnect = false;
		ConnectionStatusListener csl = new ConnectionStatusListener() {
			public void connectionStatusChanged(ConnectionStatusEvent cse) {
				switch (cluster.getConnectionStatus()) {
				case Cluster.STATUS_NOT_CONNECTED: // unconnected
					if (!didDisconnect) {
						// Server disconnected--this should not happen unless we have failed the test.
						cluster.removeConnectionStatusListener(this);
						disconnect();
						if (cse.getReason() == ConnectionStatusEvent.REASON_SERVER_CLOSED_CONNECTION) {
							System.out.println("Server closed connection");
						} else {
							System.out.println("Connection to server lost");
						}
					}
					break;
				case Cluster.STATUS_AUTH_REQUIRED: // identifying
					// send identification command
					Command cmd = new LoginCommand(cluster, username, password) {
						protected void failure(String reason) {
							System.err.println(reason);
						}
						protected void success() {
							activeConnection = true;
							System.out.println("Logged in to server "+host);
						}
					};
					try {
						cmd.send();
					} catch (IOException ioe) {
						disconnect();
						System.out.println("Error logging in: I/O error connecting to server");
					}
					break;
				case Cluster.STATUS_AUTH_OK:
					// Successfully connected!
					activeConnection = true;
					break;
				}
			}
		};
		cluster.addConnectionStatusListener(csl);
		
		boolean didFailure = true;
		int retries = 0;
		
		// Makes up to three attempts, 10 s apart: three IOExceptions mean sleeps after attempts 1
		// and 2, then giving up with cluster null. An unknown host stops at once.
		while (retries < 3 && didFailure) {
			
			try {
				this.cluster.connect(host, port);
				didFailure = false;
			} catch (UnknownHostException uhe) {
				// Don't bother retrying if the host name doesn't resolve
				System.out.println("Error connecting to server "+host+": unknown host");
				cluster = null;
				didFailure = false;
			} catch (IOException ioe) {
				System.out.println("Error connecting to server: I/O error");
				retries++;
				if (retries<3) {
					System.out.println("Sleeping 10 seconds and would try again");	
					try{
						Thread.sleep(10000);
					}
					catch(InterruptedException i){
						System.out.println("sleep interrupted");
					}
				}
				else {
					System.out.println("Giving up on connection after "+retries+" attempts");
					cluster = null;
				}
			}
		}
	}
	
	// disconnect, optionally indicating a failure if was still connected
	// (is called whenever the server disconnects us)
	void disconnect(boolean reportFailure) {
		// This is set before cluster.disconnect so the listener treats the resulting NOT_CONNECTED
		// as deliberate.
		didDisconnect = true;
		activeConnection = false;
		if (reportFailure && currentTestScript != null) {
			currentTestScript.failTest();
		}
		// cluster can already be null after a failed connect or an earlier disconnect.
		if (cluster != null) cluster.disconnect();
		cluster = null;
	}
	
	// disconnect, reporting failure if was still connected---always on normal shutdown.
	// (is called by user when the test is finished)
	void disconnect() {
		disconnect(true);
	}

	public abstract void runTests();

	public void startTest(String host, int port, String password, String autokill) {
		// Only "yes" in any letter case turns autokill on; any other value leaves it off.
		autokill = autokill.toLowerCase();
		this.autokill = autokill.equals("yes");

		System.out.println("In startTest");
		this.connect(host,port,password);
		System.out.println("After Connect");

        try{ 
            // The fixed 2.5 s wait gives the login reply time to arrive; if it has not arrived by
            // then, activeConnection is still false and no tests run.
            Thread.sleep(2500);
        }
        catch(InterruptedException i){
            System.out.println("sleep interrupted");
        }
		if (this.activeConnection) {
			this.runTests();	
			System.out.println("After runTests");
			this.disconnect();
		} else {
			System.out.println("Connection failure\n");
			System.out.println("*************  TOTAL TESTING FAILURE  **********");
		}
		System.out.println("done");
		if (this.autokill) {
			System.exit(0);
		}
	}
   
     /**
      * main only checks the argument count and port format, then returns without running anything.
      */
     public static void main(String[] args) {
		System.out.println("In main");
        if (args.length<4) {
            System.err.println("Usage: java Test <IPADDR> <port> <password> <autokill(yes/no)>");
            return;
        }
        try {
            Integer.parseInt(args[1]);
        } catch (NumberFormatException nfe) {
            System.err.println("port must be an integer");
			return;
        }
      
	}
}
