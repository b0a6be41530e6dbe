package com.lanvilin.cluster;

/**
 * A line received from the server.
 */
public class LineInEvent extends LineEvent {

LineInEvent (Cluster c, ClusterEventSource source, int pid, int cid, String line, String[] words, boolean succeeded, int errno) {
	super(c,source,pid,cid,line,words,succeeded,errno);
	}

}  // end of class LineInEvent
