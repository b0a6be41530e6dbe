/*
 * Runs a stress fail-over case in which upServers[1] is unplugged from its hub port while many IPs
 * and services change, then plugged back in. Setup adds 20 IPs, alternating the order of
 * hostServer and upServer between even and odd indices, and puts five http services on each. While
 * the server is down, the order is swapped for every pair and each service is replaced by one ten
 * ports higher. Each cluster command is paired with a matching call on status, and checkStatus
 * runs at each checkpoint. After reconnecting, the case adjusts status, waits, swaps the spare
 * links both ways and deletes ips[0].
 */
package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

public class ScriptStressFailOver extends FailOverTestScript {

    ScriptStressFailOver(Cluster cluster, Test test, int id) {
        super(cluster,test,id);
    }

    void script() throws UnknownHostException {
        String upServer; // server that gets disconnected and reconnected
        upServer = upServers[1];
        System.out.println("Fail Over Test 4: Large Change of State while Server is Disconnected");
        System.out.println("====================================================================");
	      NetworkUtils.getHubPortByIP(hostServer);
        int upServerHubPort = NetworkUtils.getHubPortByIP(upServer);

        System.out.println("CASE 4.1: Disconnect a server, Modify MANY IPs/Services and Reconnect");
        System.out.println("-----------------------------------------------");
		    cleanStatusAndCluster();
		    int numIps = 20;
		    int numServices = 5;
		    // Original services use ports firstServicePort to firstServicePort+4, and the later
		    // replacements use +10 to +14, so the two sets never overlap while both exist.
		    int firstServicePort = sharedPort + 1140;

        startTestSetup();

        status.addServer(upServer,"UP");
        addServer(upServer,true);
        
        
        // add IPs
        for (int i = 0; i < numIps/2; i++ ) {
            // Even-indexed IPs list hostServer first and odd-indexed IPs list upServer first; with
            // numIps 20 the loop runs 10 times and covers ips[0] through ips[19].
            status.addIP(ips[2*i],hostServer,upServer,hostServer);
            addIP(ips[2*i],hostServer,upServer,true);
            status.addIP(ips[2*i+1],upServer,hostServer,upServer);
            addIP(ips[2*i+1],upServer,hostServer,true);
        }
  
        // addservice on all IPs for both servers
        // 5 services per ip
        for (int i = 0; i < numIps; i++ ) {

            // Each of the 20 IPs gets numServices ports, giving 100 services, each registered on
            // both servers as DOWN in status.
            for (int j = firstServicePort; j < firstServicePort + numServices; j++ ) {
                status.addService(ips[i],j,"http");
                status.addServiceServer(ips[i],j,hostServer,"DOWN");
                status.addServiceServer(ips[i],j,upServer,"DOWN");
                addService(ips[i],j,"http",true);
            }
        }
        endTestSetup();

        // The hub port was looked up from upServer's address before the case started, so the same
        // port can be used by plugToNtk later.
        unplugFromNtk(upServer, upServerHubPort,1);
        status.updateServer(upServer,"DOWN");
        // update IP's
        int cur = 0;
		    for (int i = 0; i < numIps/2; i++ ) {
            cur = 2*i+1;
            status.updateIP(ips[cur],upServer,hostServer,hostServer);
        }
		    // Swaps the server order for every pair while upServer is unplugged: even IPs now list
		    // upServer first and odd IPs list hostServer first.
		    for (int i = 0; i < numIps/2; i++ ) {
            cur = 2*i;
            status.updateIP(ips[cur],upServer,hostServer,hostServer);
            updateIP(ips[cur],upServer,hostServer,true);
            cur = 2*i+1;
            status.updateIP(ips[cur],hostServer,upServer,hostServer);
            updateIP(ips[cur],hostServer,upServer,true);
        }
        // delservice && addservice 
        for (int i = 0; i < numIps; i++ ) {

            // Every original port is deleted before any replacement is added for the same IP.
            for (int j = firstServicePort; j < firstServicePort + numServices; j++ ) {
                status.delService(ips[i],j);
                delService(ips[i],j,true);
            }
				    // Each replacement is port j+10, and status expects it DOWN on hostServer and
				    // UP on upServer.
				    for (int j = firstServicePort; j < firstServicePort + numServices; j++ ) {
        				// add the services
        				status.addService(ips[i],j+10,"http");
        				status.addServiceServer(ips[i],j+10,hostServer,"DOWN");
        				status.addServiceServer(ips[i],j+10,upServer,"UP");
        				addService(ips[i],j+10,"http",true);
            }
        }
        // This check runs while upServer is still unplugged.
        checkStatus();
        
        // now reconnect
        plugToNtk(upServer, upServerHubPort,1);
        status.updateServer(upServer,"UP");
        
        // keep the changes to the upServer, other changes are reflected while disconnected
        for (int i = 0; i < numIps/2; i++ ) {
            // After reconnection only the even IPs change in status, and only in their last
            // argument, which becomes upServer.
            cur = 2*i;
            status.updateIP(ips[cur],upServer,hostServer,upServer);
        }
        for (int i = 0; i < numIps; i++ ) {
            // Every replacement service (j+10) is now expected DOWN on upServer; hostServer's
            // entries are left as set while disconnected.
            for (int j = firstServicePort; j < firstServicePort + numServices; j++ ) {
                // only the services on the upServer are affected, so update
        				status.updateServiceServer(ips[i],j+10,upServer,"DOWN");
            }
        }
        // Gives the cluster 5000 ms to settle before the first check after reconnecting.
        trySleeping(5000,"waiting for the interfaces to be switched");
		    checkStatus();
		    // Moves the spare link from hostServer to upServer, checks, then moves it back, so
		    // hostServer ends on the spare link again.
		    disconnectFromSpare(hostServer, 2);
		    connectToSpare(upServer, 2);
		    checkStatus();
		    disconnectFromSpare(upServer, 2);
		    connectToSpare(hostServer, 2);

        // clean up
        status.delIP(ips[0]);
		    // The five replacement services of ips[0] are removed from status together with the IP
		    // before delIP is sent.
		    for (int j = firstServicePort; j < firstServicePort + numServices; j++ ) {
		        status.delService(ips[0],j+10);
		    }
        delIP(ips[0],true);
        checkStatus();
		    // end case 4.1
    }
}
