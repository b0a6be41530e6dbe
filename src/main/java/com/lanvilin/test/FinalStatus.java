/*
 * Keeps an expected picture of a cluster in three hash tables and checks it two ways: servers with
 * an up or down state, floating IP addresses with their candidate and active servers, and services
 * keyed by address and port with a status per server. Callers build the picture with the add,
 * update and del methods. These take textual addresses, resolve them with InetAddress.getByName,
 * and return false when the entry is already present (add) or absent (update, del). The obeys
 * methods compare the picture with the state reported by a Cluster object, while the
 * matchesRealWorld methods probe the live network instead. The list getters clone a table under
 * the object's lock, so comparisons and dumps walk a fixed copy.
 */
package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;
import com.lanvilin.cluster.ClusterIP;
import com.lanvilin.cluster.ClusterServer;
import com.lanvilin.cluster.ClusterService;
import com.lanvilin.cluster.ClusterServiceKey;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

class FinalStatus {
    /**
     * Despite the name, this is an ordinary void method, not a constructor, so it runs only when
     * called by name. Calling it replaces all three tables with empty ones, discarding every
     * expected entry; the field initializers at the bottom already create the tables.
     */
    public void FinalStatus() {
        servers = new Hashtable();
        IPs = new Hashtable();
        services = new Hashtable();
    }

    /**
     * Rejects an address already present, so the first status given for a server wins until
     * updateServer changes it. Any status other than "up" in any letter case, such as "Down" or
     * "unknown", records the server as down.
     */
    public boolean addServer(String ipAddr, 
        String status) throws UnknownHostException {

        InetAddress addr = InetAddress.getByName(ipAddr);
        
        if (getServerByAddress(addr) != null) {
            return false;
        }

        ClusterServer server = new ClusterServer(addr);
        server.setUp(status.toLowerCase().equals("up"));

        // The resolved InetAddress is the key, so "host" and its dotted form name the same entry
        // once both resolve to the same address.
        servers.put(addr, server);
        return true;
    }

    public boolean updateServer(String ipAddr, 
        String status) throws UnknownHostException {

        InetAddress addr = InetAddress.getByName(ipAddr);
        ClusterServer server = getServerByAddress(addr);
        
        if (server == null) {
            return false;
        }

        // The lookup returned the stored object, so setUp already changes the table entry; the put
        // stores that same object under the same key again.
        server.setUp(status.toLowerCase().equals("up"));
        servers.put(addr, server);
        return true;
    }

    public boolean delServer(String ipAddr) throws UnknownHostException {
        InetAddress addr = InetAddress.getByName(ipAddr);
        ClusterServer server = getServerByAddress(addr);        
        
        if (server == null) {
            return false;
        }
        servers.remove(addr);
        return true;
    }

    /**
     * An empty secondaryServer gives a one-element candidate array holding only the primary;
     * otherwise the array holds primary then secondary. All three names are resolved before the
     * duplicate check, so an unresolvable name throws UnknownHostException even when the IP
     * already exists.
     */
    public boolean addIP(String ipAddr, 
                         String primaryServer, 
                         String secondaryServer,
                         String activeServer) throws UnknownHostException {

        InetAddress addr = InetAddress.getByName(ipAddr);

        InetAddress []servers = 
                        secondaryServer.equals("") ? new InetAddress[1] :
                                                     new InetAddress[2];
        if (servers.length == 2) {
            servers[1] = InetAddress.getByName(secondaryServer);
        }

        servers[0] = InetAddress.getByName(primaryServer);
        InetAddress addr2 = InetAddress.getByName(activeServer);

        if (getIPByAddress(addr) != null) {
            return false;
        }

        ClusterIP ip = new ClusterIP(addr, servers);
        ip.setActiveServer(addr2);
        
        IPs.put(addr, ip);
        return true;
    }

    /**
     * Builds the candidate array the same way as addIP, then changes the stored ClusterIP in
     * place, so no put is needed; a missing IP returns false before any of the server names are
     * resolved.
     */
    public boolean updateIP(String ipAddr, String primaryServer, 
        String secondaryServer, String activeServer) throws UnknownHostException {
        InetAddress addr = InetAddress.getByName(ipAddr);
        ClusterIP ip = getIPByAddress(addr);

        if (ip == null) {
            return false;
        }

        InetAddress []servers = 
                        secondaryServer.equals("") ? new InetAddress[1] :
                                                     new InetAddress[2];
        if (servers.length == 2) {
            servers[1] = InetAddress.getByName(secondaryServer);
        }

        servers[0] = InetAddress.getByName(primaryServer);
        InetAddress addr2 = InetAddress.getByName(activeServer);

        ip.setServers(servers);
        ip.setActiveServer(addr2);

        return true;
    }

    public boolean delIP(String ipAddr) throws UnknownHostException {
        InetAddress addr = InetAddress.getByName(ipAddr);

        ClusterIP ip = getIPByAddress(addr);

        if (ip == null) {
            return false;
        }

        IPs.remove(addr);
        return true;
    }

    /**
     * The protocol string is converted before the duplicate check, so whatever protocolByString
     * does with an unknown name happens even when the method then returns false.
     */
    public boolean addService(String ipAddr, 
                              int port, 
                              String protocol) throws UnknownHostException {
        InetAddress addr = InetAddress.getByName(ipAddr);
        int prot = ClusterService.protocolByString(protocol);
        
        // Lookup builds a ClusterServiceKey from address and port, while the store uses
        // service.getKey(), so those keys must compare equal for duplicates and later lookups to
        // be found.
        if (getServiceByAddressPort(addr, port) != null) {
            return false;
        }


        ClusterService service = new ClusterService(addr, port, prot);

        services.put(service.getKey(), service);
        return true;
    }

    /**
     * Records the status of one server within an existing service. A status other than "up" or
     * "down", in any letter case, changes nothing, yet the call still returns true; only a missing
     * service gives false.
     */
    public boolean addServiceServer(String ipAddr, 
                                    int port, 
                                    String serverAddress, 
                                    String status) throws UnknownHostException { 
        InetAddress addr = InetAddress.getByName(ipAddr);
        InetAddress addr2 = InetAddress.getByName(serverAddress);

        ClusterService service = getServiceByAddressPort(addr, port);
        if (service == null) {
            return false;
        }

        status = status.toLowerCase();

        // status codes: 1 = up, 2 = down
        if (status.equals("up")) {
            service.setStatus(addr2, ClusterService.STATUS_UP);
        } else if (status.equals("down")) {
            service.setStatus(addr2, ClusterService.STATUS_DOWN);
        }
        
        return true;
    }

    /**
     * Only the protocol changes; the address and port form the lookup key and stay fixed, so
     * moving a service means delService followed by addService.
     */
    public boolean updateService(String ipAddr, 
                              int port, 
                              String protocol) throws UnknownHostException {
        InetAddress addr = InetAddress.getByName(ipAddr);

        ClusterService service = getServiceByAddressPort(addr, port);
        if (service == null) {
            return false;
        }

        int prot = ClusterService.protocolByString(protocol);
        service.setProtocol(prot);
        return true;
    }

    /**
     * Same body as addServiceServer: setStatus is applied to the stored service whether or not the
     * server already had a status there.
     */
    public boolean updateServiceServer(String ipAddr, 
                                       int port, 
                                       String serverAddress, 
                                       String status) throws UnknownHostException { 
        InetAddress addr = InetAddress.getByName(ipAddr);
        InetAddress addr2 = InetAddress.getByName(serverAddress);

        ClusterService service = getServiceByAddressPort(addr, port);

        if (service == null) {
            return false;
        }

        status = status.toLowerCase();

        // status codes: 1 = up, 2 = down
        if (status.equals("up")) {
            service.setStatus(addr2, ClusterService.STATUS_UP);
        } else if (status.equals("down")) {
            service.setStatus(addr2, ClusterService.STATUS_DOWN);
        }
        
        return true;
    }
    public boolean delService(String ipAddr, int port) throws UnknownHostException {
        InetAddress addr = InetAddress.getByName(ipAddr);
        ClusterService service = getServiceByAddressPort(addr, port);

        if (service == null) {
            return false;
        }
        
        services.remove(service.getKey());
        return true;
    }


    /**
     * The lock is held only while cloning, so the walk over the reported list sees a fixed copy of
     * the expected servers. Each reported server must exist in the copy with the same up flag and
     * is then removed from it. Whatever stays in the copy was expected but never reported. For
     * example, expected {A up, B up} against reported {A up} leaves B, which is printed as not
     * seen, and the result is false.
     */
    boolean serversObey(Cluster status, boolean noisy) {
        Hashtable serversLeft;

        synchronized(this) {
            serversLeft = (Hashtable) servers.clone();
        }
        Enumeration statusServers = status.getServerList();

        while (statusServers.hasMoreElements()) {
            ClusterServer st = (ClusterServer) statusServers.nextElement();
            ClusterServer expected = (ClusterServer) 
                                        serversLeft.get(st.getAddress());

            // The first unexpected or mismatched server ends the check at once, so later reported
            // servers are never examined or printed.
            if (expected == null) {
                // didn't exist in expected
                if (noisy) {
                    System.out.println("ServersObey:\n  cluster Server " +
                                       st.getAddress().getHostAddress() + 
                                       " is not expected"); 
                }
                return false;
            }

            if (expected.isUp() != st.isUp()) {
                // had wrong status
                if (noisy) {
                    System.out.println("ServersObey:\n  cluster Server " +
                                       st.getAddress().getHostAddress() + 
                                       " has wrong status");
                }
                return false;
            }
            
            // get rid of the expected entry
            serversLeft.remove(st.getAddress());
        }

        // All leftovers are walked even when noisy is false; printing is the only thing the loop
        // does, and false follows whatever its length.
        if (serversLeft.size() > 0) {
            Enumeration moreServers = serversLeft.elements();
            while (moreServers.hasMoreElements()) {
                ClusterServer st = (ClusterServer) moreServers.nextElement(); 
                if (noisy) {
                   System.out.println("ServersObey:\n  cluster Server " +
                                      st.getAddress().getHostAddress() + 
                                      " was not seen");
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Same scheme as serversObey, but a match is decided by ClusterIP.equals, so whatever that
     * compares (candidate servers, active server or more) must agree between the expected and
     * reported objects.
     */
    boolean IPsObey(Cluster status, boolean noisy) {
        Hashtable IPsLeft;

        synchronized(this) {
            IPsLeft = (Hashtable) IPs.clone();
        }
        
        Enumeration statusIPs = status.getIPList();

        while (statusIPs.hasMoreElements()) {
            ClusterIP st = (ClusterIP) statusIPs.nextElement();
            ClusterIP expected = (ClusterIP) IPsLeft.get(st.getAddress());

            if (expected == null) {
                // didn't exist in expected
                if (noisy) {
                   System.out.println("IPsObey:\n  cluster IP " +
                                      st.getAddress().getHostAddress() + 
                                      " is not expected"); 
                }
                return false;
            }

            if (!expected.equals(st)) {
                // had wrong configuration/status
                if (noisy) {
                   System.out.println("IPsObey:\n  cluster IP " +
                                      st.getAddress().getHostAddress() + 
                                      " has wrong config/status");
                }
                return false;
            }
            
            // get rid of the expected entry
            IPsLeft.remove(st.getAddress());
        }

        if (IPsLeft.size() > 0) {
            Enumeration moreIPs = IPsLeft.elements();
            while (moreIPs.hasMoreElements()) {
                ClusterIP st = (ClusterIP) moreIPs.nextElement();
                if (noisy) {
                   System.out.println("IPsObey:\n  cluster IP " +
                                      st.getAddress().getHostAddress() + 
                                      " was not seen");
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Same scheme as serversObey, keyed by the service key. The match test is called on the
     * reported service with the expected one as its argument, so which side is lenient depends on
     * consistentWithExpected.
     */
    boolean servicesObey(Cluster status, boolean noisy) {
        Hashtable servicesLeft;

        synchronized(this) {
            servicesLeft = (Hashtable) services.clone();
        }

        Enumeration statusServices = status.getServiceList();

        while (statusServices.hasMoreElements()) {
            ClusterService st = (ClusterService) statusServices.nextElement();
            ClusterService expected = (ClusterService) 
                                            servicesLeft.get(st.getKey());

            if (expected == null) {
                // didn't exist in expected
                if (noisy) {
                    System.out.println("ServicesObey:\n  cluster service " +
                                       st.getAddress().getHostAddress() + 
                                       " port " + st.getPort() + 
                                       " is not expected");
                }
                return false;
            }

            if (!st.consistentWithExpected(expected)) {
                // had wrong configuration/status
                if (noisy) {
                    System.out.println("ServicesObey:\n  cluster service " +
                                       st.getAddress().getHostAddress() + 
                                       " port " + st.getPort() + 
                                       " has wrong config/status");
                } 
                return false;
            }
            
            // get rid of the expected entry
            servicesLeft.remove(st.getKey());
        }

        if (servicesLeft.size() > 0) {
            Enumeration moreServices = servicesLeft.elements();
            while (moreServices.hasMoreElements()) {
                ClusterService st = (ClusterService) moreServices.nextElement();
                if (noisy) {
                    System.out.println("ServicesObey:\n  cluster service " + 
                                       st.getAddress().getHostAddress() + 
                                       " port " + st.getPort() +
                                       " was not seen");
                } 
            }
            return false;
        }

        return true;
    }

    /**
     * Runs all three checks even after one fails, so every kind of mismatch is printed in a single
     * call; the full expected and reported states are dumped once at the end if any check failed.
     */
    public boolean obeys(Cluster status) {
        boolean result = true;
        
        if (!serversObey(status, true)) {
            result = false;
        }

        if (!IPsObey(status, true)) {
            result =  false;
        }

        if (!servicesObey(status, true)) {
            result =  false;
        }

        if (!result) {
            dumpBothStates(status);
        }

        return result;
    }

    /**
     * Stops at the first failing check and prints nothing; result is never changed, so reaching
     * the end always returns true.
     */
    public boolean obeysNoOutput(Cluster status) {
        boolean result = true;

        if (!serversObey(status, false)) {
            return false;
        }

        if (!IPsObey(status, false)) {
            return false;
        }

        if (!servicesObey(status, false)) {
            return false;
        }
        return result;
    }

    /**
     * The && operator stops at the first failing check, so later checks, including their network
     * probes, never run after a failure.
     */
    public boolean matchesRealWorldNoOutput(Cluster status) {
        if (serversMatchRW(status, false) && ipsMatchRW(status, false) &&
                            servicesMatchRW(status, false)) {
            return true;
        }

        return false;
    }

    /**
     * Even in noisy mode the && chain stops at the first failing group, so a server mismatch hides
     * any IP or service mismatches from the output.
     */
    public boolean matchesRealWorld(Cluster status) {
        if (serversMatchRW(status, true) && ipsMatchRW(status, true) && 
                            servicesMatchRW(status, true)) {
            return true;
        }

        return false;
    }

    boolean serversMatchRW(Cluster status, boolean noisy) {
        boolean result = true; 

        // Walks a clone of the expected servers; the status argument is not consulted here.
        Enumeration servers = getServerList();

        while (servers.hasMoreElements()) {
            ClusterServer server = (ClusterServer) servers.nextElement();
            try {
                // A server counts as up in the real world when something answers on port 9050 of
                // its address; the expected up flag must equal that result.
                boolean isup = NetworkUtils.isServiceRunning(
                                          server.getAddress().getHostAddress(),
                                          9050);
                if (isup != server.isUp()) {
                    // In noisy mode every mismatch is printed and the walk goes on; in quiet mode
                    // the first mismatch returns false.
                    result = false; 
                    if (noisy) {
                        System.out.println("ERROR: server " + server + 
                                           ": status-up " + server.isUp() +
                                           ", pingable " + isup);
                    } else {
                        // we know this is invalid.. shortcircuit!
                        return false;
                    }
                }
            } catch (Exception e) {
                // A failed probe counts as a mismatch. Its message and stack trace print even when
                // noisy is false, and quiet mode then returns at once.
                result = false; 
                System.out.println("ERROR: serversMatchRW" 
                                   + ": while checking " + 
                                   server.getAddress().getHostAddress() + 
                                   " exception " + e);
                e.printStackTrace();

                if (!noisy) {
                    return false;
                }
            }
        }
        return result;
    }

    String getEtherAddress(InetAddress address) {
        return getEtherAddress(address.getHostAddress());
    }

    /**
     * Returns null both when the lookup throws and when no address is found. A null first lookup
     * triggers a ping and one retry; the ping's own result is ignored.
     */
    String getEtherAddress(String address) {
        String etherAddress;
        try {
            etherAddress = NetworkUtils.getEtherAddress(address);

            if (etherAddress == null) {
                NetworkUtils.isHostPingable(address);
                etherAddress = NetworkUtils.getEtherAddress(address);
            }
        } catch (Exception e) {
            System.out.println("ERROR: " + 
                               "exception while trying to get ether address "+
                               "for " + address + ": " + e);
            e.printStackTrace();
            System.out.flush();
            return null;

        }
        
        return etherAddress;
    }
    
    /**
     * Cache of hardware addresses by server InetAddress. Only successful lookups are stored, so a
     * server whose address could not be found is looked up again on every call.
     */
    Hashtable serverEthers = new Hashtable();

    String getServerEtherAddress(InetAddress server) {
        String ret = (String) serverEthers.get(server);
        if (ret != null) {
            return ret;
        }

        ret = getEtherAddress(server);
        if (ret != null) {
            serverEthers.put(server, ret);
        } else {
            System.out.println("ERROR: could not get ethernet address for " + 
                          "server " + server.getHostAddress());
        }
        System.out.flush();
        return ret;
    }

    boolean ipsMatchRW(Cluster status, boolean noisy) {
        boolean result = true;

        Enumeration IPs = getIPList();

        while (IPs.hasMoreElements()) {
            ClusterIP ip = (ClusterIP) IPs.nextElement();
            InetAddress activeServer = ip.getActiveServer();

            String ipEther = getEtherAddress(ip.getAddress());

            if (ipEther == null) {
                // an IP expected down is rightly on no host
                if (activeServer.getHostAddress().equals("0.0.0.0")) continue;
                result = false;
                if (noisy) {
                    System.out.println("ERROR: ip " + 
                                        ip.getAddress().getHostAddress() + ":" +
                                        " appears in status but is not " +
                                        "configured on any host");
                } else {
                    return false;
                }
                // Skips the remaining comparisons, which need a non-null ipEther.
                continue;
            }

            if (activeServer.getHostAddress().equals("0.0.0.0") && 
                ipEther != null) {
                result = false;
                if (noisy) {
                    System.out.println("ERROR: ip " + 
                                       ip.getAddress().getHostAddress() + 
                                       ": status down but on ether " +
                                       ipEther);
                } else {
                    return false;
                }
                continue;
            }

            // If the active server's own address cannot be found, getServerEtherAddress returns
            // null and equals gives false, so the IP is reported as a mismatch.
            if (!ipEther.equals(getServerEtherAddress(activeServer))) {
                result = false;
                if (noisy) {
                    System.out.println("ERROR: ip " + 
                                       ip.getAddress().getHostAddress() + 
                                       " has ethernet address " + ipEther +
                                       ", not expected " + 
                                       getServerEtherAddress(activeServer) +
                                        " (server " + activeServer + ")");

                    // Purely diagnostic in noisy mode: the IP's ARP entry is deleted and the
                    // address is looked up again and printed, while result stays false whatever
                    // the new lookup shows. A failed deletion is printed and swallowed.
                    try {
                        NetworkUtils.delArpEntry(
                                          ip.getAddress().getHostAddress());

                        System.out.println("\tNote: Ether address for " +
                                          ip.getAddress().getHostAddress() + 
                                          " after deleting arp entry is " + 
                                          getEtherAddress(ip.getAddress()));
                    } catch (Exception e) {
                        System.out.println("\tOops, could not delete arp " +
                                           "entry due to " + e);
                    }
                } else {
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * A service's expected state is its status on the active server of the IP with the same
     * address; it must equal whether the service port accepts a connection right now.
     */
    boolean servicesMatchRW(Cluster status, boolean noisy) {
        boolean result = true;

        Enumeration services = getServiceList();

        while (services.hasMoreElements()) {
            ClusterService service = (ClusterService) services.nextElement();
            ClusterIP ip = getIPByAddress(service.getAddress());
            // With no expected IP for the service address the status is taken as 0, which is then
            // compared with STATUS_UP like any other value.
            int activeStatus = ip == null ? 0 : service.getStatus(ip.getActiveServer());
            boolean reachable = NetworkUtils.isServiceRunning( 
                                                       service.getAddress(), 
                                                       service.getPort());
            // status code 1 means up
            if (reachable != (activeStatus == ClusterService.STATUS_UP)) {
                result = false;
                if (noisy) {
                    System.out.println("ERROR: service " + 
                                       service.getAddress().getHostAddress() +
                                       " port " + service.getPort() + 
                                       ": status " + activeStatus +
                                       " reachable " + reachable);
                } else {
                    return false;
                }
            } 
        }
        return result;
    }

    /**
     * Hashtable.clone copies the table but not its values, so the enumeration is fixed against
     * later adds and removes while its elements are the same objects the table holds.
     */
    public synchronized Enumeration getServerList() {
        Hashtable ret = (Hashtable) (servers.clone());
        return ret.elements();
    }

    public synchronized ClusterServer getServerByAddress(InetAddress addr) {
        return (ClusterServer) servers.get(addr);
    }

    public synchronized Enumeration getIPList() {
        Hashtable ret = (Hashtable) (IPs.clone());
        return ret.elements();
    }

    public synchronized ClusterIP getIPByAddress(InetAddress addr) {
        return (ClusterIP) IPs.get(addr);
    }

    public synchronized Enumeration getServiceList() {
        Hashtable ret = (Hashtable) (services.clone());
        return ret.elements();
    }

    /**
     * A fresh key is built for each lookup, so lookups depend on ClusterServiceKey equality rather
     * than on identity with the stored key.
     */
    public synchronized ClusterService getServiceByAddressPort(
                                            InetAddress addr, 
                                            int port) {
        ClusterServiceKey key = new ClusterServiceKey(addr, port);
        return (ClusterService) services.get(key);
    }

    /**
     * All three snapshots are taken before any output, so the dump shows the tables as they stood
     * at the start, ordered as servers, then IPs, then services.
     */
    public void dump() { 
        Enumeration serversEnum = getServerList();
        Enumeration IPsEnum = getIPList();
        Enumeration servicesEnum = getServiceList();

        while (serversEnum.hasMoreElements()) {
            ((ClusterServer) serversEnum.nextElement()).dump();
        } 

        while (IPsEnum.hasMoreElements()) {
            ((ClusterIP) IPsEnum.nextElement()).dump();
        }

        while (servicesEnum.hasMoreElements()) {
            ((ClusterService) servicesEnum.nextElement()).dump();
        }
    }

    /**
     * Expected state prints first through dump, then the reported state through the Cluster
     * object's own dumpStatus.
     */
    public void dumpBothStates(Cluster status) {
        System.out.println("Expected STATUS ==>");
        dump();

        System.out.println("Actual STATUS == >");
        status.dumpStatus();
    }
    /**
     * Expected servers keyed by resolved InetAddress; each value is a ClusterServer carrying its
     * up flag.
     */
    Hashtable servers = new Hashtable();
    /**
     * Expected floating IPs keyed by their own InetAddress; each ClusterIP holds its candidate
     * servers and its active server.
     */
    Hashtable IPs = new Hashtable();
    /**
     * Expected services keyed by the object returned from ClusterService.getKey(), looked up with
     * a ClusterServiceKey built from address and port.
     */
    Hashtable services = new Hashtable();
}
