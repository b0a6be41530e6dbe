/*
 * Runs a fixed sequence of update-IP cases against a cluster and prints a banner before each one.
 * Every case follows the same order: cleanStatusAndCluster, a startTestSetup/endTestSetup bracket
 * holding the setup calls, the update under test, one follow-up change, then checkStatus. Each
 * cluster call passed true is preceded by a status call that records the same change in the
 * expected state. Cases 4.1 to 4.3 swap primary and backup while services sit on both servers or
 * on one, and while the new or the old primary is DOWN. Cases 4.4 to 4.6 pass an invalid IP,
 * primary or backup with false and no matching status change, and 4.7 covers a cluster with no
 * second server.
 */
package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

/**
 * <p>ScriptUpdateIP: a test script for updating an IPs to a Cluster.</p>
 * 
 */
public class ScriptUpdateIP extends ParameterizedTestScript {

   /**
    * Constructor: Call base-class.
    */
   ScriptUpdateIP(Cluster cluster, Test test, int id) {
      // Package-private, so only code in com.lanvilin.test can create this script.
      super (cluster, test, id);
   }
   
   /* -------------------------------------------------------------------Methods
    * script : the driver test script for updateIP test case.
    * @throws UnknownHostException 
    */
   void script() throws UnknownHostException {
      // Every case reads the same up, down and busy server from index 1 of the inherited arrays.
      // Nothing in this method catches UnknownHostException, so if one propagates out of any call,
      // the banner and setup of every later case never run.
      String upServer = upServers[1];
      String downServer = downServers[1];
      String busyServer = busyServers[1];
      
      // Four IPs from indices 1 to 4 are rotated through the cases; index 0 of ips is never read
      // here.
      String ip1 = ips[1];
      String ip2 = ips[2];
      String ip3 = ips[3];
      String ip4 = ips[4];
      
      // The banners below only print to standard output; the outcome of each case depends on
      // checkStatus and the true or false passed to each call.
      System.out.println("Test 4: Updating IPs to the Cluster:");
      System.out.println("===================================");
            
      /* Standard update IP */
      System.out.println("CASE 4.1.1: Switching Prim. and Backup, w/ shared Services available on both servers");
      System.out.println("-------------------------------------------");
      // Every case opens with this call and then startTestSetup, and the cases keep reusing ip1 to
      // ip4 on the same ports, so each one depends on this reset to start from the state its own
      // setup builds.
      cleanStatusAndCluster();
      startTestSetup();
         // Each setup step is written as a pair: the status call records the expected change
         // first, then the matching cluster call runs with true.
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         // ip1 starts with hostServer as primary and upServer as backup. The status record also
         // takes a fourth value, hostServer here, which later status.updateIP calls change on
         // their own, apart from the primary.
         status.addIP(ip1, hostServer, upServer, hostServer);
         addIP(ip1, hostServer, upServer, true);
         // The expected record holds the service and its UP state on each of the two servers,
         // which the single addService call on the cluster does not name.
         status.addService(ip1, sharedPort, "http");
         status.addServiceServer(ip1, sharedPort, hostServer, "UP");
         status.addServiceServer(ip1, sharedPort, upServer, "UP");
         addService(ip1, sharedPort, "http", true);
         
         // ip2 gets the same layout as ip1, so the two updates below run on IPs in identical
         // states.
         status.addIP(ip2, hostServer, upServer, hostServer);
         addIP(ip2, hostServer, upServer, true);
         status.addService(ip2, sharedPort, "http");
         status.addServiceServer(ip2, sharedPort, hostServer, "UP");
         status.addServiceServer(ip2, sharedPort, upServer, "UP");
         addService(ip2, sharedPort, "http", true);
      endTestSetup();
      
      // This swap makes upServer primary and hostServer backup, and it moves the fourth value to
      // upServer. Both servers are UP and run the shared port, so the fourth value simply follows
      // the new primary.
      status.updateIP(ip1, upServer, hostServer, upServer);
      updateIP(ip1, upServer, hostServer, true);
      
      status.updateIP(ip2, upServer, hostServer, upServer);
      updateIP(ip2, upServer, hostServer, true);
      
      // Updating expected shared service
      status.updateService(ip1, sharedPort, "http");
      // Only ip1 has its shared service added again after the swap. It is matched by
      // updateService, not addService, because the expected record already holds that service from
      // setup; ip2 keeps the service from setup unchanged.
      addService(ip1, sharedPort, "http", true);
      
      checkStatus();
      
      // Same swap as 4.1.1, but ip3 also carries a port that is UP only on upServer, the server
      // about to become primary.
      System.out.println("CASE 4.1.2: Switching servers, w/ a shared Service available only on NEW Primary");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip3, hostServer, upServer, hostServer);
         addIP(ip3, hostServer, upServer, true); 
         
         status.addService(ip3, sharedPort, "http");
         status.addServiceServer(ip3, sharedPort, hostServer, "UP");
         status.addServiceServer(ip3, sharedPort, upServer, "UP");
         addService(ip3, sharedPort, "http", true);
         
         // The status.updateIP before addService moves ip3's fourth value to upServer while
         // hostServer is still primary, because the port added here is DOWN on hostServer and UP
         // only on upServer.
         status.addService(ip3, otherServerOnlyPort, "http");
         status.addServiceServer(ip3, otherServerOnlyPort, hostServer, "DOWN");
         status.addServiceServer(ip3, otherServerOnlyPort, upServer, "UP");
         status.updateIP(ip3, hostServer, upServer, upServer);
         addService(ip3, otherServerOnlyPort, "http", true);
      endTestSetup();
      
      // After the swap the fourth value stays upServer; the primary now agrees with it.
      status.updateIP(ip3, upServer, hostServer, upServer);
      updateIP(ip3, upServer, hostServer, true);

      // Updating expected shared service
      status.updateService(ip3, sharedPort, "http");
      addService(ip3, sharedPort, "http", true);
      
      checkStatus();
      
      // Mirror of 4.1.2: the port exclusive to one server runs on hostServer, the old primary,
      // instead of the new one.
      System.out.println("CASE 4.1.3: Switching servers, w/ shared Services available only on OLD Primary");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, hostServer, upServer, hostServer);
         addIP(ip1, hostServer, upServer, true);
         
         status.addService(ip1, sharedPort, "http");
         status.addServiceServer(ip1, sharedPort, hostServer, "UP");
         status.addServiceServer(ip1, sharedPort, upServer, "UP");
         addService(ip1, sharedPort, "http", true);
         
         // No status.updateIP accompanies this port, so ip1's fourth value stays hostServer, the
         // only server where the port is UP.
         status.addService(ip1, hostServerOnlyPort, "http");
         status.addServiceServer(ip1, hostServerOnlyPort, hostServer, "UP");
         status.addServiceServer(ip1, hostServerOnlyPort, upServer, "DOWN");
         addService(ip1, hostServerOnlyPort, "http", true);
      endTestSetup();
      
      // The swap to upServer leaves the fourth value at hostServer. Compare 4.1.1, where the same
      // swap passes upServer: the difference follows the port that only hostServer runs.
      status.updateIP(ip1, upServer, hostServer, hostServer);
      updateIP(ip1, upServer, hostServer, true);
      
      // Updating expected shared service
      status.updateService(ip1, sharedPort, "http");
      addService(ip1, sharedPort, "http", true);
      
      checkStatus();
      
      System.out.println("CASE 4.1.4: Switching servers, w/ a service avail. exclusively on each server");
      System.out.println("----------------------------------------------");
      // Both exclusive ports are set up here on one IP, one per server, and the shared port is
      // added only after the update.
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
                  
         status.addIP(ip2, hostServer, upServer, hostServer);
         addIP(ip2, hostServer, upServer, true);        
         
         // The fourth value goes to upServer at the first status.updateIP and back to hostServer
         // at the second. Each time it follows the server of the exclusive port added just after
         // it.
         status.addService(ip2, otherServerOnlyPort, "http");
         status.addServiceServer(ip2, otherServerOnlyPort, hostServer, "DOWN");
         status.addServiceServer(ip2, otherServerOnlyPort, upServer, "UP");
         status.updateIP(ip2, hostServer, upServer, upServer);
         addService(ip2, otherServerOnlyPort, "http", true);
         
         status.addService(ip2, hostServerOnlyPort, "http");
         status.addServiceServer(ip2, hostServerOnlyPort, hostServer, "UP");
         status.addServiceServer(ip2, hostServerOnlyPort, upServer, "DOWN");
         status.updateIP(ip2, hostServer, upServer, hostServer);
         addService(ip2, hostServerOnlyPort, "http", true);
      endTestSetup();
            
      // The update leaves the fourth value at upServer, the new primary, even though hostServer
      // still has a port only it runs.
      status.updateIP(ip2, upServer, hostServer, upServer);
      updateIP(ip2, upServer, hostServer, true);
      
      // Adding expected shared service
      status.addService(ip2, sharedPort, "http");
      // The shared port is new in this case, so the expected record gets addService and both
      // server states rather than updateService.
      status.addServiceServer(ip2, sharedPort, hostServer, "UP");
      status.addServiceServer(ip2, sharedPort, upServer, "UP");
      addService(ip2, sharedPort, "http", true);
      
      checkStatus();
      
      /* Switching, New Primary down */
      System.out.println("CASE 4.2.1: Switching, New Prim. is DOWN, w/ shared Services available on both servers");
      System.out.println("-------------------------------------------");
      // Case group 4.2 uses downServer, recorded as DOWN in status, as the server that becomes
      // primary.
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(downServer, "DOWN");
         addServer(downServer, true);
         
         status.addIP(ip1, hostServer, downServer, hostServer);
         addIP(ip1, hostServer, downServer, true);
         
         status.addService(ip1, sharedPort, "http");
         status.addServiceServer(ip1, sharedPort, hostServer, "UP");
         // The shared port is marked UP on downServer even though the server is recorded DOWN, so
         // the expected record tracks server state and per-service state separately.
         status.addServiceServer(ip1, sharedPort, downServer, "UP");
         addService(ip1, sharedPort, "http", true);
         
      endTestSetup();
      
      // downServer becomes primary, yet the fourth value stays hostServer, the UP server. Compare
      // 4.1.1, where the same swap toward an UP server moved the fourth value to it.
      status.updateIP(ip1, downServer, hostServer, hostServer);
      updateIP(ip1, downServer, hostServer, true);
      
      // After the swap a second port is added and marked UP on both servers, just like the shared
      // port in setup.
      status.addService(ip1, hostServerOnlyPort, "http");
      status.addServiceServer(ip1, hostServerOnlyPort, hostServer, "UP");
      status.addServiceServer(ip1, hostServerOnlyPort, downServer, "UP");
      addService(ip1, hostServerOnlyPort, "http", true);
      checkStatus();
      
      System.out.println("CASE 4.2.2: Switching, New Prim. DOWN, w/ a shared Service available only on NEW Prim.");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(downServer, "DOWN");
         addServer(downServer, true);
         
         status.addIP(ip2, hostServer, downServer, hostServer);
         addIP(ip2, hostServer, downServer, true); 
         
         status.addService(ip2, sharedPort, "http");
         status.addServiceServer(ip2, sharedPort, hostServer, "UP");
         status.addServiceServer(ip2, sharedPort, downServer, "UP");
         addService(ip2, sharedPort, "http", true);
         
         // The status.updateIP repeats ip2's existing values and keeps the fourth value at
         // hostServer. In 4.1.2 the same step moved it to the server running the exclusive port,
         // but that server was UP.
         status.addService(ip2, downServerOnlyPort, "http");
         status.addServiceServer(ip2, downServerOnlyPort, hostServer, "DOWN");
         status.addServiceServer(ip2, downServerOnlyPort, downServer, "UP");
         status.updateIP(ip2, hostServer, downServer, hostServer);
         addService(ip2, downServerOnlyPort, "http", true);
         
         // No status.updateIP comes before this second DOWN-on-hostServer port; the fourth value
         // stays at hostServer from the step above.
         status.addService(ip2, otherServerOnlyPort, "http");
         status.addServiceServer(ip2, otherServerOnlyPort, hostServer, "DOWN");
         status.addServiceServer(ip2, otherServerOnlyPort, downServer, "UP");
         addService(ip2, otherServerOnlyPort, "http", true);
      endTestSetup();
      
      // The swap makes downServer primary while the fourth value stays hostServer, matching the
      // pattern of 4.2.1.
      status.updateIP(ip2, downServer, hostServer, hostServer);
      updateIP(ip2, downServer, hostServer, true);
      
      // Updating expected shared service
      status.updateService(ip2, sharedPort, "http");
      addService(ip2, sharedPort, "http", true);
      
      checkStatus();
      
      System.out.println("CASE 4.2.3: Switching, New Prim. DOWN, w/ a service avail. exclusively on each server");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(downServer, "DOWN");
         addServer(downServer, true);
         
         // Like 4.1.4, each server has its own port, but here the server taking over is DOWN.
         status.addIP(ip1, hostServer, downServer, hostServer);
         addIP(ip1, hostServer, downServer, true);
                  
         status.addService(ip1, hostServerOnlyPort, "http");
         status.addServiceServer(ip1, hostServerOnlyPort, hostServer, "UP");
         status.addServiceServer(ip1, hostServerOnlyPort, downServer, "UP");
         addService(ip1, hostServerOnlyPort, "http", true);
         
         status.addService(ip1, downServerOnlyPort, "http");
         status.addServiceServer(ip1, downServerOnlyPort, hostServer, "DOWN");
         status.addServiceServer(ip1, downServerOnlyPort, downServer, "UP");
         status.updateIP(ip1, hostServer, downServer, hostServer);
         addService(ip1, downServerOnlyPort, "http", true);
      endTestSetup();
            
      // The fourth value stays hostServer before and after the swap, unlike 4.1.4, where it moved
      // to the new primary.
      status.updateIP(ip1, downServer, hostServer, hostServer);
      updateIP(ip1, downServer, hostServer, true);
      
      // Adding expected shared service
      status.addService(ip1, sharedPort, "http");
      status.addServiceServer(ip1, sharedPort, hostServer, "UP");
      status.addServiceServer(ip1, sharedPort, downServer, "UP");
      addService(ip1, sharedPort, "http", true);
      
      checkStatus();
      
      /* Switching, Old Primary down */
      System.out.println("CASE 4.3.1: Switching, Old Primary DOWN, w/ a shared Service available only on NEW Primary");
      System.out.println("----------------------------------------------");
      // Case group 4.3 reverses 4.2: downServer starts as primary and hostServer, the UP server,
      // becomes primary.
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(downServer, "DOWN");
         addServer(downServer, true);
         
         // The fourth value is hostServer from the start, although downServer is primary, since
         // downServer is recorded DOWN.
         status.addIP(ip2, downServer, hostServer, hostServer);
         addIP(ip2, downServer, hostServer, true);
         
         status.addService(ip2, sharedPort, "http");
         status.addServiceServer(ip2, sharedPort, hostServer, "UP");
         status.addServiceServer(ip2, sharedPort, downServer, "UP");
         addService(ip2, sharedPort, "http", true);
         
         status.addService(ip2, hostServerOnlyPort, "http");
         status.addServiceServer(ip2, hostServerOnlyPort, hostServer, "UP");
         status.addServiceServer(ip2, hostServerOnlyPort, downServer, "UP");
         addService(ip2, hostServerOnlyPort, "http", true);
       endTestSetup();
      
       // After this swap primary and fourth value are both hostServer, so the expected record
       // changes only in primary and backup.
       status.updateIP(ip2, hostServer, downServer, hostServer);
       updateIP(ip2, hostServer, downServer, true);
       
       // Updating shared service
       status.updateService(ip2, sharedPort, "http");
       addService(ip2, sharedPort, "http", true);
       
       checkStatus();
       
       System.out.println("CASE 4.3.2: Switching, Old Primary DOWN, w/ shared Services available only on OLD Primary");
       System.out.println("----------------------------------------------");
       cleanStatusAndCluster();
       startTestSetup();
          status.addServer(downServer, "DOWN");
          addServer(downServer, true);
          
          // Same starting layout as 4.3.1, with ports that run only on downServer and only on
          // upServer's counterpart added on top.
          status.addIP(ip1, downServer, hostServer, hostServer);
          addIP(ip1, downServer, hostServer, true);
          
          status.addService(ip1, sharedPort, "http");
          status.addServiceServer(ip1, sharedPort, hostServer, "UP");
          status.addServiceServer(ip1, sharedPort, downServer, "UP");
          addService(ip1, sharedPort, "http", true);
          
          status.addService(ip1, downServerOnlyPort, "http");
          status.addServiceServer(ip1, downServerOnlyPort, hostServer, "DOWN");
          status.addServiceServer(ip1, downServerOnlyPort, downServer, "UP");
          // This status.updateIP writes back the values ip1 already has; the fourth value stays
          // hostServer even though the port added next is UP only on downServer.
          status.updateIP(ip1, downServer, hostServer, hostServer);
          addService(ip1, downServerOnlyPort, "http", true);
          
          status.addService(ip1, otherServerOnlyPort, "http");
          status.addServiceServer(ip1, otherServerOnlyPort, hostServer, "DOWN");
          status.addServiceServer(ip1, otherServerOnlyPort, downServer, "UP");
          addService(ip1, otherServerOnlyPort, "http", true);
       endTestSetup();
       
       // Same swap as 4.3.1, now with two ports that are DOWN on hostServer, which becomes
       // primary.
       status.updateIP(ip1, hostServer, downServer, hostServer);
       updateIP(ip1, hostServer, downServer, true);
       
       // Updating shared service
       status.updateService(ip1, sharedPort, "http");
       addService(ip1, sharedPort, "http", true);
       
       checkStatus();
      
      System.out.println("CASE 4.3.3: Switching, Old Prim. DOWN, w/ a service avail. exclusively on each server");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(downServer, "DOWN");
         addServer(downServer, true);
         
         // Each server runs its own port here; the shared port is added only after the swap.
         status.addIP(ip3, downServer, hostServer, hostServer);
         addIP(ip3, downServer, hostServer, true);
         
         status.addService(ip3, hostServerOnlyPort, "http");
         status.addServiceServer(ip3, hostServerOnlyPort, hostServer, "UP");
         status.addServiceServer(ip3, hostServerOnlyPort, downServer, "UP");
         addService(ip3, hostServerOnlyPort, "http", true);
         
         status.addService(ip3, downServerOnlyPort, "http");
         status.addServiceServer(ip3, downServerOnlyPort, hostServer, "DOWN");
         status.addServiceServer(ip3, downServerOnlyPort, downServer, "UP");
         status.updateIP(ip3, downServer, hostServer, hostServer);
         addService(ip3, downServerOnlyPort, "http", true);
      endTestSetup();
      
      // The swap makes hostServer primary; the fourth value was hostServer throughout.
      status.updateIP(ip3, hostServer, downServer, hostServer);
      updateIP(ip3, hostServer, downServer, true);
      
      status.addService(ip3, sharedPort, "http");
      status.addServiceServer(ip3, sharedPort, hostServer, "UP");
      status.addServiceServer(ip3, sharedPort, downServer, "UP");
      addService(ip3, sharedPort, "http", true);
      
      checkStatus();
      
      /* Updating invalid IPs */
      System.out.println("CASE 4.4.1: updating an IP with addr. of one of the servers");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, upServer, hostServer, upServer);
         addIP(ip1, upServer, hostServer, true);
      endTestSetup();
            
      // The address of upServer itself is given as the IP to update. The call passes false and has
      // no status change, so checkStatus expects only the setup state plus the IP added next.
      updateIP(upServer, hostServer, upServer, false);      
      
      // After the update marked false, a different IP is added with true and recorded in status.
      // The case therefore also checks that the cluster still takes a valid change right after it.
      status.addIP(ip2, hostServer, upServer, hostServer);
      addIP(ip2, hostServer, upServer, true);
      checkStatus();
      
      System.out.println("CASE 4.4.2: updating an existing site IP on another cluster");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, upServer, hostServer, upServer);
         addIP(ip1, upServer, hostServer, true);   
      endTestSetup();
            
      // busySiteIP is inherited and not configured in this case's setup; the update carries false
      // and changes nothing in status.
      updateIP(busySiteIP, hostServer, upServer, false);
      
      status.addIP(ip3, hostServer, upServer, hostServer);
      addIP(ip3, hostServer, upServer, true);
      checkStatus();
      
      System.out.println("CASE 4.4.3: updating an unconfigured IP on the subnet");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, upServer, hostServer, upServer);
         addIP(ip1, upServer, hostServer, true); 
      endTestSetup();
            
      // ip2 was never added in this case, so the update names an IP the setup did not configure.
      updateIP(ip2, hostServer, upServer, false);
      
      // ip4 is used for the follow-up add, which keeps it distinct from ip2, the unconfigured IP
      // the update just tried.
      status.addIP(ip4, hostServer, upServer, hostServer);
      addIP(ip4, hostServer, upServer, true);
      checkStatus();
      
      System.out.println("CASE 4.4.4: updating an IP outside the subnet");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, upServer, hostServer, upServer);
         addIP(ip1, upServer, hostServer, true);
      endTestSetup();
      
      // outsideIP is an inherited value used only for the address under update; the follow-up then
      // adds ip2 normally.
      updateIP(outsideIP, hostServer, upServer, false);
      
      status.addIP(ip2, hostServer, upServer, hostServer);
      addIP(ip2, hostServer, upServer, true);
      checkStatus();
      
      System.out.println("CASE 4.4.5: updating a non-exiistent IP");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, upServer, hostServer, upServer);
         addIP(ip1, upServer, hostServer, true);     
      endTestSetup();
            
      // badIP is an inherited value; like the other 4.4 cases, this one expects no trace of it in
      // status.
      updateIP(badIP, hostServer, upServer, false);
      
      status.addIP(ip3, hostServer, upServer, hostServer);
      addIP(ip3, hostServer, upServer, true);
      checkStatus();
      
      System.out.println("CASE 4.4.6: updating a IP of 0.0.0.0");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, upServer, hostServer, upServer);
         addIP(ip1, upServer, hostServer, true);     
      endTestSetup();
            
      // Here and in 4.4.7 the address is a literal passed directly, not an inherited field.
      updateIP("0.0.0.0", hostServer, upServer, false);
      
      status.addIP(ip2, hostServer, upServer, hostServer);
      addIP(ip2, hostServer, upServer, true);
      checkStatus();
      
      System.out.println("CASE 4.4.7: updating a NULL IP");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, upServer, hostServer, upServer);
         addIP(ip1, upServer, hostServer, true);     
      endTestSetup();
            
      updateIP("", hostServer, upServer, false);
      
      status.addIP(ip4, hostServer, upServer, hostServer);
      addIP(ip4, hostServer, upServer, true);
      checkStatus();
      
      // Case group 4.5 keeps a valid IP and gives an invalid primary server, with hostServer or
      // upServer as backup.
      System.out.println("CASE 4.5.1: Invalid Primay Server, an existing IP");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, hostServer, upServer, hostServer);
         addIP(ip1, hostServer, upServer, true); 
         status.addIP(ip2, hostServer, upServer, hostServer);
         addIP(ip2, hostServer, upServer, true);         
      endTestSetup();
            
      // ip2, a configured IP in this case, is given as the primary server for ip1.
      updateIP(ip1, ip2, hostServer, false);
      status.addIP(ip3, hostServer, upServer, hostServer);
      addIP(ip3, hostServer, upServer, true);
      checkStatus();
      
      System.out.println("CASE 4.5.2: Invalid Primay Server, an unconfigured IP on the subnet");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, hostServer, upServer, hostServer);
         addIP(ip1, hostServer, upServer, true); 
         // not adding ip 2
      endTestSetup();
            
      // downServer is never added in this case, so the primary named here is not part of this
      // cluster's setup.
      updateIP(ip1, downServer, hostServer, false);
      status.addIP(ip2, hostServer, upServer, hostServer);
      addIP(ip2, hostServer, upServer, true);
      checkStatus();
      
      System.out.println("CASE 4.5.3: Invalid Primay Server, a server that's UP but connected to another cluster");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, hostServer, upServer, hostServer);
         addIP(ip1, hostServer, upServer, true); 
      endTestSetup();
            
      // busyServer is never added here and is used only as the primary argument of this update.
      updateIP(ip1, busyServer, hostServer, false);
      status.addIP(ip3, hostServer, upServer, hostServer);
      addIP(ip3, hostServer, upServer, true);
      checkStatus();
      
      System.out.println("CASE 4.5.4: Invalid Primay Server, same as Backup");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, hostServer, upServer, hostServer);
         addIP(ip1, hostServer, upServer, true);      
      endTestSetup();
            
      // Primary and backup are both hostServer in this call.
      updateIP(ip1, hostServer, hostServer, false);
      status.addIP(ip2, hostServer, upServer, hostServer);
      addIP(ip2, hostServer, upServer, true);
      checkStatus();
      
      System.out.println("CASE 4.5.5: Invalid Primay Server, outside subnet");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, hostServer, upServer, hostServer);
         addIP(ip1, hostServer, upServer, true); 
      endTestSetup();
            
      // outsideIP, used in 4.4.4 as the IP to update, is given here as the primary server.
      updateIP(ip1, outsideIP, hostServer, false);
      status.addIP(ip3, hostServer, upServer, hostServer);
      addIP(ip3, hostServer, upServer, true);
      checkStatus();
      
      System.out.println("CASE 4.5.6: Invalid Primay Server, 0.0.0.0");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, hostServer, upServer, hostServer);
         addIP(ip1, hostServer, upServer, true);  
      endTestSetup();
            
      updateIP(ip1, "0.0.0.0", hostServer, false);
      status.addIP(ip2, hostServer, upServer, hostServer);
      addIP(ip2, hostServer, upServer, true);
      checkStatus();
      
      System.out.println("CASE 4.5.7: Invalid Primay Server, NULL ip");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, hostServer, upServer, hostServer);
         addIP(ip1, hostServer, upServer, true);       
      endTestSetup();
            
      // Unlike the other 4.5 cases, this one passes upServer, not hostServer, as the backup beside
      // the literal primary.
      updateIP(ip1, "", upServer, false);
      status.addIP(ip4, hostServer, upServer, hostServer);
      addIP(ip4, hostServer, upServer, true);
      checkStatus();
      
      // Case group 4.6 keeps a valid IP and primary and gives an invalid backup server.
      System.out.println("CASE 4.6.1: Invalid Backup Server, an existing IP");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, hostServer, upServer, hostServer);
         addIP(ip1, hostServer, upServer, true); 
         status.addIP(ip2, hostServer, upServer, hostServer);
         addIP(ip2, hostServer, upServer, true);        
      endTestSetup();
            
      // The configured IP ip1 is given as the backup server when ip2 is updated.
      updateIP(ip2, upServer, ip1, false);
      status.addIP(ip3, hostServer, upServer, hostServer);
      addIP(ip3, hostServer, upServer, true);
      checkStatus();
      
      System.out.println("CASE 4.6.2: Invalid Backup Server, an unconfigured IP onthe subnet");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, hostServer, upServer, hostServer);
         addIP(ip1, hostServer, upServer, true); 
         // not adding ip 2
      endTestSetup();
            
      // downServer is not added in this case, so it is named as backup without being part of the
      // setup.
      updateIP(ip1, upServer, downServer, false);
      status.addIP(ip2, hostServer, upServer, hostServer);
      addIP(ip2, hostServer, upServer, true);
      checkStatus();
      
      System.out.println("CASE 4.6.3: Invalid Backup Server, a server that's UP but connected to another cluster");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, hostServer, upServer, hostServer);
         addIP(ip1, hostServer, upServer, true); 
      endTestSetup();
            
      // busyServer, never added here, is given as backup with upServer as primary.
      updateIP(ip1, upServer, busyServer, false);
      status.addIP(ip3, hostServer, upServer, hostServer);
      addIP(ip3, hostServer, upServer, true);
      checkStatus();
      
      System.out.println("CASE 4.6.4: Invalid Backup Server, outside subnet");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, hostServer, upServer, hostServer);
         addIP(ip1, hostServer, upServer, true); 
      endTestSetup();
            
      // outsideIP is given as the backup server; the follow-up add of ip2 uses the normal servers.
      updateIP(ip1, upServer, outsideIP, false);
      status.addIP(ip2, hostServer, upServer, hostServer);
      addIP(ip2, hostServer, upServer, true);
      checkStatus();
      
      System.out.println("CASE 4.6.5: Invalid Backup Server, 0.0.0.0");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, hostServer, upServer, hostServer);   
      endTestSetup();
      addIP(ip1, hostServer, upServer, true);
      
      // This case passes hostServer as primary beside the literal backup, where the other 4.6
      // cases pass upServer.
      updateIP(ip1, hostServer, "0.0.0.0", false);
      status.addIP(ip3, hostServer, upServer, hostServer);
      addIP(ip3, hostServer, upServer, true);
      checkStatus();
      
      System.out.println("CASE 4.6.6: Invalid Backup Server, NULL ip");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         status.addServer(upServer, "UP");
         addServer(upServer, true);
         
         status.addIP(ip1, hostServer, upServer, hostServer);
         addIP(ip1, hostServer, upServer, true);      
      endTestSetup();
            
      // The literal empty backup is passed with upServer as primary and false as the last
      // argument.
      updateIP(ip1, upServer, "", false);
      status.addIP(ip2, hostServer, upServer, hostServer);
      addIP(ip2, hostServer, upServer, true);
      checkStatus();
      
      /* corner case */
      System.out.println("CASE 4.7: Update IP with Non-null backup-server in a single-server cluster");
      System.out.println("----------------------------------------------");
      cleanStatusAndCluster();
      startTestSetup();
         // Setup adds no server in this case, unlike every other case. The expected record gets an
         // empty backup while the cluster call passes 0.0.0.0.
         status.addIP(ip3, hostServer, "", hostServer);
         addIP(ip3, hostServer, "0.0.0.0", true);
      endTestSetup();
            
      // upServer, never added in this case, is named as backup, and the call passes false.
      updateIP(ip3, hostServer, upServer, false);
      status.addIP(ip1, hostServer, "", hostServer);
      addIP(ip1, hostServer, "0.0.0.0", true);
      checkStatus();
   } // script
   
} // class ScriptUpdateIP
