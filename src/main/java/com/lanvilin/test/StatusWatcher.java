/*
 * Acts as a SynchFlag that becomes signalled when the cluster reports the end of a status
 * transfer; individual change and removal events are ignored, and timesUp only prints an error.
 */
package com.lanvilin.test;

import com.lanvilin.cluster.ClusterStatusEvent;
import com.lanvilin.cluster.ClusterStatusListener;
import com.lanvilin.util.SynchFlag;

public class StatusWatcher extends SynchFlag implements ClusterStatusListener {

	public void gotStatusUpdate() {
		this.setSignalled(true);
	}
	public void timesUp() {
		System.out.println("ERROR: timeout: no status update received");
	}
	
	// ClusterStatusListener API
    public void statusChanged(ClusterStatusEvent cse) { }
	
    public void objectRemoved(ClusterStatusEvent cse) { }
    
	public void endStatusReceived(ClusterStatusEvent cse) {
		gotStatusUpdate();
	}
}
