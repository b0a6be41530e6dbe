package com.lanvilin.cluster;

/**
 * The base class for all events that {@link Cluster} can pass.
 * Events are posted through the cluster and dispatched by their
 * {@link ClusterEventSource}.
 */
public abstract class ClusterEvent {

public Cluster cluster;
private ClusterEventSource source;

public ClusterEvent (Cluster c, ClusterEventSource eventSource) {
	cluster = c;
	source = eventSource;
	}

public void post () {
	cluster.postEvent(this);
	}

void dispatchEvent () {
	source.dispatchEvent(this);
	}

}  // end of class ClusterEvent
