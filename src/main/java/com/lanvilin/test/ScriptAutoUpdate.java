package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

/**
 * Contains test cases concerning proper cluster status upon auto update.
 * <p>
 * 1.4.x 	    Auto Update when a new server has been added to a cluster <br>
 * 1.4.1.x 	    New server is UP <br>
 * 1.4.1.1 	    New server is UP, old Services Available on both servers <br>
 * 1.4.1.2 	    New server is UP, old Service Available only on NEW server <br>
 * 1.4.1.3 	    New server is UP, old Services Available only on old server <br>
 * 1.4.1.4 	    New server is UP, a service avail. exclusively on each server <br>
 * 1.4.2.x 	    New server is DOWN <br>
 * 1.4.2.1 	    New server is DOWN, old Services Available on both servers <br>
 * 1.4.2.2 	    New server is DOWN, old Service Available only on NEW server <br>
 * <p>
 * Currently NOT implemented.<br>
 * 1.5.x 	    Cluster does not listen for incoming calls on correct IP/port(s) <br>
 * 1.5.1 	    Correct number of IPs listened to <br>
 * 1.5.1.1 	    More IPs listened to than expected <br>
 * 1.5.1.2 	    Fewer IPs listened to than expected <br>
 * 1.5.2 	    Correct number of ports listened to per IP <br>
 * 1.5.2.1 	    More ports listened to per IP than expected <br>
 * 1.5.2.2 	    Fewer ports listened to per IP than expected <br>
 * 1.5.3 	    Correct IPs listened to on correct ports <br>
 * 1.5.3.1 	    At least one wrong IP/port(s) combination <br>
 * <p>
 */
public class ScriptAutoUpdate extends ParameterizedTestScript {
	
	ScriptAutoUpdate(Cluster cluster, Test test, int id) {
		super(cluster, test, id);
	}
	
	@Override
	void script() throws UnknownHostException {
		// Only index 1 of upServers and downServers is read, so each array needs at least two
		// entries.
		String upServer = upServers[1];
		String downServer = downServers[1];
		// ips is read at indexes 1 to 7, so it needs at least eight entries or the script stops
		// with ArrayIndexOutOfBoundsException.
		String ip1 = ips[1];
		String ip2 = ips[2];
		String ip3 = ips[3];
		String ip4 = ips[4];
		String ip5 = ips[5];
		String ip6 = ips[6];
		String ip7 = ips[7];
		
		System.out.println("Test 1.4: Automatic Upate upon Adding of Servers:");
		System.out.println("================================================");
		// New server is UP
		
		// Old(UP) Services Available on both servers
		System.out.println("CASE 1.4.1.1: New server is UP, old Services Available on both servers");
		System.out.println("-------------------------------------------");
		// Every case starts from a reset so no IP, service or server carries over from the case
		// before.
		cleanStatusAndCluster();
		
		// Init cluster
		startTestSetup(); {
			// Each cluster call is paired with a status call on the same IP, port and server.
			// Changing one side without the other changes what checkStatus compares.
			status.addIP(ip1, hostServer, "", hostServer);
			addIP(ip1, hostServer, "0.0.0.0", true);
			status.addService(ip1, sharedPort, "http");
			status.addServiceServer(ip1, sharedPort, hostServer, "UP");
			addService(ip1, sharedPort, "http", true);
			status.addIP(ip2, hostServer, "", hostServer);
			addIP(ip2, hostServer, "0.0.0.0", true);
			status.addService(ip2, sharedPort, "http");
			status.addServiceServer(ip2, sharedPort, hostServer, "UP");
			addService(ip2, sharedPort, "http", true);
			status.addIP(ip3, hostServer, "", hostServer);
			addIP(ip3, hostServer, "0.0.0.0", true);
			status.addIP(ip4, hostServer, "", hostServer);
			addIP(ip4, hostServer, "0.0.0.0", true);
			status.addIP(ip5, hostServer, "", hostServer);
			addIP(ip5, hostServer, "0.0.0.0", true);
		} endTestSetup();
				
		// Add new server AND IP.
		status.addServer(upServer, "UP");
		// All expected updates for the new server are recorded before addServer. Every IP set up
		// earlier is expected to gain upServer as its second server.
		status.updateIP(ip1, hostServer, upServer, hostServer);
		status.addServiceServer(ip1, sharedPort, upServer, "UP");
		status.updateIP(ip2, hostServer, upServer, hostServer);
		status.addServiceServer(ip2, sharedPort, upServer, "UP");
		status.updateIP(ip3, hostServer, upServer, hostServer);
		status.updateIP(ip4, hostServer, upServer, hostServer);
		status.updateIP(ip5, hostServer, upServer, hostServer);
		addServer(upServer, true);
				
		status.addIP(ip6, hostServer, upServer, hostServer);
		addIP(ip6, hostServer, upServer, true);
		
		checkStatus();
		
		
		// Old(UP) Service Available only on NEW server
		System.out.println("CASE 1.4.1.2: New server is UP, old Service Available only on NEW server");
		System.out.println("-------------------------------------------");
		cleanStatusAndCluster();
		
		// Init cluster
		startTestSetup(); {
			// downServer is added and then deleted within setup, so the IPs are created with a
			// second server before the cluster returns to hostServer alone.
			status.addServer(downServer, "DOWN");
			addServer(downServer, true);
						
			status.addIP(ip1, hostServer, downServer, hostServer);
			addIP(ip1, hostServer, downServer, true);
			status.addService(ip1, otherServerOnlyPort, "http");
			// The service on otherServerOnlyPort is expected DOWN on hostServer from the start.
			// The same port is expected UP on upServer once it joins.
			status.addServiceServer(ip1, otherServerOnlyPort, hostServer, "DOWN");
			addService(ip1, otherServerOnlyPort, "http", true);
			
			status.addIP(ip2, hostServer, downServer, hostServer);
			addIP(ip2, hostServer, downServer, true);
			status.addService(ip2, sharedPort, "http");
			status.addServiceServer(ip2, sharedPort, hostServer, "UP");
			addService(ip2, sharedPort, "http", true);
			
			status.addIP(ip3, hostServer, downServer, hostServer);
			addIP(ip3, hostServer, downServer, true);
			status.addIP(ip4, hostServer, downServer, hostServer);
			addIP(ip4, hostServer, downServer, true);
			status.addIP(ip5, hostServer, downServer, hostServer);
			addIP(ip5, hostServer, downServer, true);
			
			// The expected deletion and the reset of each IP's second server to "" are recorded
			// before the cluster delServer call.
			status.delServer(downServer);
			status.updateIP(ip1, hostServer, "", hostServer);
			status.updateIP(ip2, hostServer, "", hostServer);
			status.updateIP(ip3, hostServer, "", hostServer);
			status.updateIP(ip4, hostServer, "", hostServer);
			status.updateIP(ip5, hostServer, "", hostServer);
			
			delServer(downServer, true);
		} endTestSetup();
		
		// Add new server AND IP.
		status.addServer(upServer, "UP");
		// ip1 is the only IP whose fourth argument becomes upServer. All other updates keep
		// hostServer there.
		status.updateIP(ip1, hostServer, upServer, upServer);
		status.addServiceServer(ip1, otherServerOnlyPort, upServer, "UP");
		status.updateIP(ip2, hostServer, upServer, hostServer);
		status.addServiceServer(ip2, sharedPort, upServer, "UP");
		status.updateIP(ip3, hostServer, upServer, hostServer);
		status.updateIP(ip4, hostServer, upServer, hostServer);
		status.updateIP(ip5, hostServer, upServer, hostServer);
		addServer(upServer, true);
			
		status.addIP(ip7, hostServer, upServer, hostServer);
		addIP(ip7, hostServer, upServer, true);

		checkStatus();
		
		
		// Old(UP) Services Available only on old server
		System.out.println("CASE 1.4.1.3: New server is UP, old Services Available only on old server");
		System.out.println("-------------------------------------------");
		cleanStatusAndCluster();
		
		// Init cluster
		startTestSetup(); {
			status.addIP(ip1, hostServer, "", hostServer);
			addIP(ip1, hostServer, "0.0.0.0", true);
			status.addService(ip1, hostServerOnlyPort, "http");
			status.addServiceServer(ip1, hostServerOnlyPort, hostServer, "UP");
			addService(ip1, hostServerOnlyPort, "http", true);
			status.addIP(ip2, hostServer, "", hostServer);
			addIP(ip2, hostServer, "0.0.0.0", true);
			status.addService(ip2, hostServerOnlyPort, "http");
			status.addServiceServer(ip2, hostServerOnlyPort, hostServer, "UP");
			addService(ip2, hostServerOnlyPort, "http", true);
			status.addIP(ip3, hostServer, "", hostServer);
			addIP(ip3, hostServer, "0.0.0.0", true);
			status.addIP(ip4, hostServer, "", hostServer);
			addIP(ip4, hostServer, "0.0.0.0", true);
			status.addIP(ip5, hostServer, "", hostServer);
			addIP(ip5, hostServer, "0.0.0.0", true);
		} endTestSetup();
		
		// Add new server AND IP.
		status.addServer(upServer, "UP");
		status.updateIP(ip1, hostServer, upServer, hostServer);
		// A port served only by hostServer is expected DOWN on the new server even though the
		// server itself is UP.
		status.addServiceServer(ip1, hostServerOnlyPort, upServer, "DOWN");
		status.updateIP(ip2, hostServer, upServer, hostServer);
		status.addServiceServer(ip2, hostServerOnlyPort, upServer, "DOWN");
		status.updateIP(ip3, hostServer, upServer, hostServer);
		status.updateIP(ip4, hostServer, upServer, hostServer);
		status.updateIP(ip5, hostServer, upServer, hostServer);
		addServer(upServer, true);
			
		status.addIP(ip6, hostServer, upServer, hostServer);
		addIP(ip6, hostServer, upServer, true);

		checkStatus();
		
		
		// Old(UP) a service avail. exclusively on each server
		System.out.println("CASE 1.4.1.4: New server is UP, a service avail. exclusively on each server");
		System.out.println("-------------------------------------------");
		cleanStatusAndCluster();
		
		// Init cluster
		startTestSetup(); {
			// This case sets up only ip1, with one service on each exclusive port, so only ip1 is
			// updated when the server joins.
			status.addIP(ip1, hostServer, "", hostServer);
			addIP(ip1, hostServer, "0.0.0.0", true);
			status.addService(ip1, hostServerOnlyPort, "http");
			status.addServiceServer(ip1, hostServerOnlyPort, hostServer, "UP");
			addService(ip1, hostServerOnlyPort, "http", true);
			status.addService(ip1, otherServerOnlyPort, "http");
			status.addServiceServer(ip1, otherServerOnlyPort, hostServer, "DOWN");
			addService(ip1, otherServerOnlyPort, "http", true);
		} endTestSetup();
		
		// Add new server AND IP.
		status.addServer(upServer, "UP");
		status.updateIP(ip1, hostServer, upServer, hostServer);
		status.addServiceServer(ip1, hostServerOnlyPort, upServer, "DOWN");
		status.addServiceServer(ip1, otherServerOnlyPort, upServer, "UP");
		addServer(upServer, true);
			
		status.addIP(ip7, hostServer, upServer, hostServer);
		addIP(ip7, hostServer, upServer, true);

		checkStatus();
		
		
		// New server is DOWN
		
		// Old(UP) Services Available on both servers
		System.out.println("CASE 1.4.2.1: New server is DOWN, old Services Available on both servers");
		System.out.println("-------------------------------------------");
		cleanStatusAndCluster();
		
		// Init cluster
		startTestSetup(); {
			status.addIP(ip1, hostServer, "", hostServer);
			addIP(ip1, hostServer, "0.0.0.0", true);
			status.addService(ip1, sharedPort, "http");
			status.addServiceServer(ip1, sharedPort, hostServer, "UP");
			addService(ip1, sharedPort, "http", true);
			status.addIP(ip2, hostServer, "", hostServer);
			addIP(ip2, hostServer, "0.0.0.0", true);
			status.addService(ip2, sharedPort, "http");
			status.addServiceServer(ip2, sharedPort, hostServer, "UP");
			addService(ip2, sharedPort, "http", true);
		} endTestSetup();
		
		// Add new server AND IP.
		status.addServer(downServer, "DOWN");
		status.updateIP(ip1, hostServer, downServer, hostServer);
		// Server state and service state are recorded separately. The server is added as DOWN
		// while its sharedPort entries are expected UP.
		status.addServiceServer(ip1, sharedPort, downServer, "UP");
		status.updateIP(ip2, hostServer, downServer, hostServer);
		status.addServiceServer(ip2, sharedPort, downServer, "UP");
		addServer(downServer, true);
		
		status.addIP(ip6, hostServer, downServer, hostServer);
		addIP(ip6, hostServer, downServer, true);
		
		checkStatus();
		
		
		// New server is DOWN, old Service Available only on NEW server
		System.out.println("CASE 1.4.2.2: New server is DOWN, old Service Available only on NEW server");
		System.out.println("-------------------------------------------");
		cleanStatusAndCluster();
		
		// Init cluster
		startTestSetup(); {
			status.addIP(ip1, hostServer, "", hostServer);
			addIP(ip1, hostServer, "0.0.0.0", true);
			status.addService(ip1, downServerOnlyPort, "http");
			// downServerOnlyPort starts DOWN on hostServer and is expected UP on downServer after
			// it joins.
			status.addServiceServer(ip1, downServerOnlyPort, hostServer, "DOWN");
			addService(ip1, downServerOnlyPort, "http", true);
		} endTestSetup();
		
		// Add new server AND IP.
		status.addServer(downServer, "DOWN");
		status.updateIP(ip1, hostServer, downServer, hostServer);
		status.addServiceServer(ip1, downServerOnlyPort, downServer, "UP");
		addServer(downServer, true);
		
		status.addIP(ip7, hostServer, downServer, hostServer);
		addIP(ip7, hostServer, downServer, true);
		
		checkStatus();
	}

}
