package com.lanvilin.util;

/**
 * SynchFlag encapsulates a single item of synchronized state (a primitive
 * boolean)
 *
 */
public class SynchFlag {
    /**
     * Guarded by this object's monitor; every accessor is synchronized.
     */
    boolean signalled = false;

    public SynchFlag() { }
    public SynchFlag(boolean initState) { signalled = initState; }

    /** Returns the state */
    public synchronized boolean isSignalled() {
        return signalled;
    }

    /**
     * Sets the state to 'val' (true=signalled, false=waiting).  If the
     * state transitioned from false to true, then all the processes
     * waiting on this SynchFlag are woken up.
     */
    public synchronized void setSignalled(boolean val) {
        // Setting false wakes nobody. Setting true wakes every waiter, since several threads may
        // wait on one flag.
        signalled = val;
        if (val) this.notifyAll();
    }

    /**
     * Waits until the state is signalled.  This should really only be
     * used when you know for sure that the state will eventually be
     * signalled.  See waitSignalled(long) if you want to have a
     * bounded wait time.
     *
     * @exception InterruptedException if the thread is interrupted
     */
    public synchronized void waitSignalled()
    throws InterruptedException
    {
        while (!signalled)  wait();
    }

    /**
     * Waits until the state is signalled (true) or a certain number of
     * milliseconds elapse (which ever comes first).  This function
     * returns ths value of the flag before exiting.
     *
     * @param timeout_ms the maximum number of milliseconds to wait for
     *        the flag to be signalled
     *
     * @return true if the flag became signalled, false if the flag was
     *         never signalled within the specified time limit.
     *
     * @exception InterruptedException if the thread is interrupted
     *
     * @see waitSignalled()
     */
    public synchronized boolean waitSignalled(long timeout_ms)
    throws InterruptedException
    {
        // Adds no nanoseconds. Per Object.wait, 0 means no time limit and a negative value throws
        // IllegalArgumentException.
        return waitSignalled(timeout_ms, 0);
    }

    /**
     * Waits until the state is signalled (true) or a certain number of
     * milliseconds elapse (which ever comes first).  This function
     * returns ths value of the flag before exiting.
     *
     * @param timeout_ms the maximum number of milliseconds to wait for
     *        the flag to be signalled
     *
     * @param timeout_ns the fractional number of nanoseconds to wait for
     *        the flag to be signalled (in addition to timeout_ms).
     *        (Unfortunately not all machine architectures are likely ever
     *        to support a resolution of 1 ns.)
     *
     * @return true if the flag became signalled, false if the flag was
     *         never signalled within the specified time limit.
     *
     * @exception InterruptedException if the thread is interrupted
     *
     * @see waitSignalled()
     */
    public synchronized boolean waitSignalled(long timeout_ms, int timeout_ns)
    throws InterruptedException
    {
        // Returns at once when already signalled. A wake-up before the time is up waits again
        // for the rest of it.
        long end = System.currentTimeMillis() + timeout_ms;
        if (!signalled)  wait(timeout_ms, timeout_ns);
        for (long left; !signalled && timeout_ms > 0
                 && (left = end - System.currentTimeMillis()) > 0; )  wait(left);
        return signalled;
    }

    /**
     * Manual self-test taking about 40 seconds: 10 for test 1, almost none for test 2, 30 for test
     * 3. Times print in whole seconds, so 10400 ms shows as 10.
     */
    public static void main(String argv[]) {
        System.out.println("TEST 1 -- wait for event, set after 10 seconds.");
        final SynchFlag flag = new SynchFlag();
        (new Thread() {
            public void run() {
                System.out.println("Thread: sleeping 10 seconds");
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException ex) {
                    System.out.println("Thread: Interrupt!");
                    System.exit(1);
                }
                System.out.println("Thread: signalling");
                flag.setSignalled(true);
            };
        }).start();
        System.out.println("Waiting...");
        long startTime = System.currentTimeMillis();
        boolean result = false;
        try {
            result = flag.waitSignalled(30000);
        } catch (InterruptedException ex) {
            System.out.println("Interrupt!");
            System.exit(1);
        }
        System.out.println("Result: "+result+" (should be TRUE)");
        System.out.println("Time: "+((System.currentTimeMillis()-startTime)/1000)+"\n");

        System.out.println("TEST 2 -- wait for event, but event is set before wait starts");
        // The flag is already true, so the wait returns true without blocking.
        flag.setSignalled(true);
        startTime = System.currentTimeMillis();
        try {
            result = flag.waitSignalled(30000, 0);
        } catch (InterruptedException ex) {
            System.out.println("Interrupt!");
            System.exit(1);
        }
        System.out.println("Result: "+result+" (should be TRUE)");
        System.out.println("Time: "+((System.currentTimeMillis()-startTime)/1000)+"\n");


        System.out.println("TEST 3 -- wait for event that is never signalled.");
        // Resetting to false wakes nobody, so this wait runs its full 30 seconds and returns
        // false.
        flag.setSignalled(false);
        startTime = System.currentTimeMillis();
        try {
            result = flag.waitSignalled(30000, 0);
        } catch (InterruptedException ex) {
            System.out.println("Interrupt!");
            System.exit(1);
        }
        System.out.println("Result: "+result+" (should be FALSE)");
        System.out.println("Time: "+((System.currentTimeMillis()-startTime)/1000)+"\n");

    }
}
