/*
 * Runs test group 6, which adds services to a cluster and checks the outcome, as a scripted
 * sequence on top of ParameterizedTestScript. Each case first records the expected state in the
 * inherited status model (status.addServer, addIP, addService, addServiceServer and matching
 * deletes), then makes the real cluster call through the inherited addServer, addIP, addService or
 * delIP helper, then calls checkStatus to compare the two. The model and the cluster must be
 * changed in step, because checkStatus compares whatever both hold at that moment. Cases within a
 * group reuse the previous case's state, so they must run in the order written.
 */
package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

/**
 * Holds no state of its own: server names, IPs, ports and the status model all come from the base
 * class, and script is the only behaviour added.
 */
public class ScriptAddService extends ParameterizedTestScript {

    /**
     * id is passed straight to the base class, which prints it in the test's verdict line.
     */
    ScriptAddService(Cluster newCluster, Test test,
            int id) {
        // All three arguments go unchanged to the base constructor.
        super(newCluster, test, id);
    }

    /**
     * Requires upServers and downServers to have at least two entries and ips at least six,
     * because only index 1 and indexes 1 to 5 are read; a shorter array ends the run with
     * ArrayIndexOutOfBoundsException before any case prints.
     */
    void script() throws UnknownHostException {
        // set up some variables so that we can parameterize the test and
        // make it somewhat easier to read the test script.
        String upServer = upServers[1]; // server that will be up
        String downServer = downServers[1]; // server that will be down
        // Five distinct IPs let a group drop one IP and add the next without reusing an address
        // inside the same group; ip1 to ip4 cycle through cases x.1 to x.4, and ip5 is only used
        // near the end of group 6.7.
        String ip1 = ips[1];
        String ip2 = ips[2];
        String ip3 = ips[3];
        String ip4 = ips[4];
        String ip5 = ips[5];

        System.out.println("Test 6: Adding Services to the Cluster:");
        System.out.println("======================================");

        System.out.println("* NOTE: For EACH Group of testcases, this test adds one server at");
        System.out.println("*  start and deletes it at end, instead of doing clearCluster each test case.\n");

        // The services added will use the "hostServer" and the
        // server added at the start of each group.

        System.out.println("CASE 6.1.1: Adding Service w/ hostServer Prim. and UP, backup UP,");
        System.out.println("            service avail. on both servers");
        System.out.println("-------------------------------------------");

        // Each numbered group starts from an empty model and cluster, then adds its one extra
        // server; later cases in the group only swap IPs and services, as the NOTE printed above
        // says.
        cleanStatusAndCluster();

        // Steps between startTestSetup and endTestSetup are setup for the case; the addService
        // call after endTestSetup is the step the case actually tests.
        startTestSetup();
        status.addServer(upServer, "UP");
        addServer(upServer, true);
        // The fourth argument of status.addIP names the server expected to hold the IP; in every
        // case in this method it is one of the first two arguments that was added as UP.
        status.addIP(ip1, hostServer, upServer, hostServer);
        addIP(ip1, hostServer, upServer, true);
        endTestSetup();

        // The expected service gets one addServiceServer entry per cluster member, with the
        // per-server availability the case expects; here both are UP because sharedPort is the
        // port used where the service is on both servers.
        status.addService(ip1, sharedPort, "http");
        status.addServiceServer(ip1, sharedPort, hostServer, "UP");
        status.addServiceServer(ip1, sharedPort, upServer, "UP");
        // The last argument of addService is true in every case that also records the service in
        // the model, and false in the 6.7 and 6.8 cases where nothing is recorded.
        addService(ip1, sharedPort, "http", true);

        checkStatus();

        System.out.println("CASE 6.1.2: Adding Service w/ hostServer Prim. and UP, backup UP,");
        System.out.println("            service avail. on Primary only");
        System.out.println("-------------------------------------------");
        startTestSetup();

        // Only delIP is called on the cluster, but the model drops the service before the IP so
        // checkStatus does not go on expecting the old service on a removed address.
        status.delService(ip1, sharedPort);
        status.delIP(ip1);
        delIP(ip1, true);

        status.addIP(ip2, hostServer, upServer, hostServer);
        addIP(ip2, hostServer, upServer, true);
        endTestSetup();

        status.addService(ip2, hostServerOnlyPort, "http");
        status.addServiceServer(ip2, hostServerOnlyPort, hostServer, "UP");
        // With the backup UP but the service on hostServerOnlyPort, the backup's entry for that
        // service is expected DOWN while the primary's is UP.
        status.addServiceServer(ip2, hostServerOnlyPort, upServer, "DOWN");
        addService(ip2, hostServerOnlyPort, "http", true);

        checkStatus();

        System.out.println("CASE 6.1.3: Adding Service w/ hostServer Prim. and UP, backup UP,");
        System.out.println("            service avail. on Backup only");
        System.out.println("-------------------------------------------");
        startTestSetup();

        status.delService(ip2, hostServerOnlyPort);
        status.delIP(ip2);
        delIP(ip2, true);

        status.addIP(ip3, hostServer, upServer, hostServer);
        addIP(ip3, hostServer, upServer, true);
        endTestSetup();

        status.addService(ip3, otherServerOnlyPort, "http");
        status.addServiceServer(ip3, otherServerOnlyPort, hostServer, "DOWN");
        status.addServiceServer(ip3, otherServerOnlyPort, upServer, "UP");
        // Because the service is UP only on the backup, the model moves the IP's holder from
        // hostServer to upServer before the add; checkStatus then expects the IP on upServer while
        // the primary and backup stay as configured.
        status.updateIP(ip3, hostServer, upServer, upServer);
        addService(ip3, otherServerOnlyPort, "http", true);

        checkStatus();

        System.out.println("CASE 6.1.4: Adding Service w/ hostServer Prim. and UP, backup UP,");
        System.out.println("            service avail. Neither server");
        System.out.println("-------------------------------------------");
        startTestSetup();

        status.delService(ip3, otherServerOnlyPort);
        status.delIP(ip3);
        delIP(ip3, true);

        status.addIP(ip4, hostServer, upServer, hostServer);
        addIP(ip4, hostServer, upServer, true);
        endTestSetup();

        // Neither member is expected UP for this port, and the model keeps hostServer as holder,
        // so unlike case 6.1.3 no updateIP is recorded.
        status.addService(ip4, downServerOnlyPort, "smtp");
        status.addServiceServer(ip4, downServerOnlyPort, hostServer, "DOWN");
        status.addServiceServer(ip4, downServerOnlyPort, upServer, "DOWN");
        addService(ip4, downServerOnlyPort, "smtp", true);

        checkStatus();

        System.out.println("CASE 6.2.1: Adding Service w/ hostServer Prim. and UP, backup DOWN,");
        System.out.println("            service avail. on both servers");
        System.out.println("-------------------------------------------");

        // Group 6.2 replaces the UP extra server with one added as DOWN, so the cluster gets a
        // fresh two-member setup instead of three members.
        cleanStatusAndCluster();

        startTestSetup();
        status.addServer(downServer, "DOWN");
        addServer(downServer, true);
        status.addIP(ip1, hostServer, downServer, hostServer);
        addIP(ip1, hostServer, downServer, true);
        endTestSetup();

        status.addService(ip1, sharedPort, "http");
        status.addServiceServer(ip1, sharedPort, hostServer, "UP");
        // In this group and in 6.4, every expected service entry for downServer is UP whatever
        // port is used, unlike the UP server in 6.1 where the other-port cases expect DOWN.
        status.addServiceServer(ip1, sharedPort, downServer, "UP");
        addService(ip1, sharedPort, "http", true);

        checkStatus();

        System.out.println("CASE 6.2.2: Adding Service w/ hostServer Prim. and UP, backup DOWN,");
        System.out.println("            service avail. on Primary only");
        System.out.println("-------------------------------------------");
        startTestSetup();

        status.delService(ip1, sharedPort);
        status.delIP(ip1);
        delIP(ip1, true);

        status.addIP(ip2, hostServer, downServer, hostServer);
        addIP(ip2, hostServer, downServer, true);
        endTestSetup();

        status.addService(ip2, hostServerOnlyPort, "http");
        status.addServiceServer(ip2, hostServerOnlyPort, hostServer, "UP");
        status.addServiceServer(ip2, hostServerOnlyPort, downServer, "UP");
        addService(ip2, hostServerOnlyPort, "http", true);

        checkStatus();

        System.out.println("CASE 6.2.3: Adding Service w/ hostServer Prim. and UP, backup DOWN,");
        System.out.println("            service avail. on Backup only");
        System.out.println("-------------------------------------------");
        startTestSetup();

        status.delService(ip2, hostServerOnlyPort);
        status.delIP(ip2);
        delIP(ip2, true);

        status.addIP(ip3, hostServer, downServer, hostServer);
        addIP(ip3, hostServer, downServer, true);
        endTestSetup();

        status.addService(ip3, downServerOnlyPort, "http");
        status.addServiceServer(ip3, downServerOnlyPort, hostServer, "DOWN");
        // Only hostServer's entry changes between cases 6.2.1 to 6.2.4; with no updateIP here the
        // IP is expected to stay on hostServer even when its own entry is DOWN.
        status.addServiceServer(ip3, downServerOnlyPort, downServer, "UP");
        addService(ip3, downServerOnlyPort, "http", true);

        checkStatus();

        System.out.println("CASE 6.2.4: Adding Service w/ hostServer Prim. and UP, backup DOWN,");
        System.out.println("            service avail. Neither server");
        System.out.println("-------------------------------------------");
        startTestSetup();

        status.delService(ip3, downServerOnlyPort);
        status.delIP(ip3);
        delIP(ip3, true);

        status.addIP(ip4, hostServer, downServer, hostServer);
        addIP(ip4, hostServer, downServer, true);
        endTestSetup();

        status.addService(ip4, otherServerOnlyPort, "smtp");
        status.addServiceServer(ip4, otherServerOnlyPort, hostServer, "DOWN");
        status.addServiceServer(ip4, otherServerOnlyPort, downServer, "UP");
        addService(ip4, otherServerOnlyPort, "smtp", true);

        checkStatus();

        System.out.println("CASE 6.3.1: Adding Service w/ other Server Prim. and UP, backup UP,");
        System.out.println("            service avail. on both servers");
        System.out.println("-------------------------------------------");

        cleanStatusAndCluster();

        startTestSetup();
        status.addServer(upServer, "UP");
        addServer(upServer, true);
        // Group 6.3 swaps roles: upServer is primary and expected holder, and hostServer is
        // backup, so the port chosen for "primary only" is otherServerOnlyPort rather than
        // hostServerOnlyPort.
        status.addIP(ip1, upServer, hostServer, upServer);
        addIP(ip1, upServer, hostServer, true);
        endTestSetup();

        status.addService(ip1, sharedPort, "http");
        status.addServiceServer(ip1, sharedPort, hostServer, "UP");
        status.addServiceServer(ip1, sharedPort, upServer, "UP");
        addService(ip1, sharedPort, "http", true);

        checkStatus();

        System.out.println("CASE 6.3.2: Adding Service w/ other Server Prim. and UP, backup UP,");
        System.out.println("            service avail. on Primary only");
        System.out.println("-------------------------------------------");
        startTestSetup();

        status.delService(ip1, sharedPort);
        status.delIP(ip1);
        delIP(ip1, true);

        status.addIP(ip2, upServer, hostServer, upServer);
        addIP(ip2, upServer, hostServer, true);
        endTestSetup();

        status.addService(ip2, otherServerOnlyPort, "http");
        status.addServiceServer(ip2, otherServerOnlyPort, hostServer, "DOWN");
        status.addServiceServer(ip2, otherServerOnlyPort, upServer, "UP");
        addService(ip2, otherServerOnlyPort, "http", true);

        checkStatus();

        System.out.println("CASE 6.3.3: Adding Service w/ other Server Prim. and UP, backup UP,");
        System.out.println("            service avail. on Backup only");
        System.out.println("-------------------------------------------");
        startTestSetup();

        status.delService(ip2, otherServerOnlyPort);
        status.delIP(ip2);
        delIP(ip2, true);

        status.addIP(ip3, upServer, hostServer, upServer);
        addIP(ip3, upServer, hostServer, true);
        endTestSetup();

        status.addService(ip3, hostServerOnlyPort, "http");
        status.addServiceServer(ip3, hostServerOnlyPort, hostServer, "UP");
        status.addServiceServer(ip3, hostServerOnlyPort, upServer, "DOWN");
        // Mirrors case 6.1.3 with roles swapped: the service is UP only on the backup hostServer,
        // so the expected holder moves from upServer to hostServer.
        status.updateIP(ip3, upServer, hostServer, hostServer);
        addService(ip3, hostServerOnlyPort, "http", true);

        checkStatus();

        System.out.println("CASE 6.3.4: Adding Service w/ other Server Prim. and UP, backup UP,");
        System.out.println("            service avail. Neither server");
        System.out.println("-------------------------------------------");
        startTestSetup();

        status.delService(ip3, hostServerOnlyPort);
        status.delIP(ip3);
        delIP(ip3, true);

        status.addIP(ip4, upServer, hostServer, upServer);
        addIP(ip4, upServer, hostServer, true);
        endTestSetup();

        status.addService(ip4, downServerOnlyPort, "smtp");
        status.addServiceServer(ip4, downServerOnlyPort, hostServer, "DOWN");
        status.addServiceServer(ip4, downServerOnlyPort, upServer, "DOWN");
        addService(ip4, downServerOnlyPort, "smtp", true);

        checkStatus();

        System.out.println("CASE 6.4.1: Adding Service w/ other Server Prim. and DOWN, backup UP,");
        System.out.println("            service avail. on both servers");
        System.out.println("-------------------------------------------");

        cleanStatusAndCluster();

        startTestSetup();
        status.addServer(downServer, "DOWN");
        addServer(downServer, true);
        // The primary here is the DOWN server, so the expected holder is the backup hostServer
        // from the start, as the fourth argument shows.
        status.addIP(ip1, downServer, hostServer, hostServer);
        addIP(ip1, downServer, hostServer, true);
        endTestSetup();

        status.addService(ip1, sharedPort, "http");
        status.addServiceServer(ip1, sharedPort, hostServer, "UP");
        status.addServiceServer(ip1, sharedPort, downServer, "UP");
        addService(ip1, sharedPort, "http", true);

        checkStatus();

        System.out.println("CASE 6.4.2: Adding Service w/ other Server Prim. and DOWN, backup UP,");
        System.out.println("            service avail. on Primary only");
        System.out.println("-------------------------------------------");
        startTestSetup();

        status.delService(ip1, sharedPort);
        status.delIP(ip1);
        delIP(ip1, true);

        status.addIP(ip2, downServer, hostServer, hostServer);
        addIP(ip2, downServer, hostServer, true);
        endTestSetup();

        status.addService(ip2, hostServerOnlyPort, "http");
        status.addServiceServer(ip2, hostServerOnlyPort, hostServer, "UP");
        status.addServiceServer(ip2, hostServerOnlyPort, downServer, "UP");
        addService(ip2, hostServerOnlyPort, "http", true);

        checkStatus();

        System.out.println("CASE 6.4.3: Adding Service w/ other Server Prim.  and DOWN, backup UP,");
        System.out.println("            service avail. on Backup only");
        System.out.println("-------------------------------------------");
        startTestSetup();

        status.delService(ip2, hostServerOnlyPort);
        status.delIP(ip2);
        delIP(ip2, true);

        status.addIP(ip3, downServer, hostServer, hostServer);
        addIP(ip3, downServer, hostServer, true);
        endTestSetup();

        status.addService(ip3, downServerOnlyPort, "http");
        status.addServiceServer(ip3, downServerOnlyPort, hostServer, "DOWN");
        status.addServiceServer(ip3, downServerOnlyPort, downServer, "UP");
        addService(ip3, downServerOnlyPort, "http", true);

        checkStatus();

        System.out.println("CASE 6.4.4: Adding Service w/ other Server Prim.  and DOWN, backup UP,");
        System.out.println("            service avail. Neither server");
        System.out.println("-------------------------------------------");
        startTestSetup();

        status.delService(ip3, downServerOnlyPort);
        status.delIP(ip3);
        delIP(ip3, true);

        status.addIP(ip4, downServer, hostServer, hostServer);
        addIP(ip4, downServer, hostServer, true);
        endTestSetup();

        status.addService(ip4, otherServerOnlyPort, "smtp");
        status.addServiceServer(ip4, otherServerOnlyPort, hostServer, "DOWN");
        status.addServiceServer(ip4, otherServerOnlyPort, downServer, "UP");
        addService(ip4, otherServerOnlyPort, "smtp", true);

        checkStatus();

        System.out.println("CASE 6.5: Adding a Service on the same IP and Port as a pre-existing service");
        System.out.println("-------------------------------------------");

        cleanStatusAndCluster();

        startTestSetup();
        status.addServer(upServer, "UP");
        addServer(upServer, true);
        status.addIP(ip1, hostServer, upServer, hostServer);
        addIP(ip1, hostServer, upServer, true);
        // The first addService sits inside the setup bracket, so only the second add of the same
        // IP, port and protocol is the tested step.
        status.addService(ip1, sharedPort, "http");
        status.addServiceServer(ip1, sharedPort, hostServer, "UP");
        status.addServiceServer(ip1, sharedPort, upServer, "UP");
        addService(ip1, sharedPort, "http", true);
        endTestSetup();

        // The model deletes and re-adds the identical entry, leaving one service with the same two
        // UP members; the expectation is that the second add, passed true, leaves the cluster as
        // it was.
        status.delService(ip1, sharedPort);
        status.addService(ip1, sharedPort, "http");
        status.addServiceServer(ip1, sharedPort, hostServer, "UP");
        status.addServiceServer(ip1, sharedPort, upServer, "UP");
        addService(ip1, sharedPort, "http", true);

        checkStatus();

        System.out.println("CASE 6.6.1: Adding an available Service in a Single-Server Cluster");
        System.out.println("-------------------------------------------");

        cleanStatusAndCluster();

        startTestSetup();
        status.addIP(ip3, hostServer, "", hostServer);
        addIP(ip3, hostServer, "0.0.0.0", true);
        endTestSetup();

        status.addService(ip3, sharedPort, "http");
        status.addServiceServer(ip3, sharedPort, hostServer, "UP");
        // Only hostServer's entry is recorded because the cluster has only that member after
        // cleanStatusAndCluster.
        addService(ip3, sharedPort, "http", true);

        checkStatus();

        System.out.println("CASE 6.6.2: Adding an Unavailable Service in a Single-Server Cluster");
        System.out.println("-------------------------------------------");
        startTestSetup();

        status.delService(ip3, sharedPort);
        status.delIP(ip3);
        delIP(ip3, true);

        status.addIP(ip2, hostServer, "", hostServer);
        addIP(ip2, hostServer, "0.0.0.0", true);
        endTestSetup();

        status.addService(ip2, otherServerOnlyPort, "smtp");
        // The single member is expected DOWN for otherServerOnlyPort, and the IP still stays on
        // hostServer.
        status.addServiceServer(ip2, otherServerOnlyPort, hostServer, "DOWN");
        addService(ip2, otherServerOnlyPort, "smtp", true);

        checkStatus();

        System.out.println("CASE 6.7.1: Adding a Service on IP addr. of one of the servers");
        System.out.println("----------------------------------------------");

        cleanStatusAndCluster();

        startTestSetup();
        status.addServer(upServer, "UP");
        addServer(upServer, true);
        status.addIP(ip1, upServer, hostServer, upServer);
        addIP(ip1, upServer, hostServer, true);
        endTestSetup();

        // The address is a server name from upServers, not one of ips; the add is passed false and
        // the model gets no service entry.
        addService(upServer, sharedPort, "http", false);

        // After each rejected add in 6.7, an IP is added or removed on both sides before
        // checkStatus; for example here the model then holds ip1 and ip2 with no services.
        status.addIP(ip2, hostServer, upServer, hostServer);
        addIP(ip2, hostServer, upServer, true);

        checkStatus();

        System.out.println("CASE 6.7.2: adding a Service on an existing site IP on another cluster");
        System.out.println("----------------------------------------------");
        // busySiteIP and sharedPort are used with false, and ip3 is added afterwards, so the model
        // expects ip1, ip2 and ip3 with no services.
        addService(busySiteIP, sharedPort, "http", false);

        status.addIP(ip3, hostServer, upServer, hostServer);
        addIP(ip3, hostServer, upServer, true);

        checkStatus();

        System.out.println("CASE 6.7.3: Adding a Service on an unconfigured IP on the subnet");
        System.out.println("----------------------------------------------");

        // ip3 is removed first so that the next add targets an address that the cluster held a
        // moment ago but no longer has.
        startTestSetup();
        status.delIP(ip3);
        delIP(ip3, true);
        endTestSetup();

        // The model now holds ip1, ip2 and ip4 after this case, since ip3 was deleted in setup and
        // ip4 is added after the rejected call.
        addService(ip3, sharedPort, "http", false);

        status.addIP(ip4, hostServer, upServer, hostServer);
        addIP(ip4, hostServer, upServer, true);

        checkStatus();

        System.out.println("CASE 6.7.4: adding a Service on an IP outside the subnet");
        System.out.println("----------------------------------------------");
        addService(outsideIP, sharedPort, "http", false);

        // Removing ip2 here and re-adding it in case 6.7.5 keeps changing the IP set between
        // rejected adds; after this case the model holds ip1 and ip4.
        status.delIP(ip2);
        delIP(ip2, true);

        checkStatus();

        System.out.println("CASE 6.7.5: adding a Service on a non-exiistent IP");
        System.out.println("----------------------------------------------");
        addService(badIP, sharedPort, "http", false);

        status.addIP(ip2, hostServer, upServer, hostServer);
        addIP(ip2, hostServer, upServer, true);

        checkStatus();

        System.out.println("CASE 6.7.6: adding a Service on a IP of 0.0.0.0");
        System.out.println("----------------------------------------------");
        addService("0.0.0.0", sharedPort, "http", false);

        status.delIP(ip2);
        delIP(ip2, true);

        checkStatus();

        System.out.println("CASE 6.7.7: adding a Service on a NULL IP");
        System.out.println("----------------------------------------------");
        // An empty string as the service IP is passed false; the model then gains ip5 and a full
        // two-member service on it in this same case.
        addService("", sharedPort, "http", false);

        status.addIP(ip5, hostServer, upServer, hostServer);
        addIP(ip5, hostServer, upServer, true);

        status.addService(ip5, sharedPort, "http");
        status.addServiceServer(ip5, sharedPort, hostServer, "UP");
        status.addServiceServer(ip5, sharedPort, upServer, "UP");
        // This add is passed true and recorded in the model, so case 6.8 starts with a service
        // already on ip5 and sharedPort.
        addService(ip5, sharedPort, "http", true);

        checkStatus();


        System.out.println("CASE 6.8: adding a Service with a NULL Protocol");
        System.out.println("----------------------------------------------");
        // Same IP and port as the service from case 6.7.7 but with an empty protocol, passed
        // false; unlike case 6.5, the model is not touched, so the existing "http" entry is still
        // expected.
        addService(ip5, sharedPort, "", false);

        status.addIP(ip2, hostServer, upServer, hostServer);
        addIP(ip2, hostServer, upServer, true);

        // The final check expects ip1, ip4, ip5 and ip2, with the one service on ip5 and
        // sharedPort.
        checkStatus();
    }
}
