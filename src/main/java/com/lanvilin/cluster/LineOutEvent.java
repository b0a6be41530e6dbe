package com.lanvilin.cluster;

/**
 * This describes any sent command and arguments.
 */
public class LineOutEvent extends LineEvent {

LineOutEvent (Cluster c, ClusterEventSource source, int pid, int cid, String line, String[] words, boolean succeeded, int errno) {
	super(c,source,pid,cid,line,words,succeeded,errno);
	}

}  // end of class LineOutEvent
