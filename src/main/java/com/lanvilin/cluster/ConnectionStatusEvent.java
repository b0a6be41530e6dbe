package com.lanvilin.cluster;

/**
 * Describes the current connection status for the socket connection.
 */
public class ConnectionStatusEvent extends ClusterEvent {

/**
 * The server closed the connection.
 */
public static final int REASON_SERVER_CLOSED_CONNECTION = 1;
/**
 * There was a timeout on the connection.
 */
public static final int REASON_TIMEOUT = 2;

int reason;

ConnectionStatusEvent (Cluster c, ClusterEventSource source, int reason) {
	super(c,source);
	this.reason = reason;
	}

/** Gets the cluster. */
public Cluster getCluster () {
	return cluster;
	}

/** Allows the cause of the disconnect to be reported. */
public int getReason () {
	return reason;
	}

}  // end of class ConnectionStatusEvent
