package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

/**
 * Unplugs upServer at the hub repeatedly, with a longer outage on each loop, and checks that IPs
 * move to hostServer and then return.
 */
public class ScriptFailOver extends FailOverTestScript {
  ScriptFailOver(Cluster cluster, Test test, int id) {
    super(cluster, test, id);
  }

  void script() throws UnknownHostException {
    String upServer = this.upServers[1];
    // These first values never reach the cluster. Iteration 0 adds no service, and every later
    // iteration reassigns all three before using them.
    String hostInit = "UnKnown";
    String otherInit = "UnKnown";
    int port = 99999;

    System.out.println("Fail Over Test 1: Plug/Unplug a server w/ varying delay in between");
    System.out.println("==============================================");

    // Reset the cluster
    this.cleanStatusAndCluster();
    this.startTestSetup();
    // Both hub ports must be enabled and both hosts pingable before upServer joins. Otherwise
    // addServer would run against an unreachable host.
    setHubPortEnabled(NetworkUtils.getHubPortByIP(this.hostServer), true);
    waitPingable(this.hostServer);
    int serv1Port = NetworkUtils.getHubPortByIP(upServer);
    setHubPortEnabled(serv1Port, true);
    waitPingable(upServer);

    this.status.addServer(upServer, "UP");
    this.addServer(upServer, true);
    this.endTestSetup();

    // Initial IP configuration
    System.out.println("Begin test now");
    System.out.println("--------------");

    // Iteration i configures the pair ips[2*i] (primary hostServer) and ips[2*i+1] (primary
    // upServer). Five iterations use ips[0] to ips[9].
    for (int i = 0; i < 5; i++ ) {
      String host;
      String other;

      // Port, service states and expected IP holders for this pair of IPs
      switch ( i ) {
        case 1: port = sharedPort;
               hostInit = "UP";
               otherInit = "UP";
               host = hostServer;
               other = upServer;
               break;
        case 2: port = hostServerOnlyPort;
               hostInit = "UP";
               otherInit = "DOWN";
               host = hostServer;
               other = hostServer;
               break;
        case 3: port = otherServerOnlyPort;
               hostInit = "DOWN";
               otherInit = "UP";
               host = upServer;
               other = upServer;
               break;
        case 4: port = noServerPort;
               hostInit = "DOWN";
               otherInit = "DOWN";
               host = hostServer;
               other = upServer;
               break;
        default:
              host = hostServer;
              other = upServer;
              break;
      }

      if (i > 0) {
        // Only port that's set to the second backup server is on the first.  That is
        // is on ip[2*i] on serv0, and vice versa
        status.addIP(ips[2*i], hostServer, upServer, hostServer);
        addIP(ips[2*i], hostServer, upServer, true);

        status.addIP(ips[2*i+1], upServer,  hostServer, upServer);
        addIP(ips[2*i+1], upServer, hostServer, true);

        // Add the port to the host server, on the first IP
        status.addService(ips[2*i], port, "httpd");
        status.addServiceServer(ips[2*i], port, hostServer, hostInit);
        status.addServiceServer(ips[2*i], port, upServer, otherInit);

        // Set the IP to it's initial config for the host server
        status.updateIP(ips[2*i], hostServer, upServer, host);
        addService (ips[2*i], port, "httpd",  true);
        
        // Add the port to the first server, on the second IP
        status.addService(ips[2*i+1], port, "httpd");
        status.addServiceServer(ips[2*i+1], port, hostServer, hostInit);
        status.addServiceServer(ips[2*i+1], port, upServer, otherInit);
        
        // Set the IP to it's initial config for the host server
        status.updateIP(ips[2*i+1], upServer, hostServer, other);
        addService (ips[2*i+1], port, "httpd",  true);
      } else {
          // Only port that's set to the second backup server is on the first.  That is 
          // is on ip[2*i] on serv0, and vice versa
          status.addIP(ips[2*i], hostServer, upServer, host);
          addIP(ips[2*i], hostServer, upServer, true);

          status.addIP(ips[2*i+1], upServer,  hostServer, other);
          addIP(ips[2*i+1], upServer, hostServer, true);
      }
    }

    // Test cases
    for(int i = 0; i < 5; i++) {
      // Make sure everything is in sync
      System.out.println("Initial configuration, all servers are connected in loop " + i);
      System.out.println("------------------------------------------------");

      checkStatus();

      // Unplug the second server from the network.  This will bring down his
      // virtual interface that he does not own.
      System.out.println("Disconnecting " + upServer + " from the network.");

      // Outage length doubles each loop: 2^i - 1 gives 0, 1, 3, 7 and 15 minutes for i = 0 to 4.
      int numMinutes = (int)Math.pow(2.0, i)-1;
      System.out.println("Would wait " + numMinutes + " minutes before reconnection.");

      System.out.println("--------------------------------------------");
      setHubPortEnabled(serv1Port, (false)); 
      waitNotPingable(upServer);
      status.updateServer(upServer, "DOWN");

      // Set all of the IPs to their new configuration
      for (int j = 0; j < 5; j++) {
        status.updateIP(ips[2*j], hostServer, upServer, hostServer);
        status.updateIP(ips[2*j+1], upServer, hostServer, hostServer);
      }

      // Gives failover time to settle before the check.
      trySleeping(20*1000, "after unplugging serv1");

      checkStatus();
      
      // Sleep for numMinutes minutes
      trySleeping(numMinutes*60*1000, "before reconnecting serv1");

      // Reconnect the second server to the network.
      System.out.println("Reconnecting " + upServer + " to the network");
      System.out.println("-----------------------------------------");
      setHubPortEnabled(serv1Port, (true));
      waitPingable(upServer);
      status.updateServer(upServer, "UP");

      // Restoring the IP Configuration
      for (int j = 0; j < 5; j++) {
        String hostNew;
        String otherNew;
        // The expected holders match the first loop's switch. Case 0 lands on the same servers as
        // the default branch.
        switch (j) {
          case 0: hostNew = hostServer;
                 otherNew = upServer;
                 break;
          case 1: hostNew = hostServer;
                 otherNew = upServer;
                 break;
          case 2: hostNew = hostServer;
                 otherNew = hostServer;
                 break;
          case 3: hostNew = upServer;
                 otherNew = upServer;
                 break;
          case 4: hostNew = hostServer;
                 otherNew = upServer;
                 break;
          default: hostNew = hostServer;
                 otherNew = upServer;
                 break;
        }
        
        status.updateIP(ips[2*j], hostServer, upServer, hostNew);
        status.updateIP(ips[2*j+1], upServer, hostServer, otherNew);
      }
      
      trySleeping(30*1000, "after reconnecting serv1");

      checkStatus();
    }
  }
}
