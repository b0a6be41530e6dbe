package com.lanvilin.cluster;

import com.lanvilin.util.Dbg;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** 
 * ServerStatus maintains in-memory status information for a single cluster.
 * It updates its state as events are received from servers in the cluster.
 * ServerStatus can be dumped for debugging.
 *
 */

class ServerStatus implements LineInListener, ClusterEventSource
{
    Hashtable servers; // All ClusterServer's, hashed by address.
    Hashtable IPs; // All ClusterIP's, hashed by IP.
    Hashtable services; // All ClusterService's, hashed by ClusterServiceKey.
    Cluster cluster;
    int numBeginStatus;

    ServerStatus(Cluster c) {
	servers = new Hashtable();
	IPs = new Hashtable();
	services = new Hashtable();
	cluster = c;
    }

    // LineInListener implementation.
    public void serverReplied(LineInEvent ev) {
	// don't use ev.succeeded - we watch for reply success elsewhere
	if (ev.numwords == 0) {
	    return;		// empty line
	}
	String command = ev.words[0].toLowerCase();
	if (command.equals("beginstatus")) {
	    beginStatus();
	    return;
	}
	if (command.equals("endstatus")) {
	    endStatus();
	    return;
	}
	if (command.equals("endpartialstatus")) {
	    endPartialStatus();
	    return;
	}
	if (ev.numwords >= 3 && (command.equals("status") ||
					    command.equals("config") ||
					    command.equals("remove"))) {
	    // Have a status report, config report, or remove report.
	    String objtype = ev.words[1].toLowerCase();
	    boolean isConfig = command.equals("config");
	    boolean isRemove = command.equals("remove");
	    if (objtype.equals("server")) {
		serverInfoReply(ev, isConfig, isRemove);
		return;
	    }
	    if (objtype.equals("ip")) {
		IPInfoReply(ev, isConfig, isRemove);
		return;
	    }
	    if (objtype.equals("service")) {
		serviceInfoReply(ev, isConfig, isRemove);
		return;
	    }
	}
    }

    Hashtable recentServers = new Hashtable();
    Hashtable recentIPs = new Hashtable();
    Hashtable recentServices = new Hashtable();

    /** Start a series of status updates.  Clears the server, IP and
     * service lists set to record the updates.  Only does clearing when 
     * numBeginStatus == 0.
     */  
    void beginStatus() {
	if (numBeginStatus == 0) {
	    recentServers = new Hashtable();
	    recentIPs = new Hashtable();
	    recentServices = new Hashtable();
	}
	numBeginStatus++;
    }

    /** Finish a series of updates.  When numBeginStatus hits 0,
     * post removal events for current servers, IPs and services not
     * seen in the updates.  Then switch the current lists over to the
     * new ones and post an endstatus event.
     */
    void endStatus() {
	numBeginStatus--;
	if (numBeginStatus == 0) {
	    // See what's missing from the recent servers and IPs - post this
	    // objects removed events using the actual current objects.
	    ClusterServer s;
	    Vector vmissing = hashtableMinus(servers,recentServers);
	    for (int i=0; i < vmissing.size(); i++) {
		s = (ClusterServer)servers.get(vmissing.elementAt(i));
		postObjectRemoved(s);
	    }
	    ClusterIP cip;
	    vmissing = hashtableMinus(IPs,recentIPs);
	    for (int i=0; i < vmissing.size(); i++) {
		cip = (ClusterIP)IPs.get(vmissing.elementAt(i));
		postObjectRemoved(cip);
	    }
	    ClusterService service;
	    vmissing = hashtableMinus(services,recentServices);
	    for (int i=0; i < vmissing.size(); i++) {
		service = (ClusterService)services.get(vmissing.elementAt(i));
		postObjectRemoved(service);
	    }
	    // Switch over to the new lists, post endstatus event.
	    IPs = recentIPs;
	    servers = recentServers;
	    services = recentServices;
	    postEndStatus();
	}
    }

    /** End a series of partial updates.  Unlike endStatus, it does not
       remove anything or switch lists; it only posts an endstatus event. */
    void endPartialStatus() {
	postEndStatus();
    }

    /* Returns the keys in hashtable1 that are not in hashtable2. */
    Vector hashtableMinus(Hashtable hashtable1, Hashtable hashtable2) {
	Vector vmissing = new Vector();
	for (Enumeration e=hashtable1.keys(); e.hasMoreElements(); ) {
	    Object key = e.nextElement();
	    if (!hashtable2.containsKey(key)) {
		vmissing.addElement(key);
	    }
	}
	return vmissing;
    }

    /* Returns the InetAddress for host, or 0.0.0.0 if host can't be resolved
       (null if even that fails). */
    InetAddress getAddress(String host) {
	InetAddress a;
	try {
	    a = InetAddress.getByName(host);
	} catch (UnknownHostException e) {
	    try {
		a = InetAddress.getByName("0.0.0.0");
	    } catch (UnknownHostException e2) {
		a = null;
	    }
	}
	return a;
    }

    /* Add/record server info from a status/config server update.
       ev.words[2] is the server address.
       isConfig true if the message came from a config command.
       isRemove true for remove server commands.
    */
    void serverInfoReply(LineInEvent ev, boolean isConfig, boolean isRemove) {
	InetAddress address = getAddress(ev.words[2]);
	ClusterServer server = getServerByAddress(address);
	if (isConfig) {
	    if (server == null) {
		// New server, add it, and post an event.
		server = new ClusterServer(address);
		addServer(server);
		postObjectChanged(server);
	    }
	    // Add this server to the "recent" (config response) list, for
	    // the not-removed servers check at endStatus time.
	    recentServers.put(server.getAddress(),server);
	    return;
	}

	// Now we deal with status or remove server reports.
	// If the server is not yet known, ignore the report.
	if (server == null) return;

	if (isRemove) {
	    // Server is being removed - remove it from our records.
	    removeServer(server);
	    postObjectRemoved(server);
	    return;
	}

	// Not isRemove, so this is a status update detailing
	// the state of this server.
	if (ev.numwords < 4) return; // not enough to contain a state
	boolean newUp = ev.words[3].toLowerCase().equals("up");
	boolean oldUp = server.isUp();
	server.setUp(newUp);
	if (oldUp != newUp) {
	    postObjectChanged(server);
	}
    }

    /* Add/record IP info from a status/config ip update.
       ev.words[2] is the IP's address, followed by server addresses.
       isConfig true if the message came from a config ip command.
       isRemove true for remove ip commands.
    */
    void IPInfoReply(LineInEvent ev, boolean isConfig, boolean isRemove) {
	InetAddress address = getAddress(ev.words[2]);
	ClusterIP ip = getIPByAddress(address);
	if (isConfig) {
	    int numServers = ev.numwords - 3; // #servers = #words - 3 header words.
	    if (numServers <= 0) return;
	    InetAddress[] servers = new InetAddress[numServers];
	    for (int i=0; i < numServers; i++) {
		servers[i] = getAddress(ev.words[3+i]);
	    }
	    if (ip == null) {
		// New IP, add it, and post an event.
		ip = new ClusterIP(address, servers);
		addIP(ip);
		postObjectChanged(ip);
	    } else {
		boolean changed = false;
		InetAddress[] oldservers = ip.getServers();
		if (servers.length != oldservers.length) {
		    changed = true;
		} else {
		    for (int i=0; i < servers.length; i++) {
			if (servers[i] == null || ! servers[i].equals(oldservers[i])) {
			    changed = true;
			}
		    }
		}
		if (changed) {
		    ip.setServers(servers);
		    postObjectChanged(ip);
		}
	    } 
	    // Add this IP to the "recent" (config response) list, for
	    // the not-removed IPs check at endStatus time.
	    recentIPs.put(ip.getAddress(),ip);
	    return;
	}

	// Now we deal with status or remove ip reports.
	// If the IP is not yet known, ignore the report.
	if (ip == null) return;

	if (isRemove) {
	    // IP is being removed - remove it from our records.
	    removeIP(ip);
	    postObjectRemoved(ip);
	    return;
	}

	// Not isRemove, so this is a status update detailing
	// the state of this IP.
	if (ev.numwords < 4) return; // not enough to contain an active server
	InetAddress newactive = getAddress(ev.words[3]);
	InetAddress oldactive = ip.getActiveServer();
	ip.setActiveServer(newactive);
	if (newactive == null || ! newactive.equals(oldactive)) {
	    postObjectChanged(ip);
	}
    }
    
    /* Add/record service info from a status/config service update.
       ev.words[2] is the IP's address.
       ev.words[3] is the service port.
       isConfig true if the message came from a config service command.
       isRemove true for remove service commands.
    */
    void serviceInfoReply(LineInEvent ev, boolean isConfig, boolean isRemove) {
	if (ev.numwords < 4) return;
	InetAddress address = getAddress(ev.words[2]);
	int port;
	try {
	    port = Integer.parseInt(ev.words[3]);
	} catch (NumberFormatException e) {
	    return; // not a port
	}
	ClusterService service = getServiceByAddressPort(address,port);
	if (isConfig) {
	    if (ev.numwords < 5) return; // needs protocol token to use service
	    int protocol = ClusterService.protocolByString(ev.words[4]);
	    if (service == null) {
		// New service, add it, and post an event.
		service = new ClusterService(address,port,protocol);
		addService(service);
		postObjectChanged(service);
	    } else {
		int oldprot = service.getProtocol();
		service.setProtocol(protocol);
		if (oldprot != protocol) {
		    postObjectChanged(service);
		}
	    }
	    // Add this service to the "recent" (config response) list, for
	    // the not-removed services check at endStatus time.
	    recentServices.put(service.getKey(),service);
	    return;
	}

	// Now we deal with status or remove service reports.
	// If the service is not yet known, ignore the report.
	if (service == null) return;

	if (isRemove) {
	    // Service is being removed - remove it from our records.
	    removeService(service);
	    postObjectRemoved(service);
	    return;
	}

	// Not isRemove, so this is a status update detailing
	// the state of this service on a server.
	if (ev.numwords < 6) return; // not enough to contain a server and state
	InetAddress statusserver = getAddress(ev.words[4]);
	String statusstring = ev.words[5].toLowerCase();
	int newstatus = 0; // unknown
	if (statusstring.equals("up")) {
	    newstatus = ClusterService.STATUS_UP;
	} else if (statusstring.equals("down")) {
	    newstatus = ClusterService.STATUS_DOWN;
	}
	int oldstatus = service.getStatus(statusserver);
	service.setStatus(statusserver, newstatus);
	if (oldstatus != newstatus) {
	    postObjectChanged(service);
	}
    }

    synchronized void addServer(ClusterServer s) {
	servers.put(s.getAddress(), s);
    }
    synchronized void removeServer(ClusterServer s) {
	servers.remove(s.getAddress());
	recentServers.remove(s.getAddress()); // or endStatus would bring it back
    }
    public synchronized Enumeration getServerList() {
	Hashtable tcopy = (Hashtable)servers.clone();
	return tcopy.elements();
    }
    public synchronized ClusterServer getServerByAddress(InetAddress addr) {
	return (ClusterServer)servers.get(addr);
    }

    synchronized void addIP(ClusterIP i) {
	IPs.put(i.getAddress(), i);
    }
    synchronized void removeIP(ClusterIP i) {
	IPs.remove(i.getAddress());
	recentIPs.remove(i.getAddress());
    }
    public synchronized Enumeration getIPList() {
	Hashtable tcopy = (Hashtable)IPs.clone();
	return tcopy.elements();
    }
    public synchronized ClusterIP getIPByAddress(InetAddress addr) {
	return (ClusterIP)IPs.get(addr);
    }

    synchronized void addService(ClusterService s) {
	services.put(s.getKey(), s);
    }
    synchronized void removeService(ClusterService s) {
	services.remove(s.getKey());
	recentServices.remove(s.getKey());
    }
    public synchronized Enumeration getServiceList() {
	Hashtable tcopy = (Hashtable)services.clone();
	return tcopy.elements();
    }
    public synchronized ClusterService getServiceByAddressPort(InetAddress addr,
							       int port)
    {
	ClusterServiceKey csk = new ClusterServiceKey(addr, port);
	return (ClusterService)services.get(csk);
    }

    ////////////////////
    /// ClusterStatusListener management
    ////////////////////

    Vector listeners = new Vector();

    public synchronized void addClusterStatusListener(ClusterStatusListener l) {
	listeners.addElement(l);
    }
    public synchronized void removeClusterStatusListener(ClusterStatusListener l) {
	listeners.removeElement(l);
    }
    
    // post status or remove events

    void postObjectChanged(Object obj) {
    	ClusterEvent ce = new ClusterStatusEvent(cluster, this, obj,
						 ClusterStatusEvent.STATUS_CHANGED);
	DEBUG("Changed: "+ obj);
	ce.post();
    }

    void postObjectRemoved(Object obj) {
    	ClusterEvent ce = new ClusterStatusEvent(cluster, this, obj,
						 ClusterStatusEvent.OBJECT_REMOVED);
	DEBUG("Removed: "+ obj);
	ce.post();
    }

    void postEndStatus() {
    	ClusterEvent ce = new ClusterStatusEvent(cluster, this, null,
						 ClusterStatusEvent.ENDSTATUS_RECEIVED);
	DEBUG("EndStatus");
	ce.post();
    }

    /** Implements posting events of interest to interested listeners. */
    public void dispatchEvent(ClusterEvent ce) {
	if (ce instanceof ClusterStatusEvent) {
	    ClusterStatusEvent e = (ClusterStatusEvent)ce;
	    Vector lcopy;		// Copy of listeners for dispatch.
	    Enumeration listenerenum;	// Enumeration over listeners for dispatch.
	    synchronized (this) {
		lcopy = (Vector)listeners.clone();
	    }
	    listenerenum = lcopy.elements();
	    while (listenerenum.hasMoreElements()) {
		ClusterStatusListener l = 
		    (ClusterStatusListener)listenerenum.nextElement();
		switch (e.type) {
		case ClusterStatusEvent.STATUS_CHANGED:
		    l.statusChanged(e);
		    break;
		case ClusterStatusEvent.OBJECT_REMOVED:
		    l.objectRemoved(e);
		    break;
		case ClusterStatusEvent.ENDSTATUS_RECEIVED:
		    l.endStatusReceived(e);
		    break;
		}
	    }
	}
    }

    /** Print out all the status we have to Dbg, for simple debugging. */
    public void dump() {
	Enumeration se = getServerList();
	Enumeration ie = getIPList();
	Enumeration ve = getServiceList();
	ClusterServer server;
	ClusterIP ip;
	ClusterService service;
	while (se.hasMoreElements()) {
	    server = (ClusterServer)se.nextElement();
	    server.dump();
	}
	while (ie.hasMoreElements()) {
	    ip = (ClusterIP)ie.nextElement();
	    ip.dump();
	}
	while (ve.hasMoreElements()) {
	    service = (ClusterService)ve.nextElement();
	    service.dump();
	}
    }

    private void DEBUG(String msg) {
	Dbg.DEBUG(getClass(), msg);
    }

    private void ASSERT(boolean exp, String msg) {
	Dbg.ASSERT(getClass(), exp, msg);
    }
    private void ASSERT(Object o, String msg) {
	// object assert - not-null test
	Dbg.ASSERT(getClass(), o, msg);
    }

}
