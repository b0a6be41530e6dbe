/*
 * Runs a scripted cluster test that deletes virtual IPs in many setups and then checks the cluster
 * against an expected-state model. Each case starts the same way: it wipes both the model and the
 * cluster with cleanStatusAndCluster, then records each server, IP and service in `status` just
 * before making the matching call on the cluster. After endTestSetup, it removes or alters entries
 * in the model, makes the cluster call, adds one more IP, and ends with checkStatus. Cases 5.1 to
 * 5.3 delete configured IPs that carry many services. Cases 5.4.x try addresses that are not
 * configured IPs and leave the model unchanged.
 */
package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

/**
 * Holds one script, run through script(). Everything it uses (status, hostServer, ports, ips,
 * addIP and the rest) comes from ParameterizedTestScript.
 */
public class ScriptDelIP extends ParameterizedTestScript {

   /**
    * Passes the cluster, test and id straight to the superclass; this class keeps no state of its
    * own.
    */
   ScriptDelIP(Cluster cluster, Test test, int id) {
      super(cluster, test, id);
   }

   /**
    * Every case in this method depends on the ones before it only through the shared model and
    * cluster, and each case resets both first. A case can therefore be moved or removed without
    * touching the others.
    */
   void script() throws UnknownHostException {
      // Uses index 1 of upServers and indices 1 to 5 of ips, so both arrays need at least those
      // lengths or this line and the next ones throw ArrayIndexOutOfBoundsException.
      String upServer = upServers[1];
      String ip1 = ips[1];
      String ip2 = ips[2];
      String ip3 = ips[3];
      String ip4 = ips[4];
      String ip5 = ips[5];
      int numDownServices;
      int port;
      int startPort;
      
      System.out.println("Test 5: Adding IPs to the Cluster:");
      System.out.println("=================================");
      
      System.out.println("CASE 5.1.1: Deleting an IP Primary and active on hostServer,");
      System.out.println("  with MANY configured services");
      System.out.println("-------------------------------------------");

      // Resets the expected model and the live cluster together, so leftovers from an earlier case
      // cannot affect this case's checkStatus.
      cleanStatusAndCluster();
      startTestSetup();
      
      // Create one additional server first
      status.addServer(upServer, "UP");
      addServer(upServer, true);
      
      status.addIP(ip1, hostServer, upServer, hostServer);
      // For each IP, status.addIP receives primary, backup and a fourth server, while the cluster
      // call receives primary, backup and true. In this case the fourth server is hostServer,
      // which matches the "Primary and active" note.
      addIP(ip1, hostServer, upServer, true);  // Host is Primary and active
      
      status.addIP(ip2, hostServer, upServer, hostServer);
      addIP(ip2, hostServer, upServer, true);  // Host is Primary and active
      
      // A 'shared' service that fails over
      status.addService(ip2, sharedPort, "http");
      status.addServiceServer(ip2, sharedPort, hostServer, "UP");
      status.addServiceServer(ip2, sharedPort, upServer, "UP");
      addService(ip2, sharedPort, "http", true);
      
      status.addService(ip2, hostServerOnlyPort, "http");
      status.addServiceServer(ip2, hostServerOnlyPort, hostServer, "UP");
      // This service is recorded as UP on hostServer and DOWN on upServer, which is the mirror of
      // the otherServerOnlyPort service below. One IP then holds services that are UP on both
      // servers, on hostServer only, and on upServer only.
      status.addServiceServer(ip2, hostServerOnlyPort, upServer, "DOWN");
      addService(ip2, hostServerOnlyPort, "http", true);
      
      // An 'other-server-only' service - would be DOWN if failed over to hostServer
      status.addService(ip2, otherServerOnlyPort, "http");
      status.addServiceServer(ip2, otherServerOnlyPort, hostServer, "DOWN");
      status.addServiceServer(ip2, otherServerOnlyPort, upServer, "UP");
      addService(ip2, otherServerOnlyPort, "http", true);

      // And many others that are DOWN on both servers
      numDownServices = 20;
      // Filler services use 20 consecutive ports counted from sharedPort + 1140. For example, if
      // startPort is S, the loop covers S through S+19 and stops when port reaches S+20. Every
      // case below rebuilds the same range, so the delete loops match the add loops exactly.
      startPort = sharedPort + 1140;
      for (port = startPort; port < startPort + numDownServices; port++) {
         status.addService(ip2, port, "http");
         status.addServiceServer(ip2, port, hostServer, "DOWN");
         status.addServiceServer(ip2, port, upServer, "DOWN");
         addService(ip2, port, "http", true);
      }
      
      endTestSetup();
      
      // The model drops the IP and then, one by one, every service that was added on it, before
      // the cluster delete. If any delService were left out, the model would still expect a
      // service that the cluster no longer has, and checkStatus would report a mismatch.
      status.delIP(ip2);
      status.delService(ip2, sharedPort);
      status.delService(ip2, hostServerOnlyPort);
      status.delService(ip2, otherServerOnlyPort);
      for (port = startPort; port < startPort + numDownServices; port++) {
         status.delService(ip2, port);
      }
      delIP(ip2, true);
      
      // A fresh IP is added after the delete, so the final checkStatus compares a state that
      // includes both the removal and a later change.
      status.addIP(ip3, hostServer, upServer, hostServer);
      addIP(ip3, hostServer, upServer, true);
      
      checkStatus();
      
      System.out.println("CASE 5.1.2: Deleting an IP Primary on hostServer,");
      System.out.println("  but active on Backup Server, with MANY services");
      System.out.println("-------------------------------------------");

      cleanStatusAndCluster();
      startTestSetup();
      
      // Create one additional server first
      status.addServer(upServer, "UP");
      addServer(upServer, true);
      
      status.addIP(ip4, hostServer, upServer, hostServer);
      addIP(ip4, hostServer, upServer, true);  // Host is Primary & active
      
      status.addIP(ip5, hostServer, upServer, hostServer);
      // The note says hostServer is primary but not active. The model still records hostServer
      // here, and the active server is changed later by updateIP.
      addIP(ip5, hostServer, upServer, true);  // Host is Primary but not active
      
      // An 'other-server-only' service - would be DOWN if failed over to hostServer
      status.addService(ip5, otherServerOnlyPort, "http");
      status.addServiceServer(ip5, otherServerOnlyPort, hostServer, "DOWN");
      status.addServiceServer(ip5, otherServerOnlyPort, upServer, "UP");
      // updateIP changes ip5's fourth server to upServer. It does this after recording a service
      // that is UP only on upServer, and before the cluster addService runs. The model therefore
      // expects ip5 to be active on upServer once that service exists.
      status.updateIP(ip5, hostServer, upServer, upServer);
      addService(ip5, otherServerOnlyPort, "http", true);
      
      // And many others that are DOWN on both servers
      numDownServices = 20;
      startPort = sharedPort + 1140;
      for (port = startPort; port < startPort + numDownServices; port++) {
         status.addService(ip5, port, "http");
         status.addServiceServer(ip5, port, hostServer, "DOWN");
         status.addServiceServer(ip5, port, upServer, "DOWN");
         addService(ip5, port, "http", true);
      }
      
      endTestSetup();
      
      // Only otherServerOnlyPort and the filler range were added on ip5 in this case, so only
      // those are removed from the model here.
      status.delIP(ip5);
      status.delService(ip5, otherServerOnlyPort);
      for (port = startPort; port < startPort + numDownServices; port++) {
         status.delService(ip5, port);
      }
      delIP(ip5, true);
      
      status.addIP(ip1, hostServer, upServer, hostServer);
      addIP(ip1, hostServer, upServer, true);
      
      checkStatus();
      
      System.out.println("CASE 5.1.3: Deleting an IP Primary on hostServer,");
      System.out.println("  but with MANY services all unavalable on either server");
      System.out.println("-------------------------------------------");

      cleanStatusAndCluster();
      startTestSetup();
      
      // Create one additional server first
      status.addServer(upServer, "UP");
      addServer(upServer, true);
      
      status.addIP(ip2, hostServer, upServer, hostServer);
      addIP(ip2, hostServer, upServer, true);
      
      // In this case the deleted IP, ip3, carries only filler services that are DOWN on both
      // servers. ip2 is added without services and is kept.
      status.addIP(ip3, hostServer, upServer, hostServer);
      addIP(ip3, hostServer, upServer, true);
      
      // And many others that are DOWN on both servers
      numDownServices = 20;
      startPort = sharedPort + 1140;
      for (port = startPort; port < startPort + numDownServices; port++) {
         status.addService(ip3, port, "http");
         status.addServiceServer(ip3, port, hostServer, "DOWN");
         status.addServiceServer(ip3, port, upServer, "DOWN");
         addService(ip3, port, "http", true);
      }
      
      endTestSetup();
      
      status.delIP(ip3);
      for (port = startPort; port < startPort + numDownServices; port++) {
         status.delService(ip3, port);
      }
      delIP(ip3, true);
      
      // The roles are reversed: upServer is primary and hostServer is backup, unlike the IPs built
      // during this case's setup.
      status.addIP(ip4, upServer, hostServer, upServer);
      addIP(ip4, upServer, hostServer, true);
      
      checkStatus();
      
      System.out.println("CASE 5.2.1: Deleting an IP Primary and active on the Other server,");
      System.out.println("  with MANY configured services");
      System.out.println("-------------------------------------------");

      cleanStatusAndCluster();
      startTestSetup();
      
      // Create another additional server first
      status.addServer(upServer, "UP");
      addServer(upServer, true);
      
      // From here on, upServer is the primary and recorded server for each IP, and hostServer is
      // the backup. This mirrors case 5.1.1.
      status.addIP(ip1, upServer, hostServer, upServer);
      addIP(ip1, upServer, hostServer, true);  // Other is Primary and active
      
      status.addIP(ip2, upServer, hostServer, upServer);
      addIP(ip2, upServer, hostServer, true);  // Other is Primary and active
      
      // A 'shared' service that fails over
      status.addService(ip2, sharedPort, "http");
      status.addServiceServer(ip2, sharedPort, hostServer, "UP");
      status.addServiceServer(ip2, sharedPort, upServer, "UP");
      addService(ip2, sharedPort, "http", true);
      
      status.addService(ip2, otherServerOnlyPort, "http");
      status.addServiceServer(ip2, otherServerOnlyPort, hostServer, "DOWN");
      status.addServiceServer(ip2, otherServerOnlyPort, upServer, "UP");
      addService(ip2, otherServerOnlyPort, "http", true);
      
      // A 'host-server-only' service - would be DOWN if failed over to other-server
      status.addService(ip2, hostServerOnlyPort, "http");
      status.addServiceServer(ip2, hostServerOnlyPort, hostServer, "UP");
      status.addServiceServer(ip2, hostServerOnlyPort, upServer, "DOWN");
      addService(ip2, hostServerOnlyPort, "http", true);
      
      // And many others that are DOWN on both servers
      numDownServices = 20;
      startPort = sharedPort + 1140;
      for (port = startPort; port < startPort + numDownServices; port++) {
         status.addService(ip2, port, "http");
         status.addServiceServer(ip2, port, hostServer, "DOWN");
         status.addServiceServer(ip2, port, upServer, "DOWN");
         addService(ip2, port, "http", true);
      }
      
      endTestSetup();
      
      status.delIP(ip2);
      status.delService(ip2, sharedPort);
      status.delService(ip2, hostServerOnlyPort);
      status.delService(ip2, otherServerOnlyPort);
      for (port = startPort; port < startPort + numDownServices; port++) {
         status.delService(ip2, port);
      }
      delIP(ip2, true);
      
      // The follow-up IP keeps the same upServer-primary arrangement as the deleted one.
      status.addIP(ip3, upServer, hostServer, upServer);
      addIP(ip3, upServer, hostServer, true);
      
      checkStatus();
      
      System.out.println("CASE 5.2.2: Deleting an IP Primary on Other Server,");
      System.out.println("  but active on Backup Server, with MANY services");
      System.out.println("-------------------------------------------");

      cleanStatusAndCluster();
      startTestSetup();
      
      // Create one additional server first
      status.addServer(upServer, "UP");
      addServer(upServer, true);
      
      status.addIP(ip4, upServer, hostServer, upServer);
      addIP(ip4, upServer, hostServer, true);  // Other is Primary & active
      
      status.addIP(ip5, upServer, hostServer, upServer);
      addIP(ip5, upServer, hostServer, true);  // Other is Primary but not active
      
      // A 'host-server-only' service - would be DOWN if failed over to other-server
      status.addService(ip5, hostServerOnlyPort, "http");
      status.addServiceServer(ip5, hostServerOnlyPort, hostServer, "UP");
      status.addServiceServer(ip5, hostServerOnlyPort, upServer, "DOWN");
      status.updateIP(ip5, upServer, hostServer, hostServer);
      addService(ip5, hostServerOnlyPort, "http", true);
      
      // And many others that are DOWN on both servers
      numDownServices = 20;
      startPort = sharedPort + 1140;
      for (port = startPort; port < startPort + numDownServices; port++) {
         status.addService(ip5, port, "http");
         status.addServiceServer(ip5, port, hostServer, "DOWN");
         status.addServiceServer(ip5, port, upServer, "DOWN");
         addService(ip5, port, "http", true);
      }
      
      endTestSetup();
      
      status.delIP(ip5);
      status.delService(ip5, hostServerOnlyPort);
      for (port = startPort; port < startPort + numDownServices; port++) {
         status.delService(ip5, port);
      }
      delIP(ip5, true);
      
      status.addIP(ip1, upServer, hostServer, upServer);
      addIP(ip1, upServer, hostServer, true);
      
      checkStatus();
      
      System.out.println("CASE 5.2.3: Deleting an IP Primary on Other Server,");
      System.out.println("  but with MANY services all unavalable on either server");
      System.out.println("-------------------------------------------");

      cleanStatusAndCluster();
      startTestSetup();
      
      // Create one additional server first
      status.addServer(upServer, "UP");
      addServer(upServer, true);
      
      status.addIP(ip2, upServer, hostServer, upServer);
      addIP(ip2, upServer, hostServer, true);
      
      status.addIP(ip3, upServer, hostServer, upServer);
      addIP(ip3, upServer, hostServer, true);
      
      // And many others that are DOWN on both servers
      numDownServices = 20;
      startPort = sharedPort + 1140;
      for (port = startPort; port < startPort + numDownServices; port++) {
         status.addService(ip3, port, "http");
         status.addServiceServer(ip3, port, hostServer, "DOWN");
         status.addServiceServer(ip3, port, upServer, "DOWN");
         addService(ip3, port, "http", true);
      }
      
      endTestSetup();
      
      status.delIP(ip3);
      for (port = startPort; port < startPort + numDownServices; port++) {
         status.delService(ip3, port);
      }
      delIP(ip3, true);
      
      // After deleting an IP whose primary is upServer, the follow-up IP is added with hostServer
      // as primary.
      status.addIP(ip4, hostServer, upServer, hostServer);
      addIP(ip4, hostServer, upServer, true);
      
      checkStatus();
      
      System.out.println("CASE 5.3: Deleting an IP on a Single-Server Cluster");
      System.out.println("-------------------------------------------");

      cleanStatusAndCluster();
      startTestSetup();
      
      status.addIP(ip1, hostServer, "", hostServer);
      addIP(ip1, hostServer, "0.0.0.0", true);  // Host is Primary and active
      
      status.addIP(ip2, hostServer, "", hostServer);
      addIP(ip2, hostServer, "0.0.0.0", true);  // Host is Primary and active
      
      // A 'shared' service
      status.addService(ip2, sharedPort, "http");
      // Only hostServer entries are recorded for each service, because this cluster has one
      // server.
      status.addServiceServer(ip2, sharedPort, hostServer, "UP");
      addService(ip2, sharedPort, "http", true);
      
      status.addService(ip2, hostServerOnlyPort, "http");
      status.addServiceServer(ip2, hostServerOnlyPort, hostServer, "UP");
      addService(ip2, hostServerOnlyPort, "http", true);

      // And several others that are DOWN
      numDownServices = 20;
      startPort = sharedPort + 1140;
      for (port = startPort; port < startPort + numDownServices; port++) {
         status.addService(ip2, port, "http");
         status.addServiceServer(ip2, port, hostServer, "DOWN");
         addService(ip2, port, "http", true);
      }
      
      endTestSetup();
      
      // The model removes sharedPort, hostServerOnlyPort and the filler ports, which are exactly
      // the services added on ip2 in this case; no otherServerOnlyPort service exists here.
      status.delIP(ip2);
      status.delService(ip2, sharedPort);
      status.delService(ip2, hostServerOnlyPort);
      for (port = startPort; port < startPort + numDownServices; port++) {
         status.delService(ip2, port);
      }
      delIP(ip2, true);
      
      status.addIP(ip3, hostServer, "", hostServer);
      addIP(ip3, hostServer, "0.0.0.0", true);

      checkStatus();
      
      System.out.println("CASE 5.4.1: deleting an IP with addr. of one of the servers");
      System.out.println("----------------------------------------------");

      cleanStatusAndCluster();
      startTestSetup();
      status.addServer(upServer, "UP");
      addServer(upServer, true);
      // Setup for each 5.4.x case is the same: one extra server and one IP with upServer as
      // primary.
      status.addIP(ip1, upServer, hostServer, upServer);
      addIP(ip1, upServer, hostServer, true);
      endTestSetup();

      // Attempt to delete Other as an IP
      delIP(upServer, false);

      // Repair the status and cluster
      status.addIP(ip2, hostServer, upServer, hostServer);
      addIP(ip2, hostServer, upServer, true);
      checkStatus();

      System.out.println("CASE 5.4.2: deleting an existing site IP on another cluster");
      System.out.println("----------------------------------------------");

      cleanStatusAndCluster();
      startTestSetup();
      status.addServer(upServer, "UP");
      addServer(upServer, true);
      status.addIP(ip4, upServer, hostServer, upServer);
      addIP(ip4, upServer, hostServer, true);
      endTestSetup();

      // Attempt to delete an IP that exists on an (independent) cluster
      delIP(busySiteIP, false);

      // Repair the status and cluster
      status.addIP(ip3, hostServer, upServer, hostServer);
      addIP(ip3, hostServer, upServer, true);
      checkStatus();

      System.out.println("CASE 5.4.3: deleting an unconfigured IP on the subnet");
      System.out.println("----------------------------------------------");

      cleanStatusAndCluster();
      startTestSetup();
      status.addServer(upServer, "UP");
      addServer(upServer, true);
      status.addIP(ip1, upServer, hostServer, upServer);
      addIP(ip1, upServer, hostServer, true);
      endTestSetup();

      // Attempt to delete an IP that exists, but is not configured on this cluster
      delIP(ip2, false);

      // Repair the status and cluster
      status.addIP(ip4, hostServer, upServer, hostServer);
      addIP(ip4, hostServer, upServer, true);
      checkStatus();

      System.out.println("CASE 5.4.4: deleting an IP outside the subnet");
      System.out.println("----------------------------------------------");

      cleanStatusAndCluster();
      startTestSetup();
      status.addServer(upServer, "UP");
      addServer(upServer, true);
      status.addIP(ip1, upServer, hostServer, upServer);
      addIP(ip1, upServer, hostServer, true);
      endTestSetup();

      // Attempt to delete an IP that does not exists outside the subnet
      delIP(outsideIP, false);

      // Repair the status and cluster
      status.addIP(ip2, hostServer, upServer, hostServer);
      addIP(ip2, hostServer, upServer, true);
      checkStatus();

      System.out.println("CASE 5.4.5: deleting a non-exiistent IP");
      System.out.println("----------------------------------------------");

      cleanStatusAndCluster();
      startTestSetup();
      status.addServer(upServer, "UP");
      addServer(upServer, true);
      status.addIP(ip1, upServer, hostServer, upServer);
      addIP(ip1, upServer, hostServer, true);
      endTestSetup();

      // Attempt to delete an IP that does not exists in IP space
      delIP(badIP, false);

      // Repair the status and cluster
      status.addIP(ip3, hostServer, upServer, hostServer);
      addIP(ip3, hostServer, upServer, true);
      checkStatus();

      System.out.println("CASE 5.4.6: deleting a IP of 0.0.0.0");
      System.out.println("----------------------------------------------");

      cleanStatusAndCluster();
      startTestSetup();
      status.addServer(upServer, "UP");
      addServer(upServer, true);
      status.addIP(ip1, upServer, hostServer, upServer);
      addIP(ip1, upServer, hostServer, true);
      endTestSetup();

      // Attempt to delete an IP of 0.0.0.0
      delIP("0.0.0.0", false);

      // Repair the status and cluster
      status.addIP(ip2, hostServer, upServer, hostServer);
      addIP(ip2, hostServer, upServer, true);
      checkStatus();

      System.out.println("CASE 5.4.7: deleting a NULL IP");
      System.out.println("----------------------------------------------");

      cleanStatusAndCluster();
      startTestSetup();
      status.addServer(upServer, "UP");
      addServer(upServer, true);
      status.addIP(ip1, upServer, hostServer, upServer);
      addIP(ip1, upServer, hostServer, true);
      endTestSetup();

      // Attempt to delete an empty IP
      delIP("", false);

      // Repair the status and cluster
      status.addIP(ip4, hostServer, upServer, hostServer);
      addIP(ip4, hostServer, upServer, true);
      checkStatus();
   }

}
