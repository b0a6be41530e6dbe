package com.lanvilin.ui;

import static org.junit.Assert.assertFalse;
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
	    if (cs[i] instanceof Container) {
		JButton b = findButton((Container) cs[i], label);
		if (b != null) return b;
	    }
	}
	return null;
    }

    // Pages load on a background thread, so wait (at most 10 s) for the pane to show the page
    boolean showsPage(String name) throws Exception {
	long deadline = System.currentTimeMillis() + 10000;
	while (System.currentTimeMillis() < deadline) {
	    final String[] page = new String[1];
	    SwingUtilities.invokeAndWait(new Runnable() {
		public void run() {
		    if (frame.helpTextArea.getPage() != null) page[0] = frame.helpTextArea.getPage().toString();
		}
	    });
	    if (page[0] != null && page[0].endsWith("/" + name)) return true;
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
	    assertTrue(showsPage("help.html"));
	    assertFalse(frame.helpTextArea.getText().contains("Error loading"));
	    final JButton next = findButton(frame.getContentPane(), "Next Page");
	    assertNotNull(next);
	    SwingUtilities.invokeAndWait(new Runnable() {
		public void run() { next.doClick(); }
	    });
	    assertTrue(showsPage("intro.html"));
	    assertFalse(frame.helpTextArea.getText().contains("Error loading"));
	} finally {
	    SwingUtilities.invokeAndWait(new Runnable() {
		public void run() { frame.dispose(); }
	    });
	}
    }
}
