/*
 * Runs scripted checks of adding IPs to a cluster, printing a heading for each case and then
 * resetting, building and verifying state. Each case starts with cleanStatusAndCluster, may wrap
 * preparatory steps between startTestSetup and endTestSetup, and pairs each expected change on
 * status with the matching addServer or addIP call on the cluster. In this script, a call whose
 * last argument is true always has a matching status entry, and a call passing false never does.
 * Most cases try one bad add, then make a good one, and every case ends with checkStatus to
 * compare the built-up expectation against the cluster.
 */
package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

/**
 * Supplies only script(); the cluster, test and id go straight to ParameterizedTestScript, and the
 * arrays, addresses and status object used below are inherited from it.
 */
public class ScriptAddIP extends ParameterizedTestScript {
    ScriptAddIP(Cluster localCluster, Test localTest, int id) {
        super(localCluster, localTest, id);
    }
    
    // TEST CASES
    @Override
    void script() throws UnknownHostException {
        // Variable declarations
        String server1 = upServers[1];
        // server2 and server3 appear only as addresses the cluster is expected to refuse, as the
        // IP itself, the primary or the backup.
        String server2 = downServers[1];
        String server3 = busyServers[1];
        
        // These named copies start at ips[1], while the loop in case 3.1 indexes from ips[0].
        String IP1 = ips[1];
        String IP2 = ips[2];
        String IP3 = ips[3];
        String IP4 = ips[4];
        
        // ====================================================================
        // BEGIN TEST CASES
        System.out.println("Test 3: Adding IPs to the Cluster:");
        System.out.println("=================================");
        // ====================================================================
        System.out.println("CASE 3.1: adding several valid IPs to a cluster");
        System.out.println("-------------------------------------------");
        // Resetting both the expectation and the cluster at the top of each case stops servers or
        // IPs from an earlier case from leaking into this one.
        cleanStatusAndCluster();
        // The server addition between these markers is preparation for the case, not the behaviour
        // under test.
        startTestSetup();
        // The expected server is recorded before the cluster call, with state "UP", so that
        // checkStatus can later look for it.
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        // adds some valid IPs...
        for (int i = 0; i < 6; i++) {
            // Each pass adds two IPs with primary and backup swapped. For example, i = 2 gives
            // ips[4] on hostServer backed by server1, then ips[5] on server1 backed by hostServer.
            // Over six passes this adds ips[0] to ips[11], twelve IPs in all, split six per
            // primary.
            status.addIP(ips[2 * i], hostServer, server1, hostServer);
            addIP(ips[2 * i], hostServer, server1, true);
            
            status.addIP(ips[2 * i + 1], server1, hostServer, server1);
            addIP(ips[2 * i + 1], server1, hostServer, true);
        }

        // One check at the end covers all twelve assignments at once.
        checkStatus();
        // ====================================================================
        System.out.println("CASE 3.2: adding an IP in a single-server cluster");
        System.out.println("----------------------------------------------");
        cleanStatusAndCluster();

        // Configure hostServer as the only running server in our cluster...
        status.addIP(IP1, hostServer, "", hostServer);
        addIP(IP1, hostServer, "0.0.0.0", true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.3.1: adding an IP w/ non-null Backup-server field into a single-server cluster");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();

        // Configure hostServer as the only running server in our cluster...
        addIP(IP1, hostServer, server1, false);
        // The previous call names server1 as backup although this case never added server1. It
        // passes false and has no status entry, so the expectation holds only the IP2 added here.
        status.addIP(IP2, hostServer, "", hostServer);
        addIP(IP2, hostServer, "0.0.0.0", true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.3.2: adding an IP w/ non-null Primary-server field into a single-server cluster");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();

        // Configure hostServer as the only running server in our cluster...
        addIP(IP1, server1, hostServer, false);
        // The previous call puts server1 in the primary slot of a cluster that has no server1. As
        // in 3.3.1, only the later add of IP3 is recorded.
        status.addIP(IP3, hostServer, "", hostServer);
        addIP(IP3, hostServer, "0.0.0.0", true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.4.1: adding an IP with addr. of one of the servers");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        // The address of server1, which is already a cluster member, is offered as a site IP.
        addIP(server1, hostServer, server1, false);
        status.addIP(IP2, hostServer, server1, hostServer);
        addIP(IP2, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.4.2: adding an existing site IP");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server and IPs...
        status.addServer(server1, "UP");
        addServer(server1, true);

        status.addIP(IP1, hostServer, server1, hostServer);
        addIP(IP1, hostServer, server1, true);
        status.addIP(IP2, hostServer, server1, hostServer);
        addIP(IP2, hostServer, server1, true);
        endTestSetup();

        // IP1 was added during setup with hostServer as primary. Offering it again with the roles
        // swapped passes false, so the expectation keeps IP1 as it was set up.
        addIP(IP1, server1, hostServer, false);
        status.addIP(IP3, hostServer, server1, hostServer);
        addIP(IP3, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.4.3: adding an existing site IP on another cluster");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        // busySiteIP is offered here as the site IP and passes false. Only the IP2 add that
        // follows is recorded.
        addIP(busySiteIP, server1, hostServer, false);
        status.addIP(IP2, hostServer, server1, hostServer);
        addIP(IP2, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.4.4: adding an existing machine's IP on the subnet");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        // server2, taken from downServers, is offered as the site IP and passes false.
        addIP(server2, server1, hostServer, false);
        status.addIP(IP3, hostServer, server1, hostServer);
        addIP(IP3, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.4.5: adding an IP outside the subnet");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        // outsideIP is offered as the site IP and passes false.
        addIP(outsideIP, server1, hostServer, false);
        status.addIP(IP2, hostServer, server1, hostServer);
        addIP(IP2, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.4.6: adding a non-exiistent IP");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        // badIP is offered as the site IP and passes false.
        addIP(badIP, server1, hostServer, false);
        status.addIP(IP3, hostServer, server1, hostServer);
        addIP(IP3, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.4.7: adding a IP of 0.0.0.0");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        addIP("0.0.0.0", server1, hostServer, false);
        status.addIP(IP2, hostServer, server1, hostServer);
        addIP(IP2, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.4.8: adding a NULL IP");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        // An empty string is offered as the site IP and passes false.
        addIP("", server1, hostServer, false);
        status.addIP(IP3, hostServer, server1, hostServer);
        addIP(IP3, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.5.1: Invalid Primay Server, an existing IP");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server and IPs...
        status.addServer(server1, "UP");
        addServer(server1, true);

        status.addIP(IP1, hostServer, server1, hostServer);
        addIP(IP1, hostServer, server1, true);
        status.addIP(IP2, hostServer, server1, hostServer);
        addIP(IP2, hostServer, server1, true);
        endTestSetup();

        // IP1, already configured as a site IP during setup, is named as the primary server for
        // IP3.
        addIP(IP3, IP1, hostServer, false);
        status.addIP(IP4, hostServer, server1, hostServer);
        addIP(IP4, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.5.2: Invalid Primay Server, an unconfigured IP onthe subnet");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        // server2 from downServers is named as the primary server and passes false.
        addIP(IP1, server2, hostServer, false);
        status.addIP(IP2, hostServer, server1, hostServer);
        addIP(IP2, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.5.3: Invalid Primay Server, a server that's UP but connected to another cluster");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        // server3 is in another cluster...
        addIP(IP1, server3, hostServer, false);
        // After the refused add with server3 as primary, the next assignment uses server1 as
        // backup as usual.
        status.addIP(IP3, hostServer, server1, hostServer);
        addIP(IP3, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.5.4: Invalid Primay Server, same as Backup");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        // server1 is given as both primary and backup for the same IP, and the call passes false.
        addIP(IP1, server1, server1, false);
        status.addIP(IP2, hostServer, server1, hostServer);
        addIP(IP2, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.5.5: Invalid Primay Server, outside subnet");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        // Unlike the other primary-server cases, the refused call here pairs outsideIP as primary
        // with server1 as backup.
        addIP(IP1, outsideIP, server1, false);
        status.addIP(IP3, hostServer, server1, hostServer);
        addIP(IP3, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.5.6: Invalid Primay Server, 0.0.0.0");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        addIP(IP1, "0.0.0.0", hostServer, false);
        status.addIP(IP2, hostServer, server1, hostServer);
        addIP(IP2, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.5.7: Invalid Primay Server, NULL ip");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        // An empty primary is paired with server1 as backup, and the call passes false.
        addIP(IP1, "", server1, false);
        status.addIP(IP3, hostServer, server1, hostServer);
        addIP(IP3, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.6.1: Invalid Backup Server, an existing IP");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server and IPs...
        status.addServer(server1, "UP");
        addServer(server1, true);

        status.addIP(IP1, hostServer, server1, hostServer);
        addIP(IP1, hostServer, server1, true);
        status.addIP(IP2, hostServer, server1, hostServer);
        addIP(IP2, hostServer, server1, true);
        endTestSetup();

        // This mirrors case 3.5.1, with the configured site IP1 now in the backup slot.
        addIP(IP3, hostServer, IP1, false);
        status.addIP(IP4, hostServer, server1, hostServer);
        addIP(IP4, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.6.2: Invalid Backup Server, an unconfigured IP onthe subnet");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        // server2 from downServers is named as the backup server and passes false.
        addIP(IP1, hostServer, server2, false);
        status.addIP(IP2, hostServer, server1, hostServer);
        addIP(IP2, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.6.3: Invalid Backup Server, a server that's UP but connected to another cluster");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        // server3 is in another cluster...
        addIP(IP1, hostServer, server3, false);
        // The refused backup is server3. The recorded assignment of IP3 still pairs hostServer
        // with server1.
        status.addIP(IP3, hostServer, server1, hostServer);
        addIP(IP3, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.6.4: Invalid Backup Server, outside subnet");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        // The refused call pairs server1 as primary with outsideIP as backup.
        addIP(IP1, server1, outsideIP, false);
        status.addIP(IP2, hostServer, server1, hostServer);
        addIP(IP2, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.6.5: Invalid Backup Server, 0.0.0.0");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        addIP(IP1, hostServer, "0.0.0.0", false);
        status.addIP(IP3, hostServer, server1, hostServer);
        addIP(IP3, hostServer, server1, true);

        checkStatus();
        // ====================================================================
        System.out
                .println("CASE 3.6.6: Invalid Backup Server, NULL ip");
        System.out
                .println("----------------------------------------------");
        cleanStatusAndCluster();
        startTestSetup();
        // Add a server...
        status.addServer(server1, "UP");
        addServer(server1, true);
        endTestSetup();

        // An empty backup string is paired with server1 as primary, and the call passes false.
        addIP(IP1, server1, "", false);
        status.addIP(IP2, hostServer, server1, hostServer);
        addIP(IP2, hostServer, server1, true);

        // This final check ends the script. There is no cleanup after it, so the cluster keeps
        // server1, IP2 and the server setup.
        checkStatus();
        // ====================================================================
    }
}
