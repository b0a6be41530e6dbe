/*
 * Drives a HelpFrame on the Swing event thread: it builds the frame, polls until the contents page
 * loads, clicks the Next Page button found by a recursive component search, checks that the
 * introduction page loads, then disposes the frame.
 */
package com.lanvilin.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class HelpFrameTest {

    HelpFrame frame;

    // The first button in the frame with this label, or null
    static JButton findButton(Container c, String label) {
	Component[] cs = c.getComponents();
	for (int i = 0; i < cs.length; i++) {
	    if (cs[i] instanceof JButton && label.equals(((JButton) cs[i]).getText()))
		return (JButton) cs[i];
	    // The search is depth-first, so a matching button inside an earlier panel wins over a
	    // later sibling.
	    if (cs[i] instanceof Container) {
		JButton b = findButton((Container) cs[i], label);
		if (b != null) return b;
	    }
	}
	return null;
    }

    // Pages load on a background thread, so wait (at most 10 s) on the EDT until the pane shows
    // the page with its heading and no error text
    boolean showsPage(final String name, final String heading) throws Exception {
	long deadline = System.currentTimeMillis() + 10000;
	while (System.currentTimeMillis() < deadline) {
	    // A one-element array lets the anonymous Runnable hand its result back, since captured
	    // locals must be final.
	    final boolean[] shown = new boolean[1];
	    SwingUtilities.invokeAndWait(new Runnable() {
		public void run() {
		    String text = frame.helpTextArea.getText();
		    // Matching on "/" plus the name keeps "help.html" from matching a URL ending
		    // "xhelp.html".
		    shown[0] = frame.helpTextArea.getPage() != null
			&& frame.helpTextArea.getPage().toString().endsWith("/" + name)
			&& text.indexOf(heading) != -1 && text.indexOf("Error loading") == -1;
		}
	    });
	    if (shown[0]) return true;
	    // With 50 ms pauses, this polls roughly 200 times before giving up.
	    Thread.sleep(50);
	}
	return false;
    }

    @Test
    public void opensOnContentsAndNextShowsIntro() throws Exception {
	SwingUtilities.invokeAndWait(new Runnable() {
	    public void run() { frame = new HelpFrame(); }
	});
	try {
	    assertTrue(showsPage("help.html", "Cluster Console Help"));
	    final JButton next = findButton(frame.getContentPane(), "Next Page");
	    assertNotNull(next);
	    SwingUtilities.invokeAndWait(new Runnable() {
		public void run() { next.doClick(); }
	    });
	    assertTrue(showsPage("intro.html", "Introduction"));
	} finally {
	    SwingUtilities.invokeAndWait(new Runnable() {
		public void run() { frame.dispose(); }
	    });
	}
    }
}
