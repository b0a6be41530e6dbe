/*
 * Stress-tests service handling by putting many services on a two-server cluster's IPs and then
 * deleting the IPs, expecting their services to go with them. A second case puts 50 services on
 * one IP of a one-server cluster, adds a server and expects each service to gain a status for it.
 * Each change is first recorded on the expected model in status and then applied through the
 * inherited call of the same name. checkStatus is called only after both sides have made the same
 * changes.
 */
package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

// ---------------------------------------------------------------------------
public class ScriptStressAddService extends ParameterizedTestScript {
// ---------------------------------------------------------------------------
	
    ScriptStressAddService(Cluster cluster, Test test, int testNumber) {
        super(cluster, test, testNumber);
    }

    void script() throws UnknownHostException {

        // Needs at least two entries in upServers, or this throws ArrayIndexOutOfBoundsException.
        String otherServer = upServers[1];

        // With 49 high ports, ips[0], ips[1] and ips[2] each carry 50 services in case S2.1 (one
        // named port plus 49), while ips[3] and ips[4] carry 49.
        int numPorts = 49;
        // The high ports start 1140 above sharedPort, so sharedPort 80 gives ports 1220 to 1268;
        // if this range reached a named port, the same service would be added to one IP twice.
        int startPort = sharedPort+1140;

        System.out.println("Stress Test 2: Adding and AutoUpdating ~50 Services:");
        System.out.println("====================================================");

        System.out.println("CASE S2.1: Adding 50 Services each to 5 IPs and Auto-Deleting the IPs");
        System.out.println("-------------------------------------------");

        // Setup an Empty Cluster
        cleanStatusAndCluster();

        startTestSetup();
        // Add LIVE Server
        status.addServer(otherServer, "UP");
        addServer(otherServer,true);
        // Add 3 Master IPs on host and 2 on Other
        for (int i=0; i<3; i++) {
            // Host-mastered IPs take the even indexes 0, 2 and 4, and the other server's take the
            // odd indexes 1 and 3, so ips[0..4] are the five IPs the later loops use.
            status.addIP(ips[(2*i)], hostServer, otherServer, hostServer);
            addIP(ips[(2*i)], hostServer, otherServer, true);
        }
        for (int i=0; i<2; i++) {
            status.addIP(ips[2*i+1], otherServer, hostServer, otherServer);
            addIP(ips[2*i+1], otherServer, hostServer, true);
        }
        endTestSetup();

        // Add a LoadBalanced Service
        status.addService(ips[0], sharedPort, "http");
        status.addServiceServer(ips[0], sharedPort, hostServer, "UP");
        status.addServiceServer(ips[0], sharedPort, otherServer, "UP");
        addService(ips[0], sharedPort, "http", true);
        // Add the First HostOnly Port for the OtherServer
        status.addService(ips[1], otherServerOnlyPort, "http");
        // The other-server-only port is expected DOWN on the host and UP on the other server; the
        // host-only port below mirrors this.
        status.addServiceServer(ips[1], otherServerOnlyPort, hostServer, "DOWN");
        status.addServiceServer(ips[1], otherServerOnlyPort, otherServer, "UP");
        addService(ips[1], otherServerOnlyPort, "http", true);
        // Add the First HostOnly Port for the HostServer
        status.addService(ips[2], hostServerOnlyPort, "http");
        status.addServiceServer(ips[2], hostServerOnlyPort, hostServer, "UP");
        status.addServiceServer(ips[2], hostServerOnlyPort, otherServer, "DOWN");
        addService(ips[2], hostServerOnlyPort, "http", true);


        // Add numPorts Services each to 5 Different IPS
        for (int i=0; i<5; i++) {

            // Add a set of Port Numbers
            for(int port = startPort; port < startPort + numPorts; port++ ){

                status.addService(ips[i], port, "http");
                // Every high port is expected DOWN on both servers.
                status.addServiceServer(ips[i], port, hostServer, "DOWN");
                status.addServiceServer(ips[i], port, otherServer, "DOWN");
                addService(ips[i], port, "http", true);
            }
        }
        checkStatus();

        System.out.println("Now, delete each of the IPs check that all Services get deleted...");
        // Delete the initial Services
        status.delService(ips[0], sharedPort);
        delService(ips[0], sharedPort, true);
        status.delService(ips[1], otherServerOnlyPort);
        delService(ips[1], otherServerOnlyPort, true);
        status.delService(ips[2], hostServerOnlyPort);
        delService(ips[2], hostServerOnlyPort, true);
        // Delete the 5 IPs and corresponding Services
        for (int i=0; i<5; i++) {
            // The model deletes each high-port service explicitly, but the cluster only gets
            // delIP, so checkStatus passes only if deleting an IP also removes its services.
            status.delIP(ips[i]);
            for(int port = startPort; port < startPort + numPorts; port++ ){
                status.delService(ips[i], port);
            }
            delIP(ips[i],true);
        }
        checkStatus();


        System.out.println("CASE S2.2: Adding 50 Services to a Single-Server Cluster,");
        System.out.println("  and AutoUpdating them after Adding a new Server");
        System.out.println("-------------------------------------------");

        // Re-create the single server cluster
        cleanStatusAndCluster();
        startTestSetup();
        status.addIP(ips[0], hostServer, "", hostServer); // Contextless : ping is '0.0.0.0'
        addIP(ips[0], hostServer, "0.0.0.0", true); // Pass 0.0.0.0 as ping IP when command contextless
        endTestSetup();

        // Add a LoadBalanced Service
        status.addService(ips[0], sharedPort, "http");
        status.addServiceServer(ips[0], sharedPort, hostServer, "UP");
        addService(ips[0], sharedPort, "http", true);

        // Add remaining HighPorts
        for(int port = startPort; port < startPort + numPorts; port++ ){
            status.addService(ips[0], port, "http");
            status.addServiceServer(ips[0], port, hostServer, "DOWN");
            addService(ips[0], port, "http", true);
        }
 
        checkStatus();

        System.out.println("Now, Add a Server and check that all Services get configured on it...");

        // Add an 'UP' Server
        status.addServer(otherServer, "UP");
        // IPs Update Status of Objects to Monitor
        status.updateIP(ips[0], hostServer, otherServer, hostServer);
        // LoadBalancedPort
        status.addServiceServer(ips[0], sharedPort, otherServer, "UP");
        // Update All Future Service Status
        for(int port = startPort; port < startPort + numPorts; port++ ){
            // The new server is expected UP on the shared port and DOWN on each high port. These
            // entries are recorded before addServer, so the next checkStatus tests the cluster's
            // automatic update.
            status.addServiceServer(ips[0], port, otherServer, "DOWN");
        }
        addServer(otherServer,true);
        checkStatus();

    }

}
