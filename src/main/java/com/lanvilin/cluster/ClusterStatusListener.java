package com.lanvilin.cluster;

/**
 * Client listener for {@link Cluster} status events, registered with
 * {@link Cluster#addClusterStatusListener}.
 */
public interface ClusterStatusListener {

/**
 * A status has changed.
 */
void statusChanged (ClusterStatusEvent ev);

/**
 * An object has been removed.
 */
void objectRemoved (ClusterStatusEvent ev);

/**
 * An ENDSTATUS line has been reached.
 */
void endStatusReceived (ClusterStatusEvent ev);

}  // end of interface ClusterStatusListener
