package com.lanvilin.cluster;

import com.lanvilin.util.Dbg;

import java.io.IOException;

/**
 * Represents a high-level command abstraction.
 * A command is sent through the cluster's connection and receives
 * the reply lines that match its PID/CID.
 * Either getCommandString must be overridden or the commandString
 * must be given.
 */
public abstract class Command {

protected Command (Cluster cluster) {
	this.cluster = cluster;
	}

protected Command (Cluster cluster, String commandString) {
	this(cluster);
	this.commandString = commandString;
	}

protected Cluster cluster;
String commandString;
int cid, pid;
boolean sent = false;

/**
 * Sends the Command.  This queues the object on the connection;
 * replies with a matching PID/CID are passed to gotReply.
 * If the getMultilineReplyMode method returns false (the default),
 * listening stops after the first matching reply.
 */
public final void send () throws IOException {
	if (commandString==null)
		commandString = getCommandString();
	ASSERT(commandString,"getCommandString() returned null");
	cluster.conn.sendMe(this);
	}

protected String getCommandString () {
	ASSERT(false,"getCommandString not overridden and no command specified");
	return "";
	}


protected void gotReply (LineInEvent ev) {
	}

protected void gotHangup () {
	}

/**
 * Sets whether this command will listen for more lines that match
 * its PID/CID.
 */
public void setMultilineReplyMode (boolean isLive) {
	multiline = isLive;
	}

public boolean getMultilineReplyMode () {
	return multiline;
	}

/**
 * Whether we should keep listening for events from the socket,
 * rather than just the first event that matches the PID/CID.
 */
boolean multiline = false;

LineInListener listener = new LineInListener() {
	public void serverReplied (LineInEvent ev) {
		if (sent && ev.pid == pid && ev.cid == cid) {
			gotReply(ev);
			if (!multiline)
				doneListening();
			}
		else if (ev.pid==-1 && ev.cid==-1 && ev.numwords > 0) {
			if (ev.words[0].toUpperCase().equals("HANGUP")) {
				gotHangup();
				doneListening();
				}
			}
		}
	};

/**
 * Removes this command's LineInListener, so that no further
 * lines are dispatched to it.
 */
public final void doneListening () {
	cluster.removeLineInListener(listener);
	}

/**
 * @return the PID of this command.
 */
public int getPid () {
	return pid;
	}

/**
 * @return the CID of this command.
 *   See also getPid().
 */
public int getCid () {
	return cid;
	}

void DEBUG(String msg) {
	Dbg.DEBUG(getClass(),msg);
	}

void ASSERT(boolean b, String msg) {
	Dbg.ASSERT(getClass(),b,msg);
	}

void ASSERT(Object o, String msg) {
	Dbg.ASSERT(getClass(),o,msg);
	}

}  // end of class Command
