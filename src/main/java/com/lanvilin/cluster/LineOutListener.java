package com.lanvilin.cluster;

import java.util.EventListener;

/**
 * Notifies when an outbound line is sent.
 */
public interface LineOutListener extends EventListener {

void sentCommand (LineOutEvent ev);

} // end of class LineOutListener
