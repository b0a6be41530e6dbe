/*
 * Collects a port and a service type for the virtual host passed to setIP. The protocolLabels,
 * protocolNames and defaultPorts arrays are parallel, and each radio button's index selects an
 * entry in all three. Selecting a button calls setProtocol, which swaps in that type's default
 * port unless the user has typed a different one. OKPressed rejects an empty or out-of-range port
 * and otherwise calls the parent Console's addService with the host address, the port and the
 * protocol name. setIP must be called before OK is pressed, because OKPressed reads ip.
 */
package com.lanvilin.ui;

import com.lanvilin.cluster.Cluster;
import com.lanvilin.cluster.ClusterIP;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * A dialog for adding a service monitor to a virtual host.
 */

public class AddServiceDialog extends OKCancelDialog {
	public AddServiceDialog(Frame frame, boolean modal) {
		super(frame, modal);
		setVisible(false);

		panel = getContentPane();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints gridConstraints;

		Insets blIns = new Insets(3,20,3,10);
		Insets trIns = new Insets(3,10,3,20);
		Insets bbIns = new Insets(3,20,3,20);

		addrLabel = new JLabel("Virtual Host:");
		gridConstraints = new GridBagConstraints();
		gridConstraints.weightx = 1.0;
		gridConstraints.weighty = 1.0;
		gridConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridConstraints.insets = blIns;
		panel.add(addrLabel,gridConstraints);

		addrField = new JTextField(20);
		// The address is read-only here and is filled in by setIP.
		addrField.setEditable(false);
		gridConstraints.insets = trIns;
		panel.add(addrField,gridConstraints);

		portLabel = new JLabel("Port:");
		// gridx stays RELATIVE, so the label and the field fill row 1 from left to right.
		gridConstraints.gridy = 1;
		gridConstraints.insets = blIns;
		panel.add(portLabel,gridConstraints);

		portField = new JTextField();
		gridConstraints.insets = trIns;
		panel.add(portField,gridConstraints);
		addDefaultActionListener(portField);
		setDefaultComponent(portField);

		JPanel typePanel = new JPanel();
		TitledBorder typeBorder = new TitledBorder("Type of Service");
		typeBorder.setTitlePosition(TitledBorder.TOP);
		typeBorder.setTitleJustification(TitledBorder.LEFT);
		typePanel.setBorder(typeBorder);

		// This moves the type panel to row 2; the next increment puts the buttons on row 3.
		gridConstraints.gridy++;
		gridConstraints.gridwidth = 2;
		gridConstraints.insets = bbIns;
		panel.add(typePanel,gridConstraints);

		gridConstraints.gridy++;
		panel.add(getButtonPanel(),gridConstraints);

		// this listener gets added to each button as well
		ButtonGroup buttonGroup = new ButtonGroup();
		ItemListener matchListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A ButtonGroup also fires a DESELECTED event for the button losing the selection,
				// so only SELECTED events are acted on. The source is matched by identity to find
				// its index.
				if(e.getStateChange() == e.SELECTED) {
					// find which button sent the event
					for(int i=0; i < buttons.length; i++) {
						if(buttons[i] == e.getSource())
							setProtocol(i);
					}
				}
			}
		};

		// Buttons are created in protocolLabels order, so buttons[i] lines up with
		// protocolNames[i] and defaultPorts[i].
		buttons = new JRadioButton[protocolLabels.length];
		for(int i=0; i < protocolLabels.length; i++) {
			JRadioButton button = new JRadioButton(protocolLabels[i]);
			button.addItemListener(matchListener);
			buttonGroup.add(button);
			typePanel.add(button);
			buttons[i] = button;
		}

		setTitle("Add a Service Monitor");
		buttons[0].setSelected(true);
		// Starting from an empty field with curProtocol 0, this leaves "80" in the port field,
		// whether or not the selection event above already did so.
		setProtocol(0);
	}

	static final String[] protocolNames = {"HTTP","FTP","SMTP","GENERIC"};
	static final String[] protocolLabels = {"HTTP","FTP","SMTP","General TCP"};
	/**
	 * Only a positive default is ever written into the field; the -1 entry makes setProtocol clear
	 * it instead.
	 */
	static final int[] defaultPorts = {80,21,25,-1};		// -1 means no default port

	public AddServiceDialog(Frame frame, boolean modal, Cluster cl) {
		this(frame, modal);
	}

	public AddServiceDialog(Frame frame, String title, boolean modal) {
		this(frame, modal);
		setTitle(title);
	}

	ClusterIP ip;
	public void setIP(ClusterIP ip) {
		this.ip = ip;
		addrField.setText(ip.toString());
	}

	JRadioButton[] buttons;
	int curProtocol;
	/**
	 * For example, with HTTP current and "80" in the field, choosing FTP writes "21", but a typed
	 * "8080" is kept. Text that does not parse counts as -1, which equals the GENERIC default, so
	 * such text is cleared when switching away from General TCP.
	 */
	void setProtocol(int protocolIndex) {
		String portTxt = portField.getText();
		int portNum;
		try {
			portNum = Integer.parseInt(portTxt);
		} catch(NumberFormatException nfe) {
			portNum = -1;
		}

		// keep a port the user typed in; only replace an empty or default one
		if(portTxt.equals("") || portNum == defaultPorts[curProtocol]) {
			if(defaultPorts[protocolIndex] > 0) {
				portField.setText(String.valueOf(defaultPorts[protocolIndex]));
			} else {
				portField.setText("");
			}
		}

		// curProtocol is updated only after the comparison, so the test above checks against the
		// previous type's default.
		curProtocol = protocolIndex;
	}

	protected void OKPressed() {
		Console console = (Console) getParent();
		// getHostAddress gives the numeric text form of the address, not the name shown in the
		// field.
		String addr = ip.getAddress().getHostAddress();
		String portTxt = portField.getText().trim();
		String protocol = protocolNames[curProtocol];

		int port;
		if(portTxt.equals("")) {
			JOptionPane.showMessageDialog(
				this,"You must give a port number to add a service monitor.","Warning",JOptionPane.WARNING_MESSAGE);
			portField.requestFocus();
			return;
		}

		try {
			port = Integer.parseInt(portTxt);
		} catch(NumberFormatException nfe) {
			// Unparsable text and a port out of range both end up rejected below.
			port = -1;
		}

		if(port < 1 || port > 65535) {
			JOptionPane.showMessageDialog(
				this,"'"+portTxt+"' does not seem to be a number.\n"+
					"Please enter the port number for the service monitor you wish to add.","Warning",JOptionPane.WARNING_MESSAGE);
			portField.requestFocus();
			return;
		}

		// The dialog closes only once the port has passed both checks; after a warning it stays
		// open with the port field focused.
		dispose();
		console.addService(addr,port,protocol);
	}

	/**
	 *	The area containing all the controls.
	 */
	Container panel;
	JLabel addrLabel;
	JTextField addrField;
	JLabel portLabel;
	JTextField portField;
}
