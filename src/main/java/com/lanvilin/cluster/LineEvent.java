package com.lanvilin.cluster;

/**
 * Talks about a LINEIN/LINEOUT line.
 * The given `line' is the full line, and `words' contains
 * each word of it.
 */
public abstract class LineEvent extends ClusterEvent {

public int pid, cid;
public String line;
public String words[];
/** Number of words, including <code>words[0]</code>. */
public int numwords;
/** The error number of the line. */
public int errno;
/** <code>true</code> iff the line reports success. */
public boolean succeeded;

LineEvent (Cluster c, ClusterEventSource source, int pid, int cid, String line, String words[], boolean succeeded, int errno) {
	super(c,source);
	this.pid = pid;
	this.cid = cid;
	this.line = line;
	this.words = words;
	numwords = words.length;
	this.errno = errno;
	this.succeeded = succeeded;
	}

}  // end of class LineEvent
