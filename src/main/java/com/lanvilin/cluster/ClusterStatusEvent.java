package com.lanvilin.cluster;

/**
 * This event indicates that the status of a cluster object
 * has changed, that the object has been removed, or that the
 * status report has ended.
 */
public class ClusterStatusEvent extends ClusterEvent {

/** The object to which the operation applies. */
public Object obj;

/**
 * A value for type.
 * The status of `obj' has changed.
 */
public static final int STATUS_CHANGED = 1;
/**
 * A value for type.
 * The object `obj' has been removed.
 */
public static final int OBJECT_REMOVED = 2;
/**
 * A value for type.
 * The end of a status report has been received.
 */
public static final int ENDSTATUS_RECEIVED = 3;

/** The type. */
public int type;

ClusterStatusEvent (Cluster c, ClusterEventSource source, Object obj_, int type_) {
	super(c,source);
	obj = obj_;
	type = type_;
	}

} // end of class ClusterStatusEvent
