package com.lanvilin.cluster;

/**
 * Dispatches ConnectionStatusEvent's back to the user.
 */
public interface ConnectionStatusListener {

/**
 * Called when the status of the connection has changed.
 */
void connectionStatusChanged (ConnectionStatusEvent ev);

}  // end of interface ConnectionStatusListener
