/*
 * Asks for a cluster address as "host" or "host:port", defaulting the port to 9050. setDefaults
 * pre-fills the field from the hotspare.host and hotspare.port properties. OKPressed splits the
 * text at the first colon, closes the dialog and calls the parent Console's connect with the host
 * and port.
 */
package com.lanvilin.ui;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A dialog for connecting to a cluster.
 */

public class ConnectDialog extends OKCancelDialog {
	public ConnectDialog(Frame frame, boolean modal) {
		super(frame, modal);
		setVisible(false);

		// panel is set by its field initializer, which runs after super() and before this body, so
		// it is already the content pane here.
		panel.setLayout(new GridBagLayout());

		GridBagConstraints gridConstraints;

		Insets blIns = new Insets(3,20,3,10);
		Insets trIns = new Insets(3,10,3,20);
		Insets bbIns = new Insets(3,20,3,20);

		hostLabel = new JLabel("Server:");
		gridConstraints = new GridBagConstraints();
		// A zero weight on the label gives all the extra width to the host field.
		gridConstraints.weightx = 0.0;
		gridConstraints.weighty = 1.0;
		gridConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridConstraints.insets = blIns;
		panel.add(hostLabel,gridConstraints);

		hostField = new JTextField(15);
		gridConstraints.gridx = 1;
		gridConstraints.weightx = 3.0;
		gridConstraints.insets = trIns;
		panel.add(hostField,gridConstraints);
		addDefaultActionListener(hostField);
		setDefaultComponent(hostField);

		gridConstraints.weightx = 1.0;
		gridConstraints.gridx = 0;
		gridConstraints.gridy = 1;
		gridConstraints.gridwidth = 2;
		gridConstraints.insets = bbIns;
		panel.add(getButtonPanel(),gridConstraints);

		setTitle("Connect to Cluster");
	}

	/**
	 *	The area containing all the controls.
	 */
	Container panel = getContentPane();
	JLabel hostLabel;
	JTextField hostField;
	// sets the default server to connect to
	public void setDefaults(Properties prop) {
		// For example, host "alpha" with port "9100" shows "alpha:9100", while port 9050 or an
		// unparsable port shows just "alpha".
		int port = 9050;
		try {
			port = Integer.parseInt(prop.getProperty("hotspare.port","9050"));
		} catch(NumberFormatException e) {}
		String host = prop.getProperty("hotspare.host","");
		if(port != 9050) {
			host = host+":"+port;
		}

		hostField.setText(host);
	}

	public ConnectDialog(Frame frame, String title, boolean modal) {
		this(frame, modal);
		setTitle(title);
	}


	protected void OKPressed() {
		Console console = (Console) getParent();
		String address = hostField.getText().trim();
		int port = 9050;		// default
		// For example, "alpha:9100" gives host "alpha" and port 9100, and "alpha:x" keeps 9050.
		// Only the first colon splits, so "a:b:c" gives port text "b:c", which fails to parse and
		// leaves 9050.
		int pos = address.indexOf(':');
		if(pos != -1) {				// explicit port number
			String portstr = address.substring(pos+1);
			address = address.substring(0,pos);
			try {
				port = Integer.parseInt(portstr);
			} catch(NumberFormatException nfe) { }
		}
		dispose();
		console.connect(address,port);
	}
}
