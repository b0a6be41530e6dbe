/*
 * Collects a virtual host address and picks which cached cluster server is primary and which is
 * backup, one radio button per ordering. A hidden button at index 0 of buttons shifts each visible
 * button one place after its server. OK is enabled only while the address is non-blank and a
 * button is selected. OKPressed then fills addr, primary and backup.
 */
package com.lanvilin.ui;

import com.lanvilin.cluster.Cluster;
import com.lanvilin.cluster.ClusterIP;
import com.lanvilin.cluster.ClusterServer;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class IPDialog extends OKCancelDialog {

    Container panel;

    public IPDialog(Frame parent, boolean isModal) {
        super(parent, isModal);

        panel = getContentPane();
	setVisible(false);

	panel.setLayout(new GridBagLayout());
	GridBagConstraints gc = new GridBagConstraints();

	Insets aboveLabel = new Insets(3, 20, 3, 10);
	Insets belowLabel = new Insets(3, 10, 3, 20);
	Insets sideLabel = new Insets(3, 20, 3, 20);

	gc.weightx = 1.0;
	gc.weighty = 1.0;
	gc.fill = GridBagConstraints.HORIZONTAL;

	addrLabel = new JLabel("Virtual Host:");
	gc.insets = aboveLabel;
	panel.add(addrLabel, gc);

	addrField = new JTextField("", 20);
	gc.weightx = 2.0;
	gc.insets = belowLabel;
	panel.add(addrField, gc);
	addDefaultActionListener(addrField);
	setDefaultComponent(addrField);

	radioPanel = new JPanel();
	radioPanel.setLayout(new GridBagLayout());
	TitledBorder b = new TitledBorder("Servers:");
	b.setTitlePosition(TitledBorder.BELOW_TOP);
	b.setTitleJustification(TitledBorder.CENTER);
	radioPanel.setBorder(b);

	gc.weightx = 1.0;
	gc.gridy = 1;
	gc.gridwidth = 2;
	gc.insets = sideLabel;
	panel.add(radioPanel, gc);

	gc.gridy = 2;
	panel.add(getButtonPanel(), gc);

	serverGroup = new ButtonGroup();

	// Every insert, remove or attribute change in the address re-checks whether OK may be enabled.
	addrField.getDocument().addDocumentListener(new DocumentListener() {
	    public void insertUpdate(DocumentEvent e) {
		possiblyEnableOK();
	    }
	    public void removeUpdate(DocumentEvent e) {
		possiblyEnableOK();
	    }
	    public void changedUpdate(DocumentEvent e) {
		possiblyEnableOK();
	    }
	});

	// Runs once so OK starts disabled, since no server button is selected yet.
	possiblyEnableOK();
	setTitle("Add a Virtual Host");
    }

    /**
     * Field initializers run before the constructor body, so this listener and buttons already
     * exist when the cluster constructor calls addServerButton.
     */
    ItemListener itemListener = new ItemListener() {
	public void itemStateChanged(ItemEvent e) {
	    possiblyEnableOK();
	}
    };

    Vector servers;

    void possiblyEnableOK()
    {
	setOKEnabled(serverGroup.getSelection() != null &&
			addrField.getText() != null &&
			!addrField.getText().trim().equals(""));
    }

    Vector buttons = new Vector();
    /**
     * Grid row for the next server button, starting at 0; each addServerButton takes one row.
     */
    int nextButtonRow;

    JLabel addrLabel;
    JTextField addrField;
    ButtonGroup serverGroup;
    JPanel radioPanel;
    
    public String addr;
    public ClusterServer primary;
    public ClusterServer backup;

    public IPDialog(Frame f, boolean modal, Cluster cluster) {
        this(f, modal);

	// Get number of servers, cache server objects
	Enumeration el = cluster.getServerList();
	int n = 0;
	servers = new Vector();

	while (el.hasMoreElements()) {
	    n++;
	    ClusterServer c = (ClusterServer) el.nextElement();
	    servers.addElement(c);
	}

	// An invisible default radio button
	AbstractButton rb = new JRadioButton("invalid (not visible)");
	// This button joins the group but never the panel, which keeps every visible button at its
	// server's index plus one.
	buttons.addElement(rb);
	serverGroup.add(rb);

	// Addresses for buttons are initialized later
	if (n == 1) {
	    // One server gives a single button and two servers give both orderings, first listed as
	    // primary. Any other count leaves only the hidden button, so OK stays disabled.
	    ClusterServer s1 = (ClusterServer) servers.elementAt(0);
	    addServerButton("Primary on " + s1);
	} else if (n == 2) {
	    ClusterServer s1 = (ClusterServer) servers.elementAt(0);
	    ClusterServer s2 = (ClusterServer) servers.elementAt(1);

	    addServerButton("Primary on " + s1 + ", backup on " + s2);
	    addServerButton("Primary on " + s2 + ", backup on " + s1);
	}
    }

    void addServerButton(String label) {
	AbstractButton rb = new JRadioButton(label);
	rb.addItemListener(itemListener);

	buttons.addElement(rb);
	serverGroup.add(rb);

	GridBagConstraints gc = new GridBagConstraints();
	Insets aboveLabel = new Insets(3, 20, 3, 10);
	Insets belowLabel = new Insets(3, 10, 3, 20);
	Insets sideLabel = new Insets(3, 20, 3, 20);

	gc.weightx = 1.0;
	gc.weighty = 1.0;
	gc.fill = GridBagConstraints.HORIZONTAL;
	gc.anchor = GridBagConstraints.WEST;
	gc.gridy = nextButtonRow++;
	radioPanel.add(rb, gc);
    }

    public IPDialog(Frame f, String title, boolean modal) {
	this(f, modal);
	setTitle(title);
    }

    public void setIP(ClusterIP c)
    {
	setTitle("Virtual Host " + c.toString() + " Configuration");
	addrField.setText(c.toString());
	addrField.setEditable(false);

	InetAddress[] ia = c.getServers();

	// The host's server addresses are matched in order: [a1] with one server, or [a1, a2], selects
	// button 1, and [a2, a1] selects button 2. No match leaves sel at -1 and nothing selected.
	int sel = -1;

	if (servers.size() >= 1) {
	    ClusterServer s1 = (ClusterServer) servers.elementAt(0);
	    InetAddress a1 = s1.getAddress();

	    if (servers.size() == 1 && ia.length == 1 && ia[0].equals(a1)) {
		sel = 1;
	    }

	    if (servers.size() == 2) {
		ClusterServer s2 = (ClusterServer) servers.elementAt(1);
		InetAddress a2 = s2.getAddress();

		if (ia.length == 2 && ia[0].equals(a1) && ia[1].equals(a2)) {
		    sel = 1;
		} else if (ia.length == 2 &&
				ia[0].equals(a2) && ia[1].equals(a1)) {
		    sel = 2;
		}
	    }
	}

	if (sel != -1) {
	    ((JRadioButton)buttons.elementAt(sel)).setSelected(true);
	}

	if (buttons.size() > 1) {
	    // Focus goes to the first visible server button.
	    setDefaultComponent((JRadioButton)buttons.elementAt(1));
	}
    }

    protected void OKPressed() {
	// With one or two servers and none selected, i ends at buttons.size(), one past the last
	// server after the decrement, so the range check fails.
	int i = 0;

	while (i < buttons.size()) {
	    AbstractButton rb = (AbstractButton) buttons.elementAt(i);

	    if (rb.isSelected()) {
		break;
	    }

	    i++;
	}

	// Steps past the hidden button. Button 2 of two gives i = 1, so primary is servers[1] and
	// backup is servers[0]. Button 1 of one gives i = 0 and no backup, since 1 - 0 is not below 1.
	i--;

	if (i >= 0 && i < servers.size()) {
	    addr = addrField.getText().trim();
	    primary = (ClusterServer) servers.elementAt(i);
	    backup = null;

	    if (1-i < servers.size()) {
		backup = (ClusterServer) servers.elementAt(1-i);
	    }
	}

	// The dialog closes even when no fields were set, leaving primary null.
	dispose();
    }
}
