package com.lanvilin.cluster;

/**
 * Logs in to the spare.  The LOGIN line carries a proof made from the
 * user name and password; on AUTHENTICATED the connection gets the
 * secret and salt with which it signs every later line.
 * Callers override success() and failure().
 */
public abstract class LoginCommand extends Command {

public LoginCommand (Cluster cluster, String username, String password) {
	super(cluster);
	this.username = username;
	this.password = password;
	}

String username, password;

protected String getCommandString () {
	AuthUtils au = cluster.getAuthUtils();
	return "LOGIN "+username+" "+au.hexify(au.computeMD5(username,password.getBytes(),1));
	}

protected void gotReply (LineInEvent ev) {
	if (!ev.succeeded) {
		failure(ev.line.trim());
		return;
		}
	AuthUtils au = cluster.getAuthUtils();
	cluster.conn.setSecret(au.computeMD5(username,password.getBytes(),0));
	cluster.conn.setSecretSalt(au.unhexify(ev.words[1]));
	success();
	}

protected void gotHangup () {
	failure("Connection closed while logging in");
	}

protected abstract void success ();

protected abstract void failure (String reason);

}  // end of class LoginCommand
