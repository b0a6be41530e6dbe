/*
 * Sends one command and reports its reply. gotReply records whether the reply succeeded, prints OK
 * or DIFF depending on whether its errno lies in the inclusive range [minerrno, maxerrno], and
 * signals done. A hangup sets succeeded to false and also signals done, so anything waiting on
 * done is released in both cases.
 */
package com.lanvilin.test;

import com.lanvilin.cluster.Cluster;
import com.lanvilin.cluster.Command;
import com.lanvilin.cluster.LineInEvent;
import com.lanvilin.util.SynchFlag;

public class TestCommandExecutor extends Command {
	
	int minerrno;
	int maxerrno;
	TestScript script;
	public SynchFlag done;
	public boolean succeeded;

	public TestCommandExecutor (Cluster cluster, TestScript script, String cmd, int minerrno, int maxerrno) {
		super(cluster, cmd);
		
		this.script = script;
		this.minerrno = minerrno;
		this.maxerrno = maxerrno;
		done = new SynchFlag(false);
	}
	
	protected void gotReply(LineInEvent e) {
		this.succeeded = e.succeeded;
		// For example, with range [0,0] an errno of 3 prints DIFF; succeeded still comes from the
		// reply itself and does not depend on the range.
		if ((e.errno < minerrno) || (e.errno > maxerrno))
			 System.out.println("COMMAND "+ e.pid +" "+e.cid+ " DIFF (allowed errno range [" + minerrno + "-" + maxerrno + "] but got " + e.errno +  "):: "  + e.line);
		else
			 System.out.println("COMMAND "+ e.pid +" "+e.cid+ " OK:: "  + e.line);
		done.setSignalled(true);
	}
	
	protected void gotHangup() {
		System.out.println("ERROR: Got disconnected while sending a command.");
		this.succeeded = false;
		done.setSignalled(true);
	}
}
