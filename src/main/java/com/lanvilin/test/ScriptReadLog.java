package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

// ---------------------------------------------------------------------------
public class ScriptReadLog extends ParameterizedTestScript {
// ---------------------------------------------------------------------------
    
    ScriptReadLog(Cluster cluster, Test test, int testNumber) {
        super(cluster, test, testNumber);
    }

    void script() throws UnknownHostException {

        // upServers and downServers need at least two entries each, and ips needs at least three.
        String otherServer   = upServers[1];
        String downServer    = downServers[1];
        String lbIP          = ips[1];
        String downSiteIP    = ips[2];
        // The same line count is passed to every readLog call below.
        int lines            = 100;

        System.out.println("Test 8:Realing the Logs of the Cluster Servers:");
        System.out.println("==============================================");

        System.out.println("CASE 8.1: Read Logs of both Servers");
        System.out.println("-----------------------------------");

        // Setup Basic Cluster with a Service and clear status
        cleanStatusAndCluster(); 

        // Add a Neighboring Server & a LoadBalanced Site
        startTestSetup();
        status.addServer(otherServer, "UP");
        addServer(otherServer,true);
        // Add a IP
        status.addIP(lbIP, hostServer, otherServer, hostServer);
        addIP (lbIP, hostServer, otherServer, true);

        // Add a LoadBalanced Service
        status.addService(lbIP, sharedPort, "http");
        status.addServiceServer(lbIP, sharedPort, hostServer, "UP");
        status.addServiceServer(lbIP, sharedPort, otherServer, "UP");
        addService(lbIP, sharedPort, "http", true);
        endTestSetup();

        // readLog & Check Status
        readLog(hostServer, lines, true);
        readLog(otherServer, lines, true);
        checkStatus();

        System.out.println("CASE 8.2: Try to Read a DOWN server's log");
        System.out.println("-------------------------------------------");

        // Setup Basic Cluster with a Service and clear status
        cleanStatusAndCluster(); 

        // Add a Neighboring DOWN Server & Site
        startTestSetup();
        // The service is expected DOWN on hostServer and UP on downServer, because
        // downServerOnlyPort matches the port's name.
        status.addServer(downServer, "DOWN");
        addServer(downServer,true);
        status.addIP(downSiteIP, hostServer, downServer, hostServer);
        addIP (downSiteIP, hostServer, downServer, true);

        status.addService(downSiteIP, downServerOnlyPort, "smtp");
        status.addServiceServer(downSiteIP, downServerOnlyPort, hostServer, "DOWN");
        status.addServiceServer(downSiteIP, downServerOnlyPort, downServer, "UP");
        addService(downSiteIP, downServerOnlyPort, "smtp", true);
        endTestSetup();

        // Try to get the log of the Down Server
        readLog(downServer, lines, false);
        checkStatus();


        System.out.println("CASE 8.3.1: Read Log of a server NOT in cluster");
        System.out.println("-------------------------------------------");

        // Setup Basic Cluster with a Service and clear status
        cleanStatusAndCluster();
        // Only downServer is added here, so reading otherServer's log in 8.3.1 targets a server
        // outside this cluster.
        startTestSetup();
        status.addServer(downServer, "DOWN");
        addServer(downServer,true);
        endTestSetup();

        // Try to get the log of a server that's not in the cluster
        readLog(otherServer, lines, false);
        checkStatus();

        // Cases 8.3.2 to 8.3.4 reuse the cluster from 8.3.1 without cleaning it.
        System.out.println("CASE 8.3.2: Read Log of an IP outside subnet");
        System.out.println("-------------------------------------------");

        // get the log of an IP that's not on the subnet
        readLog(outsideIP, lines, false);
        checkStatus();


        System.out.println("CASE 8.3.3: Read Log of a NON-existent IP");
        System.out.println("-------------------------------------------");

        // get the log of a nonexistant IP
        readLog(badIP, lines, false);
        checkStatus();

        
        System.out.println("CASE 8.3.4: Read Log of a NULL IP");
        System.out.println("-------------------------------------------");

        // get the log of a NULL IP
        readLog("", lines, false);
        checkStatus();

        // Add an IP with the down server as its other server
        status.addIP(lbIP, hostServer, downServer, hostServer);
        // downServer was added DOWN in 8.3.1, so this IP's other server is a DOWN server.
        addIP (lbIP, hostServer, downServer, true);
        checkStatus();


    }

}
