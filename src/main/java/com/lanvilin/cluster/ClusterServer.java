/*
 * Holds one cluster host: its address, an up flag, and a display name that starts as the numeric
 * address and is replaced, with observers notified, when an asynchronous hostname lookup reports
 * back.
 */
package com.lanvilin.cluster;

import com.lanvilin.util.HostNameSearcher;
import com.lanvilin.util.HostNameSearcherClient;

import java.net.InetAddress;

/**
 * Maintained for each host in a cluster.
 */
public class ClusterServer extends ClusterObject implements HostNameSearcherClient {

ClusterServer() { }

public ClusterServer (InetAddress ipaddr) {
	setAddress(ipaddr);
	}

InetAddress address;
/**
 * A new server counts as up until setUp(false) is called.
 */
boolean up = true;
String name;

public String toString () {
	return name;
	}

public void gotHostName (InetAddress ip, Object context, String hostname) {
	// A lookup reply for an address other than the current one is ignored, so a late reply cannot
	// rename a server after setAddress.
	if (ip.equals(address)) {
		name = hostname;
		setChanged();
		notifyObservers();
		}
	}

public InetAddress getAddress () {
	return address;
	}

void setAddress (InetAddress ip) {
	address = ip;
	name = ip.getHostAddress();
	// Until gotHostName is called back, toString returns the numeric address set on the line
	// above.
	HostNameSearcher.getHostName(ip, null, this);
	}

public boolean isUp () {
	return up;
	}

public void setUp (boolean up) {
	this.up = up;
	}

/**
 * Dumps the CONFIG SERVER ... node for debugging purposes.
 */
public void dump () {
	System.out.println("CONFIG SERVER "+address.getHostAddress());
	System.out.println("STATUS SERVER "+address.getHostAddress()+" "+isUp());
	}

/**
 * The display name is not compared, so servers differing only by resolved name are equal.
 */
public boolean equals (ClusterServer serv) {
	if (address.equals(serv.address)
		&& up == serv.up)
		return true;
	return false;
	}

}  // end of class ClusterServer
