package com.lanvilin.ui;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.ActiveEvent;

/**
 * An event that happens after a certain amount of time delay has elapsed.
 * It is posted to the AWT event queue, so produces minimal interference with
 * AWT operation. It also runs in the correct thread, so it is usually safe
 * to do GUI things.
 *
 * <p>This is tricky, though: both the timer thread and the AWT event thread
 * are concurrently executing, and you have to make sure that their joint
 * actions make sense.
 */

abstract class AWTDelayedAction extends AWTEvent implements ActiveEvent, Runnable {
	private long delay;
	private EventQueue evqueue;

	/** Delay milliseconds after construction, run action. */

	public AWTDelayedAction(Object source, long delay) {
		super(source,RESERVED_ID_MAX+100);		// event id above the reserved AWT range
		this.delay = delay;
		Toolkit tk = Toolkit.getDefaultToolkit();
		// Without a toolkit or a system event queue no timer thread starts, so doAction never
		// runs.
		if (tk == null) return;
		evqueue = tk.getSystemEventQueue();
		if (evqueue == null) return;

		(new Thread(this)).start();
	}

	public void run() {
		Object wait = new Object();
		synchronized(wait) {
			try {
			// Nothing else can notify this private lock, so the wait normally ends at the timeout;
			// an interrupt drops the action without posting it. A zero delay posts at once.
			if (delay > 0) wait.wait(delay);
			} catch(InterruptedException e) {
				return;
			}
		}
		evqueue.postEvent(this);
	}

	/**
	 * Called on the AWT event thread when the queue reaches this event.
	 */
	public void dispatch() {
		doAction();
	}

	public abstract void doAction();
}
