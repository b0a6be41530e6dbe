/*
 * Asks for a server name in a labelled text field placed above the OK/Cancel button panel supplied
 * by the base dialog. OKPressed reads the trimmed text, closes the dialog and hands the name to
 * the parent Console's addServer. The parent frame must be a Console, or the cast in OKPressed
 * fails.
 */
package com.lanvilin.ui;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A dialog for adding servers to the cluster.
 */

public class AddServerDialog extends OKCancelDialog {
	public AddServerDialog(Frame frame, boolean modal) {
		super(frame, modal);
		setVisible(false);

		panel = getContentPane();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints gridConstraints;

		Insets blIns = new Insets(3,20,3,10);
		Insets trIns = new Insets(3,10,3,20);
		Insets bbIns = new Insets(3,20,3,20);

		hostLabel = new JLabel("Server:");
		gridConstraints = new GridBagConstraints();
		gridConstraints.weightx = 1.0;
		gridConstraints.weighty = 1.0;
		gridConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridConstraints.insets = blIns;
		panel.add(hostLabel,gridConstraints);

		serverField = new JTextField("",20);
		// The field gets weight 3 against the label's 1, so most of the extra width goes to the
		// field.
		gridConstraints.weightx = 3.0;
		gridConstraints.insets = trIns;
		panel.add(serverField,gridConstraints);
		addDefaultActionListener(serverField);
		setDefaultComponent(serverField);

		gridConstraints.weightx = 1.0;
		gridConstraints.gridy = 1;
		// Spanning two columns lets the button panel sit centred under both the label and the
		// field.
		gridConstraints.gridwidth = 2;
		gridConstraints.insets = bbIns;
		panel.add(getButtonPanel(),gridConstraints);

		setTitle("Add a Server");
	}


	public AddServerDialog(Frame frame, String title, boolean modal) {
		this(frame, modal);
		setTitle(title);
	}


	/**
	 * No check is made here, so an empty or all-blank entry reaches addServer as an empty string.
	 */
	protected void OKPressed() {
		Console console = (Console) getParent();
		String serverName = serverField.getText().trim();
		dispose();
		console.addServer(serverName);
	}

	/**
	 *	The area containing all the controls.
	 */
	Container panel;
	JLabel hostLabel;
	JTextField serverField;
}
