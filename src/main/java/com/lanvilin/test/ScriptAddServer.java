/*
 * Runs scripted checks of adding servers to a cluster, using the same print, reset, act and
 * checkStatus cycle as the IP script, with startTestSetup and endTestSetup around preparatory
 * steps. Most cases follow the server call under test with an IP add, so the final checkStatus
 * compares both server membership and IP assignments against the expectation built on status. When
 * a server joins a cluster that already holds a site IP with an empty backup, the expectation is
 * adjusted with updateIP so that the IP's backup becomes the new server.
 */
package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

public class ScriptAddServer extends ParameterizedTestScript {
    ScriptAddServer(Cluster localCluster, Test localTest, int id) {
        super(localCluster, localTest, id);
    }

    // TEST CASES
    @Override
    void script() throws UnknownHostException {
        // Variable declarations
        String server1 = upServers[1];
        // server2 is the candidate that is recorded as "DOWN", and server3 is an address the
        // cluster is expected to refuse.
        String server2 = downServers[1];
        String server3 = busyServers[1];
        
        String IP1 = ips[1];
        String IP2 = ips[2];
        String IP3 = ips[3];
        String IP4 = ips[4];
        
        // ====================================================================
        // BEGIN TEST CASES
        System.out.println("Test 1: Adding Servers to the Cluster:");
        System.out.println("=====================================");
        // ====================================================================
        System.out.println("CASE 1.1.1: adding a valid Server that's UP");
        System.out.println("-------------------------------------------");
        cleanStatusAndCluster();
        // This first case has no setup markers, because adding server1 here is itself the
        // behaviour under test.
        status.addServer(server1, "UP");
        addServer(server1, true);
        status.addIP(IP1, hostServer, server1, hostServer);
        addIP(IP1, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
        		.println("CASE 1.1.2: adding Server w/ addr. of unconfigured siteIP (seen as DOWN)");
        System.out
        		.println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add IP and service to server...
        status.addIP(IP1, hostServer, "", hostServer);
        addIP(IP1, hostServer, "0.0.0.0", true);
        // The expectation for the service (its port and name, with hostServer "UP" behind it) is
        // recorded before addService, in the same order used for servers and IPs.
        status.addService(IP1, sharedPort, "http");
        status.addServiceServer(IP1, sharedPort, hostServer, "UP");
        addService(IP1, sharedPort, "http", true);
        endTestSetup();

        // Now add the server...
        status.addServer(IP3, "DOWN");
        // The expected server and the rewrite of IP1's backup are both recorded before the call,
        // so the later check expects IP1 to move from an empty backup to IP3.
        status.updateIP(IP1, hostServer, IP3, hostServer);
        addServer(IP3, true);

        // Once IP3 is a member, new IPs can name it as backup.
        status.addIP(IP2, hostServer, IP3, hostServer);
        addIP(IP2, hostServer, IP3, true);

        checkStatus();
        // ====================================================================
        System.out
        		.println("CASE 1.1.3: adding a valid DOWN Server w/ IP on the subnet...");
        System.out
        		.println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add IP of server...
        status.addIP(IP1, hostServer, "", hostServer);
        addIP(IP1, hostServer, "0.0.0.0", true);
        endTestSetup();

        // Now add the down server...
        status.addServer(server2, "DOWN");
        // The same backup rewrite as in case 1.1.2 is applied to IP1, this time with server2 as
        // the joining server.
        status.updateIP(IP1, hostServer, server2, hostServer);
        addServer(server2, true);

        status.addIP(IP3, hostServer, server2, hostServer);
        addIP(IP3, hostServer, server2, true);

        checkStatus();
        // ====================================================================
        System.out
        		.println("CASE 1.2: adding more than one Server (fail case)");
        System.out
        		.println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a single server...
        status.addServer(server2, "DOWN");
        addServer(server2, true);
        endTestSetup();

        // server2 is already a member, so this second server passes false and is not recorded. The
        // IP2 add that follows still names server2 as backup.
        addServer(server1, false);
        status.addIP(IP2, hostServer, server2, hostServer);
        addIP(IP2, hostServer, server2, true);

        checkStatus();
        // ====================================================================
        System.out
        		.println("CASE 1.3.1: server adding itself (fail case)");
        System.out
        		.println("--------------------------------------------");
        cleanStatusAndCluster();

        // This call passes true but records no server on status, so checkStatus expects hostServer
        // not to appear as a separate member. IP3 is then recorded with an empty backup.
        addServer(hostServer, true);
        status.addIP(IP3, hostServer, "", hostServer);
        addIP(IP3, hostServer, "0.0.0.0", true);

        checkStatus();
        // ====================================================================
        System.out
        		.println("CASE 1.3.2: adding server that's already an existing site IP (fail case)");
        System.out
        		.println("--------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add ip of server...
        status.addIP(IP2, hostServer, "", hostServer);
        addIP(IP2, hostServer, "0.0.0.0", true);
        endTestSetup();

        // IP2 is already a site IP, so adding it as a server passes false. IP4 is then recorded
        // with an empty backup, showing that no server joined.
        addServer(IP2, false);
        status.addIP(IP4, hostServer, "", hostServer);
        addIP(IP4, hostServer, "0.0.0.0", true);

        checkStatus();
        // ====================================================================
        System.out
        		.println("CASE 1.3.3: adding server that's connected to another cluster (fail case)");
        System.out
        		.println("--------------------------------------------");
        cleanStatusAndCluster();
        // No setup is needed, because the refused server (server3) would have been the first one.
        addServer(server3, false);
        status.addIP(IP2, hostServer, "", hostServer);
        addIP(IP2, hostServer, "0.0.0.0", true);

        checkStatus();
        // ====================================================================
        System.out
        		.println("CASE 1.3.4: adding server w/ an IP outside the subnet (fail case)");
        System.out
        		.println("--------------------------------------------");
        cleanStatusAndCluster();
        // outsideIP is offered as a server and passes false, leaving a single-server cluster for
        // the IP3 add.
        addServer(outsideIP, false);
        status.addIP(IP3, hostServer, "", hostServer);
        addIP(IP3, hostServer, "0.0.0.0", true);

        checkStatus();
        // ====================================================================
        System.out
        		.println("CASE 1.3.5: adding server w/ a non-existent IP (fail case)");
        System.out
        		.println("--------------------------------------------");
        cleanStatusAndCluster();
        // badIP is offered as a server and passes false.
        addServer(badIP, false);
        status.addIP(IP2, hostServer, "", hostServer);
        addIP(IP2, hostServer, "0.0.0.0", true);

        checkStatus();
        // ====================================================================
        System.out
        		.println("CASE 1.3.6: adding server w/ 0.0.0.0 addr. (fail case)");
        System.out
        		.println("--------------------------------------------");
        cleanStatusAndCluster();
        addServer("0.0.0.0", false);
        status.addIP(IP3, hostServer, "", hostServer);
        addIP(IP3, hostServer, "0.0.0.0", true);

        checkStatus();
        // ====================================================================
        System.out
        		.println("CASE 1.3.7: adding server w/ a NULL IP addr. (fail case)");
        System.out
        		.println("--------------------------------------------");
        cleanStatusAndCluster();
        // No server...
        addServer("", false);
        // One server...
        status.addServer(server1, "UP");
        // After the refused empty address, a valid server is recorded and added, so this case
        // checks membership only and adds no IP.
        addServer(server1, true);

        checkStatus();
        // ====================================================================
        System.out
        		.println("CASE 1.3.8: adding server w/ a NULL IP addr.  with two servers already in cluster (fail case)");
        System.out
        		.println("--------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        // server1 was added during setup. The empty address passes false, and IP1 can still take
        // server1 as backup.
        addServer("", false);
        status.addIP(IP1, hostServer, server1, hostServer);
        addIP(IP1, hostServer, server1, true);

        checkStatus();
        // ====================================================================
    }
}
