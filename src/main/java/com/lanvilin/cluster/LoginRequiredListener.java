package com.lanvilin.cluster;

import com.lanvilin.util.Dbg;

/**
 * Updates connection-level state of whether the user can send signed
 * commands yet.
 *
 * Listens to lines from server.
 */
class LoginRequiredListener implements LineInListener {

public LoginRequiredListener (Cluster cluster) {
	this.cluster = cluster;
	}

Cluster cluster;

public void serverReplied (LineInEvent ev) {
	String w0;
	if (ev.numwords < 1)
		return;
	w0 = ev.words[0].toLowerCase();
	if (w0.equals("mustauth")) {
		cluster.setConnectionStatus(Cluster.STATUS_AUTH_REQUIRED,0);
		}
	else if (w0.equals("authenticated")) {
		cluster.removeLineInListener(this);
		/* enables signing */
		cluster.conn.setSigningEnabled(true);
		cluster.setConnectionStatus(Cluster.STATUS_AUTH_OK,0);
		}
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

}  // end of class LoginRequiredListener
