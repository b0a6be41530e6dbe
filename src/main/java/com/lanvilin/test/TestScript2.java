/*
 * Empties the cluster by deleting services, IPs and every server except the host, with an empty
 * expected status set first.
 */
package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

public class TestScript2 extends ParameterizedTestScript {

    TestScript2(Cluster cluster, Test test, int id) {
	super(cluster, test, id);
    }

    void script() throws UnknownHostException {
	FinalStatus ss = new FinalStatus();
	// A non-null status makes printTest dump both expected and actual states on success.
	status = ss;
	clearCluster();
    }
}
