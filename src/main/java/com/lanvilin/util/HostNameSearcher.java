package com.lanvilin.util;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Resolves names on a single background thread and keeps each result in a cache that nothing ever
 * clears.
 */
public class HostNameSearcher implements Runnable {
    class LookupRequest {
        public InetAddress addr;
        public Object label;
        public HostNameSearcherClient client;
        public LookupRequest(InetAddress addr, Object o,
                             HostNameSearcherClient c) {
            this.addr = addr;
            label = o;
            client = c;
        }
    }

    static HostNameSearcher searcher = new HostNameSearcher();

    /** Queue a request to get the hostname for addr.  When the result becomes
        available, client.gotHostName() will be called in another thread.
        Label is an object to be passed with the client callback, so it can
        be identified amongst multiple requests. */
    public static void getHostName(InetAddress addr, Object label,
                                   HostNameSearcherClient c) {
        // Every caller goes through one shared instance, so all requests share one queue and one
        // cache.
        searcher.getHostName0(addr, label, c);
    }

    /** Gets a cached hostname from addr, NOW.  If this is the first anything
        is done to look up the hostname, nothing will be done, and null
        returned. */
    public static String getHostNameNow(InetAddress addr) {
        if (searcher == null)
            return null;
        synchronized (searcher) {
            return (String)searcher.hostnames.get(addr);
        }
    }


    HostNameSearcher() {
    }

    Hashtable hostnames = new Hashtable();
    Vector requests = new Vector();
    Thread thread = null;

    synchronized void getHostName0(InetAddress addr, Object label,
                                   HostNameSearcherClient c) {
        // For a cached name the callback runs at once on the calling thread, while this object's
        // lock is held.
        String name = (String)hostnames.get(addr);
        if (name != null) { // trivial case: we know hostname
            c.gotHostName(addr, label, name);
            return;
        }
        addRequest(new LookupRequest(addr, label, c));
    }

    synchronized void addRequest(LookupRequest la) {
        requests.addElement(la);
        // The worker thread is started on the first request and runs until it is interrupted.
        if (thread == null) {
            thread = new Thread(searcher, "HostName looker-upper");
            thread.start();
        }
        // Only the worker thread waits on this monitor, so notify reaches it.
        notify();
    }

    public void run() {
        try {
            for ( ; ; ) {
                LookupRequest la;
                String name;
                synchronized (this) {
                    while (requests.isEmpty())
                        wait();
                    la = (LookupRequest)requests.firstElement();
                    requests.removeElementAt(0);

                    name = (String)hostnames.get(la.addr);
                }
                // The lookup runs outside the lock, so a slow reverse lookup does not block new
                // requests or getHostNameNow. Requests for one address that are queued before its
                // first result is stored each do their own lookup.
                if (name == null) {
                    name = la.addr.getHostName();
                    // getHostName returns the literal address when no name is found; such a result
                    // is wrapped in square brackets.
                    if (name.equals(la.addr.getHostAddress()))
                        name = "["+name+"]";
                }
                // The client is called before the name is cached.
                la.client.gotHostName(la.addr, la.label, name);
                synchronized (this) {
                    hostnames.put(la.addr, name);
                }
            }
        } catch (InterruptedException ex) {
            // all over
        }
    }
}
