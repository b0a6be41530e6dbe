package com.lanvilin.cluster;

import com.lanvilin.util.Dbg;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.ActiveEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Interface for dealing with clusters.  Allows connect/disconnect
 * and results in asynchronous ClusterEvents' being generated.  The
 * status of the cluster is kept locally as ClusterIP's,
 * ClusterServer's, and ClusterService's.
 */
public class Cluster {

public Cluster (int eventSerializationMode) throws NoSuchAlgorithmException {
	authUtilsObj = new AuthUtils();
	this.eventSerializationMode = eventSerializationMode;
	if (eventSerializationMode == EVENT_SERIALIZATION_AWT) {
		systemEventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		ASSERT(systemEventQueue,"systemEventQueue");
		}
	initializeCluster();
	}

ServerConnection conn;
private ServerStatus status;
private ServerAliveListener aliveListener;
private LoginRequiredListener loginListener;

private int eventSerializationMode;

public static final int EVENT_SERIALIZATION_OFF = 0;
/**
 * A value for the {@link #Cluster constructor}'eventSerializationMode
 * parameter.
 * In this mode, ClusterEvent's are queued on the AWT queue and are
 * dispatched serially with other AWT events
 * (in the AWT thread).
 */
public static final int EVENT_SERIALIZATION_AWT = 2;

void initializeCluster () {
	conn = new ServerConnection(this);
	ASSERT(conn,"ServerConnection");
	status = new ServerStatus(this);
	ASSERT(status,"ServerStatus");
	conn.addLineInListener(status);
	loginListener = new LoginRequiredListener(this);
	ASSERT(loginListener,"LoginRequiredListener");
	conn.addLineInListener(loginListener);
	// the caller's listeners go on to the new connection and status
	for (Enumeration e = lineInListeners.elements(); e.hasMoreElements();)
		conn.addLineInListener((LineInListener)e.nextElement());
	for (Enumeration e = lineOutListeners.elements(); e.hasMoreElements();)
		conn.addLineOutListener((LineOutListener)e.nextElement());
	for (Enumeration e = statusListeners.elements(); e.hasMoreElements();)
		status.addClusterStatusListener((ClusterStatusListener)e.nextElement());
	host = null;
	}

private Vector lineInListeners = new Vector(), lineOutListeners = new Vector(), statusListeners = new Vector();


private int connectionStatus = STATUS_NOT_CONNECTED;

public static final int STATUS_NOT_CONNECTED = 0;
/**
 * A value for the {@link #getConnectionStatus}' return value.
 * The socket connection is open, but authentication has not been
 * given.
 */
public static final int STATUS_CONNECTED = 1;
/**
 * A value for the {@link #getConnectionStatus}' return value.
 * The server has asked the client to authenticate.
 */
public static final int STATUS_AUTH_REQUIRED = 2;
/**
 * A value for the {@link #getConnectionStatus}' return value.
 * Server requires authentication and client successfully logged in.
 */
public static final int STATUS_AUTH_OK = 3;

private EventQueue systemEventQueue;

static class AWTWrapperEvent extends AWTEvent implements ActiveEvent {

public AWTWrapperEvent (Cluster c, Object source, ClusterEvent ev) {
	super(source,2099);
	cluster = c;
	this.ev = ev;
	}

private Cluster cluster;
public ClusterEvent ev;

public void dispatch() {
	ev.dispatchEvent();
	}

}  // end of class AWTWrapperEvent

private AuthUtils authUtilsObj;

/**
 * Establishes a connection to the server and starts communicating.
 * A ConnectionStatusEvent is posted once the socket is open, and
 * the connection is then watched for the server going away.
 */
public void connect (String host, int port) throws IOException, UnknownHostException {
	conn.connect(host, port);
	setConnectionStatus(STATUS_CONNECTED,0);
	this.host = host;
	setupAliveListener();
	}

public void disconnect () {
	if (conn!=null) {
		conn.disconnect();
		initializeCluster();
		}
	}

private String host;

/**
 * Returns the host that was given to {@link #connect
 * connect} to establish this connection, or null if connection has
 * not been established.
 *
 * @return the host that was given to {@link #connect connect}
 * @see #connect
 * @see #STATUS_CONNECTED
 */
public String getConnectedHost () {
	return host;
	}

private void setupAliveListener () {
	aliveListener = new ServerAliveListener(conn);
	ASSERT(aliveListener,"ServerAliveListener");
	Observer o = new Observer () {
		public void update (Observable observable, Object o) {
			if (observable==aliveListener && !aliveListener.isUp()) {
				setConnectionStatus(STATUS_NOT_CONNECTED, aliveListener.isDroppedByServer()?
					ConnectionStatusEvent.REASON_SERVER_CLOSED_CONNECTION : ConnectionStatusEvent.REASON_TIMEOUT);
				}
			}
		};
	aliveListener.addObserver(o);
	}

AuthUtils getAuthUtils () {
	return authUtilsObj;
	}

/**
 * Provides access to the full list of
 * ClusterServer's for this cluster.
 */
public Enumeration getServerList () {
	return status.getServerList();
	}

public ClusterServer getServerByAddress (InetAddress ip) {
	return status.getServerByAddress(ip);
	}

/**
 * Provides access to the full list of ClusterIP's for this cluster.
 */
public Enumeration getIPList () {
	return status.getIPList();
	}

public ClusterIP getIPByAddress (InetAddress ip) {
	return status.getIPByAddress(ip);
	}

/**
 * Provides access to the full list of ClusterService's for this cluster.
 */
public Enumeration getServiceList () {
	return status.getServiceList();
	}

public ClusterService getServiceByAddressPort (InetAddress ip, int port) {
	return status.getServiceByAddressPort(ip, port);
	}

/**
 * Adds a listener for the cluster status updates that the
 * server sends (see {@link ClusterStatusEvent}).
 */
public void addClusterStatusListener (ClusterStatusListener l) {
	statusListeners.addElement(l);
	status.addClusterStatusListener(l);
	}

public void removeClusterStatusListener (ClusterStatusListener l) {
	statusListeners.removeElement(l);
	status.removeClusterStatusListener(l);
	}


/**
 * Adds a listener for the lines that the server sends back.
 */
public void addLineInListener (LineInListener l) {
	lineInListeners.addElement(l);
	conn.addLineInListener(l);
	}

public void removeLineInListener (LineInListener l) {
	lineInListeners.removeElement(l);
	conn.removeLineInListener(l);
	}


public void addLineOutListener (LineOutListener l) {
	lineOutListeners.addElement(l);
	conn.addLineOutListener(l);
	}

public void removeLineOutListener (LineOutListener l) {
	lineOutListeners.removeElement(l);
	conn.removeLineOutListener(l);
	}

void postEvent (ClusterEvent ev) {
	if (eventSerializationMode == EVENT_SERIALIZATION_AWT) {
		AWTEvent awtev = new AWTWrapperEvent(this,this,ev);
		systemEventQueue.postEvent(awtev);
		/*
		 * sanity check
		 */
		AWTEvent peeked = systemEventQueue.peekEvent(awtev.getID());
		if (peeked == null)
			DEBUG("peekEvent: null!");
		else
		if (peeked != awtev)
			DEBUG("peekEvent: event "+peeked+" wrapper "+awtev);
		}
	else
		ev.dispatchEvent();
	}


private Vector csListeners = new Vector();

/**
 * Adds a listener for the local socket connection-status events,
 * such as the connection being terminated by the server.
 */
public synchronized void addConnectionStatusListener (ConnectionStatusListener o) {
	csListeners.addElement(o);
	}

public synchronized void removeConnectionStatusListener (ConnectionStatusListener o) {
	csListeners.removeElement(o);
	}

private ClusterEventSource csSource = new ClusterEventSource() {
	public void dispatchEvent (ClusterEvent ev) {
		if (ev instanceof ConnectionStatusEvent) {
			ConnectionStatusEvent csev = (ConnectionStatusEvent)ev;
			Vector l;
			synchronized(Cluster.this) {
				l = (Vector)csListeners.clone();
				}
			for(Enumeration en=l.elements();en.hasMoreElements();) {
				ConnectionStatusListener csl = (ConnectionStatusListener)en.nextElement();
				try {
					csl.connectionStatusChanged(csev);
					}
				catch (Exception e) {
					}
				}
			}
		}
	};

void setConnectionStatus(int status,int reason) {
	DEBUG("1");
	connectionStatus = status;
	DEBUG("2");
	ClusterEvent csev = new ConnectionStatusEvent(this, csSource, reason);
	DEBUG("3");
	csev.post();
	DEBUG("4");
	}

/**
 * Dumps all of the local cluster status to stdout.
 */
public void dumpStatus () {
	status.dump();
	}

/**
 * Gets the connection status (logged in/not logged in).
 *
 * @return the current connection state
 *   <ul>
 *    <li/>{@link #STATUS_NOT_CONNECTED} (no socket)
 *    <li/>{@link #STATUS_CONNECTED} (no authentication)
 *    <li/>{@link #STATUS_AUTH_REQUIRED} (server requested login)
 *    <li/>{@link #STATUS_AUTH_OK} (authentication received)
 *   </ul>
 */
public int getConnectionStatus () {
	return connectionStatus;
	}

private void DEBUG(String msg) {
	Dbg.DEBUG(getClass(),msg);
	}

private void ASSERT(boolean b, String msg) {
	Dbg.ASSERT(getClass(),b,msg);
	}

private void ASSERT(Object o, String msg) {
	Dbg.ASSERT(getClass(),o,msg);
	}

}  // end of class Cluster
