package com.lanvilin.util;

import java.net.InetAddress;

/**
 * Called on the lookup thread, or on the caller's thread when the name is cached.
 */
public interface HostNameSearcherClient {
    /** Callback called in another thread to tell the client the info he needs */
    public void gotHostName(InetAddress addr, Object label, String hostname);
}
