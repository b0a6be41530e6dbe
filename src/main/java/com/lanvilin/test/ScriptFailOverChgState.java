package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

/**
 * Changes cluster configuration while upServer is unplugged, then checks that the changes reach
 * upServer once it is plugged back in.
 */
public class ScriptFailOverChgState extends FailOverTestScript {
  ScriptFailOverChgState(Cluster cluster, Test test, int id) {
    super(cluster, test, id);
  }

  void script() throws UnknownHostException {
    String upServer = upServers[1];
    String downServer = downServers[1];
    String ip1 = ips[1];
    String ip2 = ips[2];
    String ip3 = ips[3];

    System.out.println("Fail Over Test 2: Change of State before Reconnecting a Server to the NTK");
    System.out.println("=========================================================================");

    NetworkUtils.getHubPortByIP(hostServer);

    // This hub port is toggled by every unplug and plug below.
    int serv1Port = NetworkUtils.getHubPortByIP(upServer);

    // Case 2.1.1: Add a service and Reconnect (minimum change)
    System.out.println("CASE 2.1.1: Add a service and Reconnect (minimum change)");
    System.out.println("-----------------------------------------------");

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

    // Set the services for ip1
    status.addService(ip1, hostServerOnlyPort, "http");
    status.addServiceServer(ip1, hostServerOnlyPort, hostServer, "UP");
    status.addServiceServer(ip1, hostServerOnlyPort, upServer, "DOWN");
    addService(ip1, hostServerOnlyPort, "http", true);

    // Add the second IP
    status.addIP(ip2, hostServer, upServer, hostServer);
    addIP(ip2, hostServer, upServer, true);
    endTestSetup();

    // Unplug the other server from the network (serv1)
    unplugFromNtk(upServer, serv1Port, 1);
    status.updateServer(upServer, "DOWN");

    // Add a service on the no-server port of ip1
    status.addService(ip1, noServerPort, "http");
    status.addServiceServer(ip1, noServerPort, hostServer, "DOWN");
    status.addServiceServer(ip1, noServerPort, upServer, "UP");
    addService(ip1, noServerPort, "http", true);

    // Reconnect the server to the network
    plugToNtk(upServer, serv1Port, 1);
    status.updateServer(upServer, "UP");
    status.updateServiceServer(ip1, noServerPort, upServer, "DOWN");  // Back to original state
    checkStatus();
    
    // The servers are swapped on the spare and checked, then swapped back before more
    // configuration is added.
    disconnectFromSpare(hostServer, 2);
    connectToSpare(upServer, 2);
    checkStatus(); 
    
    disconnectFromSpare(upServer, 2);
    connectToSpare(hostServer, 2);
  
    // Add an IP for this host
    status.addIP(ip3, upServer, hostServer, upServer);
    addIP(ip3, upServer, hostServer, true);

    checkStatus(); //test end

    // Case 2.1.2: Change IP and Service and Reconnect (combo case)
    System.out.println("CASE 2.1.2: Add/Delete some IPs/Services (combo case) and Reconnect");
    System.out.println("-----------------------------------------------");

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

    // Set the services for ip1
    status.addService(ip1, hostServerOnlyPort, "http");
    status.addServiceServer(ip1, hostServerOnlyPort, hostServer, "UP");
    status.addServiceServer(ip1, hostServerOnlyPort, upServer, "DOWN");
    addService(ip1, hostServerOnlyPort, "http", true);

    // Add the second IP
    status.addIP(ip2, upServer, hostServer, upServer);
    addIP(ip2, upServer, hostServer, true);

    // Add services for ip2
    status.addService(ip2, sharedPort, "http");
    status.addServiceServer(ip2, sharedPort, hostServer, "UP");
    status.addServiceServer(ip2, sharedPort, upServer, "UP");
    addService(ip2, sharedPort, "http", true);

    // Set the services for ip2
    status.addService(ip2, otherServerOnlyPort, "http");
    status.addServiceServer(ip2, otherServerOnlyPort, hostServer, "DOWN");
    status.addServiceServer(ip2, otherServerOnlyPort, upServer, "UP");
    addService(ip2, otherServerOnlyPort, "http", true);
    endTestSetup();

    // Unplug the other server from the network (serv1)
    unplugFromNtk(upServer, serv1Port, 1);

    status.updateServer(upServer, "DOWN");
    // ip2's primary is upServer, so hostServer holds it during the outage.
    status.updateIP(ip2, upServer, hostServer, hostServer);

    // Add a third IP with a service on the no-server port
    status.addIP(ip3, upServer, hostServer, hostServer);
    addIP(ip3, upServer, hostServer, true);

    status.addService(ip3, noServerPort, "http");
    status.addServiceServer(ip3, noServerPort, hostServer, "DOWN");
    status.addServiceServer(ip3, noServerPort, upServer, "UP");
    addService(ip3, noServerPort, "http", true);

    // Remove the HostServerOnly Port from this server.
    status.delService(ip1, hostServerOnlyPort);
    delService(ip1, hostServerOnlyPort, true);

    // Make serv1 the primary of ip1; the host server holds it while serv1 is away
    status.updateIP(ip1, upServer, hostServer, hostServer);
    updateIP(ip1, upServer, hostServer, true);

    // Remove ip2 from the cluster
    status.delIP(ip2);
    status.delService(ip2, sharedPort);
    status.delService(ip2, otherServerOnlyPort);
    delIP(ip2, true);

    checkStatus();

    // Reconnect the server to the network
    plugToNtk(upServer, serv1Port, 1);
    status.updateServer(upServer, "UP");

    // Restore the IP configuration
    status.updateIP(ip1, upServer, hostServer, upServer);
    status.updateIP(ip3, upServer, hostServer, upServer);
    status.updateServiceServer(ip3, noServerPort, upServer, "DOWN");
    checkStatus();
    
    disconnectFromSpare(hostServer, 2);
    connectToSpare(upServer, 2);
    checkStatus(); 
   
    disconnectFromSpare(upServer, 2);
    connectToSpare(hostServer, 2);
    status.addIP(ip2, upServer, hostServer, upServer);
    addIP(ip2, upServer, hostServer, true);
    checkStatus(); //test end

    // Case 2.2: Disconnect a server, replace it w/ another in server
    System.out.println("CASE 2.2: Disconnect a server, replace it w/ another in server, Reconnect");
    System.out.println("-----------------------------------------------");

    cleanStatusAndCluster();
    startTestSetup();
    status.addServer(upServer, "UP");
    addServer(upServer, true);

    // Reset the IPs
    status.addIP(ip1, upServer, hostServer, upServer);
    addIP(ip1, upServer, hostServer, true);

    // Set the services for ip1
    status.addService(ip1, sharedPort, "http");
    status.addServiceServer(ip1, sharedPort, hostServer, "UP");
    status.addServiceServer(ip1, sharedPort, upServer, "UP");
    addService(ip1, sharedPort, "http", true);

    // Set the services for ip1
    status.addService(ip1, otherServerOnlyPort, "http");
    status.addServiceServer(ip1, otherServerOnlyPort, hostServer, "DOWN");
    status.addServiceServer(ip1, otherServerOnlyPort, upServer, "UP");
    addService(ip1, otherServerOnlyPort, "http", true);

    // Add the second IP
    status.addIP(ip2, hostServer, upServer, hostServer);
    addIP(ip2, hostServer, upServer, true);
    endTestSetup();

    // Unplug the other server from the network (serv1)
    unplugFromNtk(upServer, serv1Port, 1);
    status.updateServer(upServer, "DOWN");
    status.updateIP(ip1, upServer, hostServer, hostServer);

    // Instead of restoring just this server, do something else
    status.delServer(upServer);  // Server getting deleted..
    status.updateIP(ip1, hostServer, "", hostServer);
    status.updateIP(ip2, hostServer, "", hostServer);
    delServer(upServer, true);
 
    // downServer replaces upServer as backup. The server is recorded DOWN while its service
    // entries are UP.
    status.addServer(downServer, "DOWN");
    status.updateIP(ip1, hostServer, downServer, hostServer);
    status.updateIP(ip2, hostServer, downServer, hostServer);
    status.addServiceServer(ip1, sharedPort, downServer, "UP");
    status.addServiceServer(ip1, otherServerOnlyPort, downServer, "UP");
    addServer(downServer, true);

    checkStatus();

    // Reconnect the server to the network
    plugToNtk(upServer, serv1Port, 20);
    checkStatus();

    disconnectFromSpare(hostServer, 2);
    connectToSpare(upServer, 20);  // ensures all is done before checking

    // While connected to the spare, only the reconnected server is expected,
    // so check against a separate status object
    FinalStatus savedStatus = status;
    status = new FinalStatus();
    status.addServer(upServer, "UP");
    checkStatus();
    
    disconnectFromSpare(upServer, 2);  
    // The saved status is restored before hostServer returns, so later checks use the full cluster
    // state again.
    status = savedStatus;
    connectToSpare(hostServer, 2);

    status.delIP(ip1);
    status.delService(ip1, sharedPort);
    status.delService(ip1, otherServerOnlyPort);
    delIP(ip1, true);
    checkStatus();
  }
}
