package com.lanvilin.ui;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Dialog showing the console's version and copyright.
 */

public class AboutDialog extends CenteredDialog {
	public AboutDialog(Frame frame, boolean modal) {
		super(frame, modal);
		String version = "development";
		// Any failure to load the bundle or find the key is swallowed, so the label falls back to
		// the "development" string set just above.
		try {
			version = ResourceBundle.getBundle("understudy").getString("version");
		} catch(Exception e) {}
		setVisible(false);

		panel = getContentPane();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints gridConstraints;

		Insets blIns = new Insets(3,20,3,10);
		Insets trIns = new Insets(3,10,3,20);
		Insets bbIns = new Insets(3,20,3,20);

		label1 = new JLabel("Understudy-"+version+" -- Failover for Web Servers");
		// One constraints object is reused for every row; later rows change only gridy and fill,
		// so the weights and insets set here carry over to them.
		gridConstraints = new GridBagConstraints();
		gridConstraints.weightx = 1.0;
		gridConstraints.weighty = 1.0;
		gridConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridConstraints.insets = bbIns;
		panel.add(label1,gridConstraints);

		label2 = new JLabel("Copyright 1997,1998,1999 Example Systems Inc.");
		gridConstraints.gridy = 1;
		panel.add(label2,gridConstraints);

		okButton = new JButton();
		okButton.setLabel("OK");
		gridConstraints.gridy = 2;
		// NONE keeps the button at its preferred size, centred in its cell, instead of stretching
		// it across the row like the labels.
		gridConstraints.fill = GridBagConstraints.NONE;
		panel.add(okButton,gridConstraints);

		setTitle("About Understudy Console");

		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		}

		public AboutDialog(Frame parent, String title, boolean modal) {
			this(parent, modal);
			setTitle(title);
		}


		Container panel;
		JLabel label1;
		JLabel label2;
		JButton okButton;

	/**
	 * Closes the dialog on OK without returning any result to the caller.
	 */
	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			 dispose();
		}
	}
}
