package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

// Just a Test Case, a Control/Utility System-Status-enabler

public class UtilScript1 extends ParameterizedTestScript {

    UtilScript1(Cluster cluster, Test test, int id) { super(cluster, test, id); }

    void script() throws UnknownHostException {
	FinalStatus ss = new FinalStatus();
	status = ss; // this is what we think the status should be
	// Adding the server must still succeed even though it is expected to report DOWN.
	String secondHost = busyServers[1]; // this server is expected to be DOWN
	String theIP = busySiteIP;

	// Make sure all is clear
	clearCluster();
	
	ss.addServer(hostServer, "UP");
	// Installed only after the expected state holds hostServer, so CheckStatus does not compare
	// against an empty expectation.
	setStatusWatcher(this.new CheckStatus());
	
	ss.addServer(secondHost, "DOWN"); 
	addServer(secondHost, true);

	// add the busy site IP with the second (DOWN) server
	ss.addIP(theIP, hostServer, secondHost, hostServer);
	addIP(theIP, hostServer, secondHost, true);

	checkStatus();
    }



}
