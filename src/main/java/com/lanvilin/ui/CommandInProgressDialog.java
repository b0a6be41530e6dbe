package com.lanvilin.ui;

import com.lanvilin.cluster.Cluster;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Dialog that has cancel button, but no OK button.
 * It is a temporary thing with a fixed parent frame.
 */

class CommandInProgressDialog extends MessageDialog implements ActionListener {
	JButton cancelButton;
	Cluster cluster;
	Frame parent;

	public CommandInProgressDialog(Frame parent, String title, boolean modal, Cluster cl) {
		super(parent, title, modal);

		// remove OK button
		pane.remove(okButton);

		GridBagConstraints gridcon = new GridBagConstraints();
		gridcon.fill = GridBagConstraints.NONE;
		gridcon.insets = new Insets(3,20,3,20);
		gridcon.gridy = 1;

		cancelButton = new JButton("Cancel");
		// Cancel takes the removed OK button's role as the default button.
		pane.add(cancelButton,gridcon);
		setDefaultButton(cancelButton);

		cancelButton.addActionListener(this);

		this.cluster = cl;			// cancelling closes the cluster
		this.parent = parent;
	}

	public void actionPerformed(ActionEvent ev) {
		// confirm cancel
		YesNoDialog sure = new YesNoDialog(parent, "Confirm", true);
		sure.setMessage("Close the currently open cluster?");
		sure.show();

		// Answering no leaves this dialog and the command waiting.
		if(sure.isNo()) return;

		// Yes closes the whole cluster connection, not just this command.
		((Console) parent).disconnect();
		dispose();
	}
}
