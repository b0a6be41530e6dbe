package com.lanvilin.cluster;

import java.net.InetAddress;

/**
 * Aggregates IP and port into a hashable key for a service.
 */
public class ClusterServiceKey {

public InetAddress IP;
public int port;

public ClusterServiceKey (InetAddress IP_, int port_) {
	IP = IP_;
	port = port_;
	}

public ClusterServiceKey (ClusterService e) {
	this(e.getAddress(),e.getPort());
	}

public int hashCode () {
	return IP.hashCode() ^ port;
	}

public boolean equals (Object o_) {
	if (o_==null || !(o_ instanceof ClusterServiceKey))
		return false;
	ClusterServiceKey o = (ClusterServiceKey)o_;
	if (!o.IP.equals(IP) || o.port != port)
		return false;
	return true;
	}

}  // end of class ClusterServiceKey
