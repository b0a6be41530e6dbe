/*
 * Shows a scrollable text area that logs every line sent to and received from a cluster.
 * setCluster registers a ResultListener for both directions, and the listener formats each line
 * and appends it. Closing the window only hides it. addNotify enlarges the window by its insets
 * once, so the requested size becomes the content size.
 */
package com.lanvilin.ui;

import com.lanvilin.cluster.Cluster;
import com.lanvilin.cluster.LineEvent;
import com.lanvilin.cluster.LineInEvent;
import com.lanvilin.cluster.LineInListener;
import com.lanvilin.cluster.LineOutEvent;
import com.lanvilin.cluster.LineOutListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Window that logs the lines sent to and received from the cluster.
 */

public class DebugFrame extends JFrame {
	public DebugFrame() {
		setVisible(false);
		pane = getContentPane();
		GridBagLayout gridBagLayout;
		gridBagLayout = new GridBagLayout();
		pane.setLayout(gridBagLayout);
		// This size is treated as the content size; addNotify later adds the insets to it.
		setSize(399,301);
		messagesTextArea = new JTextArea();
		messagesTextArea.setText("");
		messagesTextArea.setBounds(0,0,398,300);
		GridBagConstraints gridConstraints;
		gridConstraints = new GridBagConstraints();
		gridConstraints.gridx = 0;
		gridConstraints.gridy = 0;
		gridConstraints.weightx = 1.0;
		gridConstraints.weighty = 1.0;
		gridConstraints.fill = GridBagConstraints.BOTH;
		gridConstraints.insets = new Insets(0,0,1,1);
		// The internal padding raises the scroll pane's minimum size inside the grid cell.
		gridConstraints.ipadx = 206;
		gridConstraints.ipady = 210;
		JScrollPane scrollPane = new JScrollPane(messagesTextArea);
		gridBagLayout.setConstraints(scrollPane,gridConstraints);
		pane.add(scrollPane);

		SymWindow aSymWindow = new SymWindow(this);
		addWindowListener(aSymWindow);

		setTitle("Debug Frame");
	}

	public DebugFrame(String title) {
		this();
		setTitle(title);
	}

	/**
	 * The frame is moved back to 50,50 every time it is shown, so any position the user chose is
	 * lost when it is shown again.
	 */
	public void setVisible(boolean b) {
		if (b) {
			setLocation(50, 50);
		}
		super.setVisible(b);
	}

	public void addNotify() {
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		// Insets are only known once the native peer exists, so the size is read before this call
		// and then grown by them. With insets of 4, 4, 23 and 4, the window becomes 407 by 328.
		super.addNotify();

		// The flag keeps a later addNotify, for example after the peer is removed and recreated,
		// from growing the window a second time.
		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		setSize(getInsets().left + getInsets().right + size.width,
				getInsets().top + getInsets().bottom + size.height);
		// Each top-level child is shifted right and down by the left and top insets.
		Component components[] = getComponents();
		for(int adjust = 0; adjust < components.length; adjust++) {
			Point components_loc = components[adjust].getLocation();
			components_loc.translate(getInsets().left, getInsets().top);
			components[adjust].setLocation(components_loc);
		}
		fComponentsAdjusted = true;
	}
	// Used for addNotify check.
	boolean fComponentsAdjusted = false;

	Container pane;
	JTextArea messagesTextArea;

	Cluster cluster;
	ResultListener listener;

	class ResultListener implements LineInListener, LineOutListener {
		void printEvent(String cmd, LineEvent ev) {
			// A -1 id prints as "-". For example, pid 12, cid -1 and line "OK\r\n" log "RECV: 12 -
			// OK  " with each CR and LF turned into a space.
			String pids = ev.pid == -1 ? "-" : Integer.toString(ev.pid);
			String cids = ev.cid == -1 ? "-" : Integer.toString(ev.cid);
			String msg = ev.line.replace('\r',' ').replace('\n',' ');
			message(cmd+": "+pids+" "+cids+" "+msg+"\n");
		}
		public void serverReplied(LineInEvent ev) { printEvent("RECV",ev); }
		public void sentCommand(LineOutEvent ev) { printEvent("SENT",ev); }
	}

	public void setCluster(Cluster cl) {
		cluster = cl;
		// A null cluster only clears the references; a non-null one gets a fresh listener added
		// for both incoming and outgoing lines.
		if(cl == null) {
			listener = null;
		} else {
			listener = new ResultListener();
			cl.addLineInListener(listener);
			cl.addLineOutListener(listener);
		}
	}

	void message(String text) {
		messagesTextArea.append(text);
	}

	class SymWindow extends WindowAdapter {
		public SymWindow(DebugFrame adaptee) {
			frame = adaptee;
		}
		public void windowClosing(WindowEvent e) {
			Object object = e.getSource();
			 // Hides the window only when the event comes from the frame this adapter was built
			 // for.
			 if (object == frame) Frame1_WindowClosing(e);
		}
		DebugFrame frame;
	}


	void Frame1_WindowClosing(WindowEvent event) {
		setVisible(false);
	}
}
