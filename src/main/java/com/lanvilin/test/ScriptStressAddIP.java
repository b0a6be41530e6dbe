package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

// ---------------------------------------------------------------------------
public class ScriptStressAddIP extends ParameterizedTestScript {
// ---------------------------------------------------------------------------

    ScriptStressAddIP(Cluster cluster, Test test, int testNumber) {
        super(cluster, test, testNumber);
    }

    void script() throws UnknownHostException {
 
        // upServers and downServers each need at least two entries.
        String otherServer = upServers[1];
        String downServer = downServers[1];

        System.out.println("Stress Test 1: Adding & AutoUpdating ~50 IPs:");
        System.out.println("============================================");

        System.out.println("CASE S1.1: adding and autoUpdating 50 valid IPs to a cluster");
        System.out.println("-----------------------------------------------");

        // Setup an Empty Cluster and DOWN Server
        cleanStatusAndCluster();
        startTestSetup();
        status.addServer(downServer, "DOWN");
        addServer(downServer,true);
        endTestSetup();

        int numPorts = 4;
        // This gives high ports startPort to startPort+3. For example, if sharedPort were 80, they
        // would be 1220 to 1223.
        int startPort = sharedPort+1140;
        // Add the IPs in pairs, each with a LoadBalanced Service, a single-server Service
        // and numPorts further Services
        for (int i=0; i< (ips.length)/2; i++) {
            // Pairs run to ips.length/2, so with an odd length the last entry is never added. Each
            // IP gets 2 + numPorts = 6 services.
            String ip1 = ips[2*i];
            String ip2 = ips[2*i+1];
            // Add IP on Local0 IP
            status.addIP(ip1, hostServer, downServer, hostServer);
            addIP (ip1, hostServer, downServer, true);
            // Add LoadBalanced Service
            status.addService(ip1, sharedPort, "http");
            status.addServiceServer(ip1, sharedPort, hostServer, "UP");
            status.addServiceServer(ip1, sharedPort, downServer, "UP");
            addService(ip1, sharedPort, "http", true);
            // Add first HostOnly port
            status.addService(ip1, hostServerOnlyPort, "http");
            status.addServiceServer(ip1, hostServerOnlyPort, hostServer, "UP");
            status.addServiceServer(ip1, hostServerOnlyPort, downServer, "UP");
            addService(ip1, hostServerOnlyPort, "http", true);
            // Add a set of Port Numbers
            for(int port = startPort; port < startPort + numPorts; port++ ){
                status.addService(ip1, port, "http");
                // The high ports are expected DOWN on hostServer and UP on downServer.
                status.addServiceServer(ip1, port, hostServer, "DOWN");
                status.addServiceServer(ip1, port, downServer, "UP");
                addService(ip1, port, "http", true);
            }
            // Also on the Local1 IP
            status.addIP(ip2, downServer, hostServer, hostServer);
            // ip2 has downServer as primary but is expected on hostServer, because downServer was
            // added DOWN.
            addIP (ip2, downServer, hostServer, true);
            // Add LoadBalanced Service
            status.addService(ip2, sharedPort, "http");
            status.addServiceServer(ip2, sharedPort, hostServer, "UP");
            status.addServiceServer(ip2, sharedPort, downServer, "UP");
            addService(ip2, sharedPort, "http", true);
            // Add second HostOnly port
            status.addService(ip2, otherServerOnlyPort, "http");
            status.addServiceServer(ip2, otherServerOnlyPort, hostServer, "DOWN");
            status.addServiceServer(ip2, otherServerOnlyPort, downServer, "UP");
            addService(ip2, otherServerOnlyPort, "http", true);
            // Add a set of Port Numbers
            for(int port = startPort; port < startPort + numPorts; port++ ){
                status.addService(ip2, port, "http");
                status.addServiceServer(ip2, port, hostServer, "DOWN");
                status.addServiceServer(ip2, port, downServer, "UP");
                addService(ip2, port, "http", true);
            }
        }
        checkStatus();

        System.out.println("Now, deleting a server...");

        // Delete the down Server; the IPs must then only
        // have the host server left
        status.delServer(downServer);
        // Expectations are updated before delServer, so the single checkStatus covers every IP the
        // deletion changes.
        for (int i=0; i< 2*((ips.length)/2); i++) {
            status.updateIP(ips[i], hostServer, "", hostServer);
        }
        delServer(downServer, true);
        checkStatus();


        System.out.println("Now, Adding a new server...");

        // Stress autoUpdate on the events triggered by adding a server:
        // All the IPs and Services need to be updated for the new server
        // Add the UP Server
        status.addServer(otherServer, "UP");
        // Every expectation for the new server is built before the one addServer call at the end.
        // The following checkStatus therefore checks all the updates the cluster makes for that
        // call.
        for (int i=0; i< (ips.length)/2; i++) {
            String ip1 = ips[2*i];
            String ip2 = ips[2*i+1];
            // Add the new server as a ping IP.
            status.updateIP(ip1, hostServer, otherServer, hostServer);
            // Add a Status for the new server on LoadBalanced Service
            status.addServiceServer(ip1, sharedPort, otherServer, "UP");
            // On ip1, hostServerOnlyPort is expected DOWN on otherServer, and every high port is
            // expected DOWN as well.
            status.addServiceServer(ip1, hostServerOnlyPort, otherServer, "DOWN");
            for(int port = startPort; port < startPort + numPorts; port++ ){
                status.addServiceServer(ip1, port, otherServer, "DOWN");
            }
            // After downServer was deleted, ip2 is expected with hostServer as primary and
            // otherServer as the other server.
            status.updateIP(ip2, hostServer, otherServer, hostServer);
            // Add a Status for the new server on LoadBalanced Service
            status.addServiceServer(ip2, sharedPort, otherServer, "UP");
            // On ip2, otherServerOnlyPort is expected UP on otherServer.
            status.addServiceServer(ip2, otherServerOnlyPort, otherServer, "UP");
            for(int port = startPort; port < startPort + numPorts; port++ ){
                status.addServiceServer(ip2, port, otherServer, "DOWN");
            }
        }
        // Now, attach the new Server and Compare Status
        addServer(otherServer, true);
        checkStatus();

        
        System.out.println("CASE S1.2: adding 50 valid IPs to a Single-Server cluster");
        System.out.println("-----------------------------------------------");

        // Setup an Empty Cluster
        cleanStatusAndCluster();

        // Add all IPs, each with numPorts Services + 1 LoadBalanced Service

        for (int i=0; i< ips.length; i++) {

            // Unlike the other cases, these additions run without startTestSetup/endTestSetup.
            // Each IP carries 1 + numPorts = 5 services. For example, 16 IPs give 80 services.
            String ip = ips[i];

            status.addIP(ip, hostServer, "", hostServer); // Contextless : ping is '0.0.0.0'
            addIP(ip, hostServer, "0.0.0.0", true);

            // Add LoadBalanced Service
            status.addService(ip, sharedPort, "http");
            status.addServiceServer(ip, sharedPort, hostServer, "UP");
            addService(ip, sharedPort, "http", true);
            // Add a set of Port Numbers
            for(int port = startPort; port < startPort + numPorts; port++ ){
                status.addService(ip, port, "http");
                status.addServiceServer(ip, port, hostServer, "DOWN");
                addService(ip, port, "http", true);
            }
        }

        checkStatus();

    }
}
