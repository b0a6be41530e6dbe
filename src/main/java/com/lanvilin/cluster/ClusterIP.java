package com.lanvilin.cluster;

import com.lanvilin.util.HostNameSearcher;
import com.lanvilin.util.HostNameSearcherClient;

import java.net.InetAddress;

/**
 * Represents a single VIP.
 */
public class ClusterIP extends ClusterObject implements HostNameSearcherClient {

ClusterIP() { }

/**
 * This creates a new ClusterIP with an array of servers.
 * @see #setServers
 */
public ClusterIP (InetAddress ipaddr, InetAddress servers[]) {
	setAddress(ipaddr);
	setServers(servers);
	}

InetAddress address;
InetAddress servers[];
InetAddress activeserver;
String name;

public String toString () {
	return name;
	}

public void gotHostName (InetAddress ip, Object context, String hostname) {
	if (address.equals(ip)) {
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
	HostNameSearcher.getHostName(ip,"",this);
	}

public InetAddress[] getServers () {
	return servers;
	}

public void setServers (InetAddress ips[]) {
	servers = ips;
	}

/**
 * Returns the active server of the server list assigned to this IP.
 */
public InetAddress getActiveServer () {
	return activeserver;
	}

public void setActiveServer (InetAddress ip) {
	activeserver = ip;
	}

/**
 * Dumps the CONFIG IP ... node for debugging purposes.
 */
public void dump () {
	System.out.print("CONFIG IP "+address.getHostAddress());
	for(int i=0;i<servers.length;i++)
		System.out.print(" "+servers[i].getHostAddress());
	System.out.println("\nSTATUS IP "+address.getHostAddress()+" "+activeserver.getHostAddress());
	}

/**
 * Compares the servers arrays for equality.
 * @return true iff the arrays hold the same servers in the same order
 */
boolean compareServers (ClusterIP ip) {
	if (servers.length!=ip.servers.length)
		return false;
	for(int i=0;i<servers.length;i++)
		if (!servers[i].equals(ip.servers[i]))
			return false;
	return true;
	}

public boolean equals (ClusterIP ip) {
	if (address.equals(ip.address)
		&& compareServers(ip)
		&& (activeserver == null ? ip.activeserver == null : activeserver.equals(ip.activeserver)))
		return true;
	return false;
	}

}  // end of class ClusterIP
