/*
 * Prints every parameter in the four inherited string arrays upServers, busyServers, downServers
 * and ips, then the single IPs and the port numbers, one per line. It only reads fields and writes
 * to standard output; nothing is added to the cluster and no status is checked.
 */
package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;

import java.net.UnknownHostException;

// ---------------------------------------------------------------------------
public class ScriptParamDebug extends ParameterizedTestScript {
// ---------------------------------------------------------------------------
	
    ScriptParamDebug(Cluster cluster, Test test, int testNumber){
        super(cluster, test, testNumber);
    }

    // ---------------------------------------------------------------------------

    void script() throws UnknownHostException {

        System.out.println("TESTING PARAMETERS:");
        
        System.out.println("\nupServers:");
        printStrArray(upServers);
        System.out.println("\nbusyServers:");
        printStrArray(busyServers);
        System.out.println("\ndownServers:");
        printStrArray(downServers);
        System.out.println("\nips:");
        printStrArray(ips);
        
        System.out.println("\nbusySiteIP:\t" + busySiteIP);
        System.out.println("outsideIP:\t" + outsideIP);
        System.out.println("badIP:\t\t" + badIP);
        System.out.println("sharedPort:\t" + sharedPort);
        System.out.println("hostServerOnlyPort:\t" + hostServerOnlyPort);
        System.out.println("otherServerOnlyPort:\t" + otherServerOnlyPort);
        System.out.println("downServerOnlyPort:\t" + downServerOnlyPort);
    }

    // ---------------------------------------------------------------------------
    
    private void printStrArray(String[] array) {
        // Each element is printed with its index and a tab, so an index can be matched to
        // positions such as upServers[1] or ips[2*i] that other scripts read; a null element
        // prints as "null" through string concatenation.
        for (int i=0; i<array.length; i++)
            System.out.println("  " + i + "\t" + array[i]);
    }
    
    
}
