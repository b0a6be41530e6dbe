/*
 * Tests deleting services from a cluster by first building a configuration and then deleting from
 * it. Each change is made twice: once in the expected-state model `status`, then on the cluster
 * through a helper whose last argument says whether the call should succeed. `checkStatus` then
 * runs against the model. Cases 7.1 rebuild from a clean cluster and expect each deletion to
 * succeed. Cases 7.2 and 7.3 reuse one shared setup and expect deletions on wrong IPs or ports to
 * fail.
 */
package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

/**
 * Uses inherited `upServers[1]`, `downServers[1]` and `ips[1]` to `ips[4]`, so the server arrays
 * need at least 2 entries and `ips` at least 5.
 */
public class ScriptDelService extends ParameterizedTestScript {
  ScriptDelService(Cluster cluster, Test test, int id) {
    super(cluster, test, id);
  }

  void script() throws UnknownHostException {
    String upServer = upServers[1];
    String downServer = downServers[1];
    String ip1 = ips[1];
    String ip2 = ips[2];
    String ip3 = ips[3];
    String ip4 = ips[4];

    System.out.println("Test 7: Deleting Services in the Cluster:");
    System.out.println("========================================");
    System.out.println("* NOTE: For this testscript, we adds one server at beginning");
    System.out.println("*  and delete it at the end, instead of doing clearCluster each test case.\n");

    System.out.println("CASE 7.1.1: Deleting Service that available on both servers");
    System.out.println("-------------------------------------------");
    // Every 7.1 case starts with `cleanStatusAndCluster`, so servers, IPs and services from an
    // earlier case don't carry into the next.
    cleanStatusAndCluster();
    startTestSetup();
    status.addServer(upServer, "UP");
    addServer(upServer, true);

    // Reset the IPs
    status.addIP(ip1, hostServer, upServer, hostServer);
    addIP(ip1, hostServer, upServer, true);

    // Set the services for ip1
    status.addService(ip1, sharedPort, "http");
    status.addServiceServer(ip1, sharedPort, hostServer, "UP");
    status.addServiceServer(ip1, sharedPort, upServer, "UP");
    addService(ip1, sharedPort, "http", true);
    endTestSetup();

    // Delete the Service for ip1
    status.delService(ip1, sharedPort);
    // The model entry is removed just before the cluster deletion, so `checkStatus` expects the
    // service gone from both `hostServer` and `upServer`.
    delService(ip1, sharedPort, true);
    checkStatus();
    
    System.out.println("CASE 7.1.2: Deleting Service that available on Backup (DOWN) server Only");
    System.out.println("-------------------------------------------");
    cleanStatusAndCluster();
    startTestSetup();
    status.addServer(downServer, "DOWN");
    addServer(downServer, true);

    // Reset the IPs
    status.addIP(ip4, hostServer, downServer, hostServer);
    addIP(ip4, hostServer, downServer, true);

    // Set the services for ip4
    status.addService(ip4, downServerOnlyPort, "smtp");
    // Here `hostServer` is DOWN for the port and the backup `downServer` is UP, the reverse of
    // case 7.1.1.
    status.addServiceServer(ip4, downServerOnlyPort, hostServer, "DOWN");
    status.addServiceServer(ip4, downServerOnlyPort, downServer, "UP");
    addService(ip4, downServerOnlyPort, "smtp", true);
    endTestSetup();

    // Delete the service for ip4
    status.delService(ip4, downServerOnlyPort);
    delService(ip4, downServerOnlyPort, true);
    checkStatus();
    
    System.out.println("CASE 7.1.3: Deleting Service in a Single-server Cluster");
    System.out.println("-------------------------------------------");
    cleanStatusAndCluster();
    startTestSetup();
    // Reset the IPs
    status.addIP(ip1, hostServer, "", hostServer); // removes 2nd server
    addIP(ip1, hostServer, "0.0.0.0", true);

    // Set the services for ip1
    status.addService(ip1, hostServerOnlyPort, "http");
    status.addServiceServer(ip1, hostServerOnlyPort, hostServer, "UP");
    addService(ip1, hostServerOnlyPort, "http", true);
    endTestSetup();

    // Delete the Service for ip1
    status.delService(ip1, hostServerOnlyPort);
    delService(ip1, hostServerOnlyPort, true);
    checkStatus();
    
    System.out.println("CASE 7.2.1: deleting a Service on an existing site IP on another cluster");
    System.out.println("----------------------------------------------");
    cleanStatusAndCluster();
    startTestSetup();
    status.addServer(upServer, "UP");
    addServer(upServer, true);
    endTestSetup();

    // Delete the same port as ip1
    delService(busySiteIP, sharedPort, false);
    checkStatus();
    
    System.out.println("CASE 7.2.2: deleting a Service on an unconfigured IP on the subnet");
    System.out.println("----------------------------------------------");
    // Delete the same port as ip1
    delService(ip3, sharedPort, false);
    checkStatus();
    
    System.out.println("CASE 7.2.3: deleting a Service on an IP outside the subnet");
    System.out.println("----------------------------------------------");
    delService(outsideIP, sharedPort, false);
    checkStatus();
    
    System.out.println("CASE 7.2.4: deleting a Service on a non-exiistent IP");
    System.out.println("----------------------------------------------");
    delService(badIP, sharedPort, false);

    System.out.println("CASE 7.2.5: deleting a Service on a IP of 0.0.0.0");
    System.out.println("----------------------------------------------");
    delService("0.0.0.0", sharedPort, false);
    checkStatus();
    
    System.out.println("CASE 7.2.6: deleting a Service on a NULL IP");
    System.out.println("----------------------------------------------");
    delService("", sharedPort, false);
    
    // Reset the IPs
    status.addIP(ip1, hostServer, upServer, hostServer);
    addIP(ip1, hostServer, upServer, true);

    // Set the services for ip1
    status.addService(ip1, sharedPort, "http");
    status.addServiceServer(ip1, sharedPort, hostServer, "UP");
    status.addServiceServer(ip1, sharedPort, upServer, "UP");
    addService(ip1, sharedPort, "http", true);
    checkStatus();
    
    System.out.println("CASE 7.3.1: deleting a Service with wrong Port #, one that's on another IP");
    System.out.println("----------------------------------------------");
    // `startTestSetup` is called without `cleanStatusAndCluster`. Everything added below is
    // layered on the existing `ip1` setup.
    startTestSetup();
        
    // hostserver only port on ip2
    status.addIP(ip2, hostServer, upServer, hostServer);
    addIP(ip2, hostServer, upServer, true);
    
    // hostserver only port
    status.addService(ip2, hostServerOnlyPort, "http");
    status.addServiceServer(ip2, hostServerOnlyPort, hostServer, "UP");
    // `upServer` is recorded as DOWN for this port, which makes it a host-only service on `ip2`.
    status.addServiceServer(ip2, hostServerOnlyPort, upServer, "DOWN");
    addService(ip2, hostServerOnlyPort, "http", true);
    
    // shared port on ip3
    status.addIP(ip3, hostServer, upServer, hostServer);
    addIP(ip3, hostServer, upServer, true);

    status.addService(ip3, sharedPort, "http");
    status.addServiceServer(ip3, sharedPort, hostServer, "UP");
    status.addServiceServer(ip3, sharedPort, upServer, "UP");
    addService(ip3, sharedPort, "http", true);
    
    // hostserver only port on ip4
    status.addIP(ip4, hostServer, upServer, hostServer);
    addIP(ip4, hostServer, upServer, true);
    
    // host server only port
    status.addService(ip4, hostServerOnlyPort, "http");
    status.addServiceServer(ip4, hostServerOnlyPort, hostServer, "UP");
    status.addServiceServer(ip4, hostServerOnlyPort, upServer, "DOWN");
    addService(ip4, hostServerOnlyPort, "http", true);
    endTestSetup();

    // Delete the shared port, which is configured on ip3 but not on ip2
    delService(ip2, sharedPort, false);
    checkStatus();
    
    System.out.println("CASE 7.3.2: deleting a Service with an unconfigured Port #");
    System.out.println("----------------------------------------------");
    // `ip3` was given only `sharedPort`, and `downServerOnlyPort` is set up on no IP in this case,
    // so the deletion should be rejected and the model stays as built.
    delService(ip3, downServerOnlyPort, false);
    checkStatus();
  }

}
