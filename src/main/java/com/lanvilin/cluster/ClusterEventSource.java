package com.lanvilin.cluster;

/**
 * Dispatches a ClusterEvent to the listeners interested in it.
 */
public interface ClusterEventSource {

void dispatchEvent (ClusterEvent ev);

}  // end of interface ClusterEventSource
