package com.lanvilin.cluster;

import java.util.EventListener;

/**
 * Receives the lines that come in from the server.
 */
public interface LineInListener extends EventListener {

void serverReplied (LineInEvent ev);

}  // end of class LineInListener
