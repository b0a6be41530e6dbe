package com.lanvilin.cluster;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is a single VIP:PORT in a list of services.
 */
public class ClusterService extends ClusterObject {

ClusterService() { }

public ClusterService (InetAddress ipaddr, int port, int protocol_) {
	setAddress(ipaddr);
	setPort(port);
	setProtocol(protocol_);
	}

InetAddress address;
int port;
int protocol;
ClusterServiceKey key;

Hashtable status = new Hashtable();

/**
 * A value for getProtocol.  Stands for GENERAL, that is ordinary TCP
 * data.
 */
public static final int PROTOCOL_GENERAL = 0;
/**
 * A value for getProtocol.  Stands for HTTP.
 */
public static final int PROTOCOL_HTTP = 1;
/**
 * A value for getProtocol.  Stands for FTP.
 */
public static final int PROTOCOL_FTP = 2;
/**
 * A value for getProtocol.  Stands for SMTP.
 */
public static final int PROTOCOL_SMTP = 3;

/**
 * A status for getStatus.  Indicates the ClusterServer is available
 * to provide for this ClusterService.
 */
public static final int STATUS_UP = 1;
/**
 * A status for getStatus.  Indicates the ClusterServer is not available
 * to provide for this ClusterService.
 */
public static final int STATUS_DOWN = 2;
/**
 * A status for getStatus.  No status is known for the ClusterServer.
 */
public static final int STATUS_UNKNOWN = 3;


public static int protocolByString (String str) {
	str = str.toUpperCase();
	if (str.equals("GENERAL"))
		return PROTOCOL_GENERAL;
	if (str.equals("HTTP"))
		return PROTOCOL_HTTP;
	if (str.equals("FTP"))
		return PROTOCOL_FTP;
	if (str.equals("SMTP"))
		return PROTOCOL_SMTP;
	return PROTOCOL_GENERAL;
	}

public InetAddress getAddress () {
	return address;
	}

synchronized void setAddress (InetAddress ip) {
	address = ip;
	key = null;
	}

public int getPort () {
	return port;
	}

synchronized void setPort (int p) {
	port = p;
	key = null;
	}

public int getProtocol () {
	return protocol;
	}

public String getProtocolString () {
	switch (protocol) {
		case PROTOCOL_HTTP:
			return "HTTP";
		case PROTOCOL_FTP:
			return "FTP";
		case PROTOCOL_SMTP:
			return "SMTP";
		default:
			return "(general)";
		}
	}

public void setProtocol (int p) {
	protocol = p;
	}

/**
 * Returns a key object that can be used to uniquely identify this
 * service for a cluster.
 */
public synchronized ClusterServiceKey getKey () {
	if (key!=null)
		return key;
	key = new ClusterServiceKey(address,port);
	return key;
	}

/**
 * Returns a STATUS_UP, STATUS_DOWN or STATUS_UNKNOWN, giving the
 * status that the given server has for this service.
 */
public int getStatus (InetAddress serverip) {
	Integer status_ = (Integer)status.get(serverip);
	if (status_!=null)
		return status_;
	return STATUS_UNKNOWN;
	}

/**
 * Just enters the new status into the hash.
 */
public void setStatus (InetAddress serverip, int status_) {
	Integer newstatus = new Integer(status_);
	status.put(serverip,newstatus);
	}

public synchronized Enumeration getServers () {
	return ((Hashtable)status.clone()).keys();
	}

/**
 * Dumps the CONFIG SERVICE ... node and all following
 * STATUS SERVICE ... nodes pertaining to this service, for debugging purposes.
 */
public void dump () {
	System.out.println("CONFIG SERVICE "+address.getHostAddress()+" "+port+" "+protocol);
	for(Enumeration en=getServers();en.hasMoreElements();) {
		InetAddress server = (InetAddress)en.nextElement();
		System.out.println("STATUS SERVICE "+address.getHostAddress()+" "+port+" "+server.getHostAddress()+" "+getStatus(server));
		}
	}

boolean hashtableIncluded (Hashtable a, Hashtable b) {
	for(Enumeration en=a.keys();en.hasMoreElements();) {
		Object key = en.nextElement();
		if (!b.containsKey(key) || !a.get(key).equals(b.get(key)))
			return false;
		}
	return true;
	}


/**
 * Checks whether `this' matches the expected service `b'.
 * @param b the expected ClusterService
 * @return true iff address, port and protocol are equal and every
 *  server status in `b' is also present in `this' with the same value.
 */
public boolean consistentWithExpected (ClusterService b) {
	if (address.equals(b.address)
		&& port == b.port
		&& protocol == b.protocol
		&& hashtableIncluded(b.status,status))
		return true;
	return false;
	}

public boolean sameIPPort (ClusterService b) {
	if (address.equals(b.address)
		&& port == b.port)
		return true;
	return false;
	}

}  // end of class ClusterService
