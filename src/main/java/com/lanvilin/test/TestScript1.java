package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

public class TestScript1 extends ParameterizedTestScript {


    
    TestScript1(Cluster cluster, Test test, int id) {
	super(cluster, test, id);
    }


    void script() throws UnknownHostException {
	FinalStatus ss = new FinalStatus();
	registerStatus(ss); // this is what we think the status should be
	String myHost = this.hostServer;
	// Needs at least two entries in upServers and in ips.
	String secondHost = upServers[1];
	String options = ips[0];
	String closes = ips[1];

	// Each expectation in ss is recorded before its command, so CheckStatus compares updates
	// against the post-command state.
	clearCluster();
	ss.addServer(myHost, "UP");
	ss.addServer(secondHost, "UP");
	setStatusWatcher(this.new CheckStatus());
	
	// Test begins here:

	statusUpdateTimeout = 60000; // extra generous for setup steps...
	// make our second server
	addServer(secondHost, true); // should succeed
        checkStatus();
	
	// add 'options' IP
	ss.addIP(options, myHost, secondHost, myHost);
	addIP(options, myHost, secondHost, true);
	
	// add 'closes' IP
	ss.addIP(closes, secondHost, myHost, secondHost);
	addIP(closes, secondHost, myHost, true);
	
	// add service at 'closes'
	ss.addService(closes, 80, "http");
	ss.addServiceServer(closes, 80, myHost, "UP");
	addService(closes, 80, "http", true);

	// Once secondHost is gone, both IPs are expected on myHost with an empty site.
	ss.delServer(secondHost);
	ss.updateIP(options, myHost, "", myHost);
	ss.updateIP(closes, myHost, "", myHost);

	delServer(secondHost, true);
	
	checkStatus();
   }
}
