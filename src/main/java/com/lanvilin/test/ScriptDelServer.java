/*
 * Runs a scripted test of deleting a server from a cluster as a fixed run of independent cases
 * inside script(). Each case resets with cleanStatusAndCluster, builds its layout between
 * startTestSetup and endTestSetup, deletes a server, adds one more IP, and ends with checkStatus.
 * Every cluster call is preceded by matching calls on status, so status holds the expected picture
 * by the time checkStatus runs. Cases 2.1 to 2.4 vary whether the deleted server was UP or DOWN,
 * held the first or second server slot of each IP, and whether the service was also UP on
 * hostServer. Case 2.5 passes rejected addresses with false.
 */
package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

/**
 * Reads upServers, downServers, busyServers, ips, hostServer, the port fields, outsideIP, badIP
 * and status without declaring them, so they come from ParameterizedTestScript; this class adds
 * only the script body.
 */
public class ScriptDelServer extends ParameterizedTestScript {
	ScriptDelServer(Cluster cluster, Test test, int id) {
		// Passes all three arguments straight to the parent; the constructor is package-private,
		// so only code in com.lanvilin.test can create the script.
		super(cluster, test, id);
	}

	/**
	 * Runs every case in one call, in source order; a case depends on the ones before it only
	 * through what cleanStatusAndCluster leaves behind.
	 */
	@Override
	void script() throws UnknownHostException {
		// case 2: Deleting an existing Server from the cluster
		
		String us = upServers[1];
		// ds is never added to the cluster in any 2.5 case, which lets 2.5.3 use it as an address
		// on the subnet that the cluster does not know; bs is read only in 2.5.4.
		String ds = downServers[1];
		String bs = busyServers[1];
		// s3 to s7 are the site IPs built during setup, while s8 and s9 are added only after a
		// deletion: the .1 variants add s8 and the .2 variants add s9. ips[0] is not read here.
		String s3 = ips[1];
		String s4 = ips[2];
		String s5 = ips[3];
		String s6 = ips[4];
		String s7 = ips[5];
		String s8 = ips[6];
		String s9 = ips[7];
		
		System.out.println("Test 2: Deleting Servers from the Cluster:");
		System.out.println("=========================================");
		
		// case 2.1: Server that was UP and Primary for a site IP
		
		// CASE 2.1.1: With Shared Service Availability on the remaining Server
		System.out.println("CASE 2.1.1: Deleting Server that was UP and Primary,");
		System.out.println("  w/ Shared Service Avail. on remaining server");
		System.out.println("----------------------------------------------");
		// Clears both the expected status and the cluster before each case, so IPs and servers
		// from the previous case cannot leak into this case's setup or its checkStatus.
		cleanStatusAndCluster();
		
		startTestSetup();
		status.addServer(us, "UP");
		// The status entry is written before the cluster call, and every setup call passes true;
		// the 2.5 deletions are the calls that pass false, under headings marked fail case.
		addServer(us, true);
		
		// In status.addIP the last argument is us here, the same server as the first slot; in 2.3
		// it is hostServer even though the DOWN server ds holds the first slot.
		status.addIP(s3, us, hostServer, us);
		addIP(s3, us, hostServer, true);
		
		status.addService(s3, sharedPort, "http");
		status.addServiceServer(s3, sharedPort, hostServer, "UP");
		// Both hostServer and us are UP for sharedPort, which is the "shared service available on
		// remaining server" condition named in the heading.
		status.addServiceServer(s3, sharedPort, us, "UP");
		addService(s3, sharedPort, "http", true);
		
		status.addIP(s4, us, hostServer, us);
		addIP(s4, us, hostServer, true);
		
		status.addService(s4, sharedPort, "http");
		status.addServiceServer(s4, sharedPort, hostServer, "UP");
		status.addServiceServer(s4, sharedPort, us, "UP");
		addService(s4, sharedPort, "http", true);
		
		// s5, s6 and s7 get no service, so each case covers IPs with and without a service entry.
		status.addIP(s5, us, hostServer, us);
		addIP(s5, us, hostServer, true);
		
		status.addIP(s6, us, hostServer, us);
		addIP(s6, us, hostServer, true);
		
		status.addIP(s7, us, hostServer, us);
		addIP(s7, us, hostServer, true);
		
		endTestSetup();
		
		// Once us is gone, every one of s3 to s7 is expected with hostServer in the first and last
		// slots and the middle slot cleared. These expectations are written before delServer runs.
		status.delServer(us);
		status.updateIP(s3, hostServer, "", hostServer);
		status.updateIP(s4, hostServer, "", hostServer);
		status.updateIP(s5, hostServer, "", hostServer);
		status.updateIP(s6, hostServer, "", hostServer);
		status.updateIP(s7, hostServer, "", hostServer);
		delServer(us, true);
		
		// host "takes over"
		status.addIP(s8, hostServer, "", hostServer);
		addIP(s8, hostServer, "0.0.0.0", true);
		
		checkStatus();
		
		// CASE 2.1.2: With NO Shared Service Availability on the remaining Server
		System.out.println("CASE 2.1.2: Deleting Server that was UP and Primary,");
		System.out.println("  w/ Shared Service NOT Avail. on remaining server");
		System.out.println("----------------------------------------------");
		cleanStatusAndCluster();
		
		startTestSetup();
		status.addServer(us, "UP");
		addServer(us, true);
		
		status.addIP(s3, us, hostServer, us);
		addIP(s3, us, hostServer, true);
		
		status.addService(s3, otherServerOnlyPort, "http");
		// hostServer is DOWN for otherServerOnlyPort and only us is UP, yet the post-deletion
		// expectations below still move every IP to hostServer, the same as in 2.1.1.
		status.addServiceServer(s3, otherServerOnlyPort, hostServer, "DOWN");
		status.addServiceServer(s3, otherServerOnlyPort, us, "UP");
		addService(s3, otherServerOnlyPort, "http", true);
		
		status.addIP(s4, us, hostServer, us);
		addIP(s4, us, hostServer, true);
		
		status.addService(s4, otherServerOnlyPort, "http");
		status.addServiceServer(s4, otherServerOnlyPort, hostServer, "DOWN");
		status.addServiceServer(s4, otherServerOnlyPort, us, "UP");
		addService(s4, otherServerOnlyPort, "http", true);
		
		status.addIP(s5, us, hostServer, us);
		addIP(s5, us, hostServer, true);
		
		status.addIP(s6, us, hostServer, us);
		addIP(s6, us, hostServer, true);
		
		status.addIP(s7, us, hostServer, us);
		addIP(s7, us, hostServer, true);
		
		endTestSetup();
		
		status.delServer(us);
		status.updateIP(s3, hostServer, "", hostServer);
		status.updateIP(s4, hostServer, "", hostServer);
		status.updateIP(s5, hostServer, "", hostServer);
		status.updateIP(s6, hostServer, "", hostServer);
		status.updateIP(s7, hostServer, "", hostServer);
		delServer(us, true);
		
		// host "takes over"
		status.addIP(s9, hostServer, "", hostServer);
		addIP(s9, hostServer, "0.0.0.0", true);
		
		checkStatus();
		
		// case 2.2: Server that was UP and Backup for a site IP
		
		// CASE 2.2.1: With Shared Service Availability on the remaining Server
		System.out.println("CASE 2.2.1: Deleting Server that was UP and Backup,");
		System.out.println("  w/ Shared Service Avail. on remaining server");
		System.out.println("----------------------------------------------");
		cleanStatusAndCluster();
		
		startTestSetup();
		status.addServer(us, "UP");
		addServer(us, true);
		
		// Roles are swapped from 2.1: hostServer holds the first slot and the deleted server us
		// holds the second, while the last status argument stays hostServer.
		status.addIP(s3, hostServer, us, hostServer);
		addIP(s3, hostServer, us, true);
		
		status.addService(s3, sharedPort, "http");
		status.addServiceServer(s3, sharedPort, hostServer, "UP");
		status.addServiceServer(s3, sharedPort, us, "UP");
		addService(s3, sharedPort, "http", true);
		
		status.addIP(s4, hostServer, us, hostServer);
		addIP(s4, hostServer, us, true);
		
		status.addService(s4, sharedPort, "http");
		status.addServiceServer(s4, sharedPort, hostServer, "UP");
		status.addServiceServer(s4, sharedPort, us, "UP");
		addService(s4, sharedPort, "http", true);
		
		status.addIP(s5, hostServer, us, hostServer);
		addIP(s5, hostServer, us, true);
		
		status.addIP(s6, hostServer, us, hostServer);
		addIP(s6, hostServer, us, true);
		
		status.addIP(s7, hostServer, us, hostServer);
		addIP(s7, hostServer, us, true);
		
		endTestSetup();
		
		status.delServer(us);
		status.updateIP(s3, hostServer, "", hostServer);
		status.updateIP(s4, hostServer, "", hostServer);
		status.updateIP(s5, hostServer, "", hostServer);
		status.updateIP(s6, hostServer, "", hostServer);
		status.updateIP(s7, hostServer, "", hostServer);
		delServer(us, true);
		
		// host "takes over"
		status.addIP(s8, hostServer, "", hostServer);
		addIP(s8, hostServer, "0.0.0.0", true);
		
		checkStatus();

		// CASE 2.2.2: With NO Shared Service Availability on the remaining Server
		System.out.println("CASE 2.2.2: Deleting Server that was UP and Backup,");
		System.out.println("  w/ Shared Service NOT Avail. on remaining server");
		System.out.println("----------------------------------------------");
		cleanStatusAndCluster();
		
		startTestSetup();
		status.addServer(us, "UP");
		addServer(us, true);
		
		status.addIP(s3, hostServer, us, hostServer);
		addIP(s3, hostServer, us, true);
		
		status.addService(s3, otherServerOnlyPort, "http");
		status.addServiceServer(s3, otherServerOnlyPort, hostServer, "DOWN");
		status.addServiceServer(s3, otherServerOnlyPort, us, "UP");		
		// Unlike 2.2.1, the s3 expectation is rewritten so its last slot is us, because the
		// service is UP only on us. This happens after both service-server entries are recorded
		// and before the cluster addService call.
		status.updateIP(s3, hostServer, us, us);
		addService(s3, otherServerOnlyPort, "http", true);
		
		status.addIP(s4, hostServer, us, hostServer);
		addIP(s4, hostServer, us, true);
		
		status.addService(s4, otherServerOnlyPort, "http");
		status.addServiceServer(s4, otherServerOnlyPort, hostServer, "DOWN");
		status.addServiceServer(s4, otherServerOnlyPort, us, "UP");		
		// Same rewrite for s4. s5 to s7 have no service and keep hostServer as their last slot
		// until the deletion.
		status.updateIP(s4, hostServer, us, us);
		addService(s4, otherServerOnlyPort, "http", true);
		
		status.addIP(s5, hostServer, us, hostServer);
		addIP(s5, hostServer, us, true);
		
		status.addIP(s6, hostServer, us, hostServer);
		addIP(s6, hostServer, us, true);
		
		status.addIP(s7, hostServer, us, hostServer);
		addIP(s7, hostServer, us, true);
		
		endTestSetup();
		
		status.delServer(us);
		// The deletion expectations are identical to the other cases, so the last slot of s3 and
		// s4 goes back from us to hostServer.
		status.updateIP(s3, hostServer, "", hostServer);
		status.updateIP(s4, hostServer, "", hostServer);
		status.updateIP(s5, hostServer, "", hostServer);
		status.updateIP(s6, hostServer, "", hostServer);
		status.updateIP(s7, hostServer, "", hostServer);
		delServer(us, true);
		
		// host "takes over"
		status.addIP(s9, hostServer, "", hostServer);
		addIP(s9, hostServer, "0.0.0.0", true);
		
		checkStatus();
		
		// case 2.3: Server that was DOWN and Primary for a site IP
		
		// CASE 2.3.1: With Shared Service Availability on the remaining Server
		System.out.println("CASE 2.3.1: Deleting Server that was DOWN and Primary,");
		System.out.println("  w/ Shared Service Avail. on remaining server");
		System.out.println("----------------------------------------------");
		cleanStatusAndCluster();
		
		startTestSetup();
		// The deleted server is registered as DOWN from the start, so 2.3 and 2.4 delete a server
		// that was not serving when it was removed.
		status.addServer(ds, "DOWN");
		addServer(ds, true);
		
		// ds is in the first slot but the last argument is hostServer, unlike 2.1.1 where it
		// matched the first slot.
		status.addIP(s3, ds, hostServer, hostServer);
		addIP(s3, ds, hostServer, true);
		
		status.addService(s3, sharedPort, "http");
		status.addServiceServer(s3, sharedPort, hostServer, "UP");
		// ds is recorded UP for the service even though the server itself was added as DOWN.
		status.addServiceServer(s3, sharedPort, ds, "UP");
		addService(s3, sharedPort, "http", true);
		
		status.addIP(s4, ds, hostServer, hostServer);
		addIP(s4, ds, hostServer, true);
		
		status.addService(s4, sharedPort, "http");
		status.addServiceServer(s4, sharedPort, hostServer, "UP");
		status.addServiceServer(s4, sharedPort, ds, "UP");
		addService(s4, sharedPort, "http", true);
		
		status.addIP(s5, ds, hostServer, hostServer);
		addIP(s5, ds, hostServer, true);
		
		status.addIP(s6, ds, hostServer, hostServer);
		addIP(s6, ds, hostServer, true);
		
		status.addIP(s7, ds, hostServer, hostServer);
		addIP(s7, ds, hostServer, true);
		
		endTestSetup();
		
		status.delServer(ds);
		status.updateIP(s3, hostServer, "", hostServer);
		status.updateIP(s4, hostServer, "", hostServer);
		status.updateIP(s5, hostServer, "", hostServer);
		status.updateIP(s6, hostServer, "", hostServer);
		status.updateIP(s7, hostServer, "", hostServer);
		delServer(ds, true);
		
		// host "takes over"
		status.addIP(s8, hostServer, "", hostServer);
		addIP(s8, hostServer, "0.0.0.0", true);
		
		checkStatus();
		
		// CASE 2.3.2: With NO Shared Service Availability on the remaining Server
		System.out.println("CASE 2.3.2: Deleting Server that was DOWN and Primary,");
		System.out.println("  w/ Shared Service NOT Avail. on remaining server");
		System.out.println("----------------------------------------------");
		cleanStatusAndCluster();
		
		startTestSetup();
		status.addServer(ds, "DOWN");
		addServer(ds, true);
		
		status.addIP(s3, ds, hostServer, hostServer);
		addIP(s3, ds, hostServer, true);
		
		// This case uses downServerOnlyPort, while the matching backup case 2.4.2 uses
		// otherServerOnlyPort; in both, hostServer is recorded DOWN for the port.
		status.addService(s3, downServerOnlyPort, "http");
		status.addServiceServer(s3, downServerOnlyPort, hostServer, "DOWN");
		status.addServiceServer(s3, downServerOnlyPort, ds, "UP");
		addService(s3, downServerOnlyPort, "http", true);
		
		status.addIP(s4, ds, hostServer, hostServer);
		addIP(s4, ds, hostServer, true);
		
		status.addService(s4, downServerOnlyPort, "http");
		status.addServiceServer(s4, downServerOnlyPort, hostServer, "DOWN");
		status.addServiceServer(s4, downServerOnlyPort, ds, "UP");
		addService(s4, downServerOnlyPort, "http", true);
		
		status.addIP(s5, ds, hostServer, hostServer);
		addIP(s5, ds, hostServer, true);
		
		status.addIP(s6, ds, hostServer, hostServer);
		addIP(s6, ds, hostServer, true);
		
		status.addIP(s7, ds, hostServer, hostServer);
		addIP(s7, ds, hostServer, true);
		
		endTestSetup();
		
		status.delServer(ds);
		status.updateIP(s3, hostServer, "", hostServer);
		status.updateIP(s4, hostServer, "", hostServer);
		status.updateIP(s5, hostServer, "", hostServer);
		status.updateIP(s6, hostServer, "", hostServer);
		status.updateIP(s7, hostServer, "", hostServer);
		delServer(ds, true);
		
		// host "takes over"
		status.addIP(s9, hostServer, "", hostServer);
		addIP(s9, hostServer, "0.0.0.0", true);
		
		checkStatus();
		
		// case 2.4: Server that was DOWN and Backup for a site IP
		
		// CASE 2.4.1: With Shared Service Availability on the remaining Server
		System.out.println("CASE 2.4.1: Deleting Server that was DOWN and Backup,");
		System.out.println("  w/ Shared Service Avail. on remaining server");
		System.out.println("----------------------------------------------");
		cleanStatusAndCluster();
		
		startTestSetup();
		status.addServer(ds, "DOWN");
		addServer(ds, true);
		
		// As in 2.2, hostServer holds the first slot and the deleted server, here ds, holds the
		// second.
		status.addIP(s3, hostServer, ds, hostServer);
		addIP(s3, hostServer, ds, true);
		
		status.addService(s3, sharedPort, "http");
		status.addServiceServer(s3, sharedPort, hostServer, "UP");
		status.addServiceServer(s3, sharedPort, ds, "UP");
		addService(s3, sharedPort, "http", true);
		
		status.addIP(s4, hostServer, ds, hostServer);
		addIP(s4, hostServer, ds, true);
		
		status.addService(s4, sharedPort, "http");
		status.addServiceServer(s4, sharedPort, hostServer, "UP");
		status.addServiceServer(s4, sharedPort, ds, "UP");
		addService(s4, sharedPort, "http", true);
		
		status.addIP(s5, hostServer, ds, hostServer);
		addIP(s5, hostServer, ds, true);
		
		status.addIP(s6, hostServer, ds, hostServer);
		addIP(s6, hostServer, ds, true);
		
		status.addIP(s7, hostServer, ds, hostServer);
		addIP(s7, hostServer, ds, true);
		
		endTestSetup();
		
		status.delServer(ds);
		status.updateIP(s3, hostServer, "", hostServer);
		status.updateIP(s4, hostServer, "", hostServer);
		status.updateIP(s5, hostServer, "", hostServer);
		status.updateIP(s6, hostServer, "", hostServer);
		status.updateIP(s7, hostServer, "", hostServer);
		delServer(ds, true);
		
		// host "takes over"
		status.addIP(s8, hostServer, "", hostServer);
		addIP(s8, hostServer, "0.0.0.0", true);
		
		checkStatus();
		
		// CASE 2.4.2: With NO Shared Service Availability on the remaining Server
		System.out.println("CASE 2.4.2: Deleting Server that was DOWN and Backup,");
		System.out.println("  w/ Shared Service NOT Avail. on remaining server");
		System.out.println("----------------------------------------------");
		cleanStatusAndCluster();
		
		startTestSetup();
		status.addServer(ds, "DOWN");
		addServer(ds, true);
		
		// No rewrite of the last slot follows the service setup here, unlike 2.2.2, so s3 and s4
		// keep hostServer as their last slot throughout setup.
		status.addIP(s3, hostServer, ds, hostServer);
		addIP(s3, hostServer, ds, true);
		
		status.addService(s3, otherServerOnlyPort, "http");
		status.addServiceServer(s3, otherServerOnlyPort, hostServer, "DOWN");
		status.addServiceServer(s3, otherServerOnlyPort, ds, "UP");
		addService(s3, otherServerOnlyPort, "http", true);
		
		status.addIP(s4, hostServer, ds, hostServer);
		addIP(s4, hostServer, ds, true);
		
		status.addService(s4, otherServerOnlyPort, "http");
		status.addServiceServer(s4, otherServerOnlyPort, hostServer, "DOWN");
		status.addServiceServer(s4, otherServerOnlyPort, ds, "UP");
		addService(s4, otherServerOnlyPort, "http", true);
		
		status.addIP(s5, hostServer, ds, hostServer);
		addIP(s5, hostServer, ds, true);
		
		status.addIP(s6, hostServer, ds, hostServer);
		addIP(s6, hostServer, ds, true);
		
		status.addIP(s7, hostServer, ds, hostServer);
		addIP(s7, hostServer, ds, true);
		
		endTestSetup();
		
		status.delServer(ds);
		status.updateIP(s3, hostServer, "", hostServer);
		status.updateIP(s4, hostServer, "", hostServer);
		status.updateIP(s5, hostServer, "", hostServer);
		status.updateIP(s6, hostServer, "", hostServer);
		status.updateIP(s7, hostServer, "", hostServer);
		delServer(ds, true);
		
		// host "takes over"
		status.addIP(s9, hostServer, "", hostServer);
		addIP(s9, hostServer, "0.0.0.0", true);
		
		checkStatus();
		
		// case 2.5: Invalid IP Addresses passed to delServer call
		
		// CASE 2.5.1: Server deleting itself (fail)
		System.out.println("CASE 2.5.1: Server Deleting itself (fail case)");
		System.out.println("----------------------------------------------");
		cleanStatusAndCluster();
		
		// Every 2.5 case shares this small setup: one UP server us and the single site IP s3 with
		// us in the first slot.
		startTestSetup();
		status.addServer(us, "UP");
		addServer(us, true);
		
		status.addIP(s3, us, hostServer, us);
		addIP(s3, us, hostServer, true);
		endTestSetup();
		
		// No status change is recorded before the rejected delete, so checkStatus expects the
		// setup to be left intact.
		delServer(hostServer, false);
		
		// After each rejected delete, one addIP is expected to succeed. The 2.5 cases alternate
		// between s5 and s4 for it, so the final expected state is the setup plus one extra IP.
		status.addIP(s5, us, hostServer, us);
		addIP(s5, us, hostServer, true);
		
		checkStatus();
		
		// CASE 2.5.2: Server with addr. of an existing site IP (fail)
		System.out.println("CASE 2.5.2: Deleting Server with addr. of an existing site IP (fail case)");
		System.out.println("----------------------------------------------");
		cleanStatusAndCluster();
		
		startTestSetup();
		status.addServer(us, "UP");
		addServer(us, true);
		
		status.addIP(s3, us, hostServer, us);
		addIP(s3, us, hostServer, true);
		endTestSetup();
		
		// s3 is a configured site IP rather than a server address, so the delete is passed with
		// false.
		delServer(s3, false);
		
		status.addIP(s4, us, hostServer, us);
		addIP(s4, us, hostServer, true);
		
		checkStatus();

		// CASE 2.5.3: Server that has addr. of an unconfigured IP on the subnet (fail)
		System.out.println("CASE 2.5.3: Deleting Server that has addr. of an unconfigured IP on the subnet (fail case)");
		System.out.println("----------------------------------------------");
		cleanStatusAndCluster();
		
		startTestSetup();
		status.addServer(us, "UP");
		addServer(us, true);
		
		status.addIP(s3, us, hostServer, us);
		addIP(s3, us, hostServer, true);
		endTestSetup();
		
		// ds was never added in this case, so the address is on the subnet list but not part of
		// the cluster.
		delServer(ds, false);
		
		status.addIP(s5, us, hostServer, us);
		addIP(s5, us, hostServer, true);
		
		checkStatus();

		// CASE 2.5.4: Server that's connected to another cluster (fail)
		System.out.println("CASE 2.5.4: Deleting a Server that's connected to another cluster (fail case)");
		System.out.println("----------------------------------------------");
		cleanStatusAndCluster();
		
		startTestSetup();
		status.addServer(us, "UP");
		addServer(us, true);
		
		status.addIP(s3, us, hostServer, us);
		addIP(s3, us, hostServer, true);
		endTestSetup();
		
		// bs comes from busyServers; this case's heading describes it as belonging to another
		// cluster.
		delServer(bs, false);
		
		status.addIP(s4, us, hostServer, us);
		addIP(s4, us, hostServer, true);
		
		checkStatus();

		// CASE 2.5.5: Server w/ an IP Addr. outside subnet (fail)
		System.out.println("CASE 2.5.5: Deleting Server w/ an IP Addr. outside subnet (fail case)");
		System.out.println("----------------------------------------------");
		cleanStatusAndCluster();
		
		startTestSetup();
		status.addServer(us, "UP");
		addServer(us, true);
		
		status.addIP(s3, us, hostServer, us);
		addIP(s3, us, hostServer, true);
		endTestSetup();
		
		// outsideIP is inherited from the parent and is passed as the address lying outside the
		// subnet.
		delServer(outsideIP, false);
		
		status.addIP(s5, us, hostServer, us);
		addIP(s5, us, hostServer, true);
		
		checkStatus();

		// CASE 2.5.6: Server w/ a non-existent IP Addr. (fail)
		System.out.println("CASE 2.5.6: Deleting Server w/ a non-existent IP Addr. (fail case)");
		System.out.println("----------------------------------------------");
		cleanStatusAndCluster();
		
		startTestSetup();
		status.addServer(us, "UP");
		addServer(us, true);
		
		status.addIP(s3, us, hostServer, us);
		addIP(s3, us, hostServer, true);
		endTestSetup();
		
		// badIP is inherited from the parent and is passed as the non-existent address named in
		// the heading.
		delServer(badIP, false);
		
		status.addIP(s4, us, hostServer, us);
		addIP(s4, us, hostServer, true);
		
		checkStatus();

		// CASE 2.5.7: Server w/ a 0.0.0.0 IP Addr. (fail)
		System.out.println("CASE 2.5.7: Deleting Server w/ a 0.0.0.0 IP Addr.  (fail case)");
		System.out.println("----------------------------------------------");
		cleanStatusAndCluster();
		
		startTestSetup();
		status.addServer(us, "UP");
		addServer(us, true);
		
		status.addIP(s3, us, hostServer, us);
		addIP(s3, us, hostServer, true);
		endTestSetup();
		
		delServer("0.0.0.0", false);
		
		status.addIP(s5, us, hostServer, us);
		addIP(s5, us, hostServer, true);
		
		checkStatus();

		// CASE 2.5.8: Server w/ a NULL IP Addr. (fail)
		System.out.println("CASE 2.5.8: Deleting Server w/ a NULL IP Addr.  (fail case)");
		System.out.println("----------------------------------------------");
		cleanStatusAndCluster();
		
		startTestSetup();
		status.addServer(us, "UP");
		addServer(us, true);
		
		status.addIP(s3, us, hostServer, us);
		addIP(s3, us, hostServer, true);
		endTestSetup();
		
		// The NULL case passes an empty string, not a Java null, to delServer.
		delServer("", false);
		
		status.addIP(s4, us, hostServer, us);
		addIP(s4, us, hostServer, true);
		
		checkStatus();
	}
}
