package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;
import java.util.Random;

// ---------------------------------------------------------------------------
public class ScriptFailOverRandom extends FailOverTestScript {
// ---------------------------------------------------------------------------
	
    static final int ACTION_ON_HOSTSERVER  = 0;
    /**
     * Values 0 to 2 must match what chooseAction gets from truncating nextFloat*3, and
     * ACTION_CHECKSTATUS must stay outside that range.
     */
    static final int ACTION_ON_OTHERSERVER = 1;
    static final int ACTION_ON_BOTHSERVERS = 2;
    static final int ACTION_CHECKSTATUS    = 3;

    /**
     * Null until script() seeds it, so chooseAction must not run before that point.
     */
    private Random random;

    String otherServer;

    int hostServerHubPort;
    int otherServerHubPort;

    boolean hostServerPlugged;
    boolean otherServerPlugged;

    /**
     * Each group i uses ips[2*i] and ips[2*i+1], so 5 groups cover ips[0] to ips[9].
     */
    int numIPs = 5;


    ScriptFailOverRandom(Cluster cluster, Test test, int testNumber) {
        super(cluster, test, testNumber);
    }

    // ---------------------------------------------------------------------------

    /**
     * Chooses the Check Status action 20% of the time,
     * otherwise one of the plug/unplug actions
     */
    int chooseAction() {
        // The same draw feeds both tests. Below 0.8, nextFloat*3 is under 2.4, so it truncates to
        // 0, 1 or 2. For example, 0.5 gives 1.5, which is 1 (other server), and 0.75 gives 2.25,
        // which is 2 (both). Both-servers therefore gets only [0.667, 0.8), about 13%.
        float nextFloat = random.nextFloat();
        // For example, 0.8 gives 80.0, which is 80, so draws in [0.8, 1) map to the status check.
        if ( (new Float(nextFloat * 100)).intValue() >=80 )
            return ACTION_CHECKSTATUS;
        else
            return (new Float((nextFloat * 3))).intValue();
    }   
    
    // ---------------------------------------------------------------------------

    void script() throws UnknownHostException {

        // upServers must hold at least two entries.
        otherServer = upServers[1];

        String hostServerState = "UnKnown";
        String otherServerState = "UnKnown";
        // Group 0 has no case below and takes the else branch, which adds no services. These
        // initial values are therefore never read.
        int port = 99999;
        String ip_A;
        String ip_B;

        System.out.println("Fail Over Test 3: Random Series of Plug/Unplug of either server in cluster:");
        System.out.println("==========================================================================");

        hostServerHubPort = NetworkUtils.getHubPortByIP(hostServer);
        otherServerHubPort = NetworkUtils.getHubPortByIP(otherServer);

        // Setup Clean Cluster
        cleanStatusAndCluster();
        startTestSetup();

        // Add Server B
        status.addServer(otherServer, "UP");
        addServer(otherServer, true);

        // In each group, the first IP has hostServer as primary and the second has otherServer as
        // primary.
        for (int i=0; i<numIPs; i++) {

            ip_A = hostServer;
            ip_B = otherServer;

            // This mapping of group to landing server must stay equal to the switch in
            // updateExpectedStatus, or later checks compare against the wrong server.
            switch(i) {
            case 1:
                // LoadBalanced Port
                port = sharedPort;
                hostServerState = "UP";
                otherServerState = "UP";
                ip_A = hostServer;
                ip_B = otherServer;
                break;
            case 2:
                // Host only Port
                port = hostServerOnlyPort;
                hostServerState = "UP";
                otherServerState = "DOWN";
                ip_A = hostServer;
                ip_B = hostServer; // to have one fixed IP
                break;
            case 3:
                // other only Port
                port = otherServerOnlyPort;
                hostServerState = "DOWN";
                otherServerState = "UP";
                ip_A = otherServer;
                ip_B = otherServer; // to have one fixed IP
                break;
            case 4:
                // Non-listening Port
                port = noServerPort;
                hostServerState = "DOWN";
                otherServerState = "DOWN";
                ip_A = hostServer;
                ip_B = otherServer; // Any IP should do 
                break;
            }

            // IP for next Host (Ping IP of Server A)
            if (i > 0) {
                // Every status call records the expectation before the matching cluster call with
                // the same IP and servers.
                status.addIP(ips[(2*i)], hostServer, otherServer, hostServer);
                addIP(ips[(2*i)], hostServer, otherServer, true);
                status.addIP(ips[2*i+1], otherServer, hostServer, otherServer);
                addIP(ips[2*i+1], otherServer, hostServer, true);
                // Dummy IP with Service on Server A
                status.addService(ips[(2*i)], port, "httpd");
                status.addServiceServer(ips[(2*i)], port, hostServer, hostServerState);
                status.addServiceServer(ips[(2*i)], port, otherServer, otherServerState);
                status.updateIP(ips[(2*i)], hostServer, otherServer, ip_A);
                addService(ips[(2*i)], port, "httpd", true);
                // IP for next Host (Ping IP of Server B)
                status.addService(ips[2*i+1], port, "httpd");
                status.addServiceServer(ips[2*i+1], port, hostServer, hostServerState);
                status.addServiceServer(ips[2*i+1], port, otherServer, otherServerState);
                status.updateIP(ips[2*i+1], otherServer, hostServer, ip_B);
                addService(ips[2*i+1], port, "httpd", true);
            } else {
                // Same Order for original IP entries
                status.addIP(ips[(2*i)], hostServer, otherServer, ip_A);
                addIP(ips[(2*i)], hostServer, otherServer, true);
                status.addIP(ips[(2*i)+1], otherServer, hostServer, ip_B);
                addIP(ips[(2*i)+1], otherServer, hostServer, true);
            }
        }

        endTestSetup();

        // Both servers stay off the spare during the random loop. A status check reconnects
        // through whichever server is plugged and disconnects again.
        disconnectFromSpare(hostServer,2);
        otherServerPlugged = true;
        hostServerPlugged = true;

        // The seed is printed so that a sequence of actions can be repeated.
        long seed = System.currentTimeMillis();
        // Each iteration draws exactly two values, the action and then the wait. Adding or
        // reordering draws changes what a printed seed replays.
        random = new Random(seed);
        System.out.println("Random Seed used is: " + seed);

        for (int i=0; i<50; i++) {
            System.out.println("--- Iteration " + i + " -----------------------------");
            int choice = chooseAction();
            // The wait is 0 to 59. For example, 0.999*60 = 59.94, which truncates to 59.
            int wait = (new Float(random.nextFloat()*60)).intValue();
            switch (choice) {
            case ACTION_ON_HOSTSERVER:
                // toggle state of hostServer
                System.out.println("Choice A: Switch Ntk Connection State of Host Server:");
                if (hostServerPlugged) {
                    unplugFromNtk(hostServer, hostServerHubPort, wait);
                    hostServerPlugged = false;
                } else {
                    plugToNtk(hostServer, hostServerHubPort, wait);
                    hostServerPlugged = true;
                }
                break;
            case ACTION_ON_OTHERSERVER:
                // toggle state of other Server
                System.out.println("Choice B: Switch Ntk Connection State of Other Server:");
                if (otherServerPlugged) {
                    unplugFromNtk(otherServer, otherServerHubPort, wait);
                    otherServerPlugged = false;
                } else {
                    plugToNtk(otherServer, otherServerHubPort, wait);
                    otherServerPlugged = true;
                }
                break;
            case ACTION_ON_BOTHSERVERS:
                // 2 actions : 1 WAIT action will be done after both!
                System.out.println("Choice C: Switch Ntk Connection State of Both Servers:");
                if (hostServerPlugged) {
                    unplugFromNtk(hostServer, hostServerHubPort, 0);
                    hostServerPlugged = false;
                } else {
                    plugToNtk(hostServer, hostServerHubPort, 0);
                    hostServerPlugged = true;
                }
                if (otherServerPlugged) {
                    unplugFromNtk(otherServer, otherServerHubPort, wait);
                    otherServerPlugged = false;
                } else {
                    plugToNtk(otherServer, otherServerHubPort, wait);
                    otherServerPlugged = true;
                }
                break;
            case ACTION_CHECKSTATUS:
                // Check Status
                System.out.println("Choice D: Checking Status...");
                updateExpectedStatus();
                // With both servers unplugged there is no server to reach the spare through, and
                // updateExpectedStatus has already returned without changes.
                if (hostServerPlugged || otherServerPlugged) { // at least one of the servers is plugged
                    if (hostServerPlugged) {
                        connectToSpare(hostServer, 2);
                        checkStatus();
                        disconnectFromSpare(hostServer,2);
                    } else {
                        connectToSpare(otherServer, 2);
                        checkStatus();
                        disconnectFromSpare(otherServer,2);                            
                    }
                }
                break;
            // chooseAction only returns 0 to 3, so this is reached only if those constants or
            // chooseAction change.
            default:
                System.out.println("ERROR: invalid choice of Ntk Action.");
                failTest();
                System.exit(1);
            }

        }
        System.out.println("--- End of Loop ----------------------------");

        // Both servers are replugged before the final check. The other server's wait of 2 follows
        // the host's immediate plug.
        if (!hostServerPlugged || !otherServerPlugged) {
            // if host Server is Unplugged, Plug it
            if (!hostServerPlugged) {
                plugToNtk(hostServer, hostServerHubPort, 0);
                hostServerPlugged = true;
            }
            // If other Server is unplugged, Plug it
            if (!otherServerPlugged) {
                plugToNtk(otherServer, otherServerHubPort, 2);
                otherServerPlugged = true;
            }
        }
        // All servers plugged
        updateExpectedStatus();
        // connect to a spare
        connectToSpare(hostServer, 2);
        // add an IP with the other server as its primary server
        status.addIP(ips[15], otherServer, hostServer, otherServer);
        // ips[15] lies outside the ten IPs used by groups 0 to 4, so ips must hold at least 16
        // entries.
        addIP(ips[15], otherServer, hostServer, true);
        checkStatus();

    }

    /**
     * Rewrites the expected server states and IP landings from the two plugged flags. With both
     * flags false it leaves status untouched.
     */
    void updateExpectedStatus() throws UnknownHostException {

        // account for the following states : bothPlugged, hostPlugged, otherPlugged, or none!

        String ip_C = hostServer;
        // These initial values are overwritten on every path that reads them. Only ip_C's default
        // matters, and only if neither single-server branch runs.
        String ip_B = hostServer;
        String ip_A = hostServer;

        if (!hostServerPlugged && !otherServerPlugged) {
            // both servers unplugged, nothing to update
            return;
        }

        if (hostServerPlugged && otherServerPlugged) {
            // both servers plugged
            status.updateServer(hostServer,"UP");
            status.updateServer(otherServer,"UP");
            // update each IP, 2 IPs per loop
            for (int i=0; i<numIPs; i++) {

                // The default branch covers group 0: each IP stays on its own primary server.
                switch(i) {
                case 1: // LoadBalanced Port
                    ip_A = hostServer;
                    ip_B = otherServer;
                    break;
                case 2: // Host only Port
                    ip_A = hostServer;
                    ip_B = hostServer;
                    break;
                case 3: // OtherServer only Port
                    ip_A = otherServer;
                    ip_B = otherServer;
                    break;
                case 4: // Non-listening Port
                    ip_A = hostServer; // any IP should do
                    ip_B = otherServer; // any IP should do
                    break;
                default: // also case 0 : Default IP group
                    ip_A = hostServer; 
                    ip_B = otherServer;
                    break;
                }

                status.updateIP(ips[2*i], hostServer, otherServer, ip_A);
                status.updateIP(ips[2*i+1], otherServer, hostServer, ip_B);
            }
            // Done with the case where both are plugged
            return;
        }

        if (hostServerPlugged && !otherServerPlugged) {
            // only the host server is plugged
            ip_C = hostServer;
            status.updateServer(hostServer,"UP");
            status.updateServer(otherServer,"DOWN");            
        }

        if (!hostServerPlugged && otherServerPlugged) {
            // only the other server is plugged
            ip_C = otherServer;
            status.updateServer(hostServer,"DOWN");
            status.updateServer(otherServer,"UP");
        }


        // if only one server is up, all IPs land on the ONLINE Server
        for (int i=0; i<numIPs; i++) {
            // When only one server is up, all ten IPs land on it, regardless of port group.
            status.updateIP(ips[2*i], hostServer, otherServer, ip_C);
            status.updateIP(ips[2*i+1], otherServer, hostServer, ip_C);
        }

    }

}
