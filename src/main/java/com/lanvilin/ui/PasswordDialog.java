/*
 * Prompts for a server's password with a masked field and, on OK, copies the text to password and
 * clears cancelled. The host-name constructor also sets the caption and the key that setDefaults
 * reads.
 */
package com.lanvilin.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class PasswordDialog extends OKCancelDialog {

    Container panel;

    String hostname;

    public PasswordDialog(Frame parent, boolean isModal) {
	super(parent, isModal);

        panel = getContentPane();
	setVisible(false);

	panel.setLayout(new GridBagLayout());
	GridBagConstraints gc = new GridBagConstraints();

	Insets aboveLabel = new Insets(3, 20, 3, 10);
	Insets belowLabel = new Insets(3, 10, 3, 20);
	Insets sideLabel = new Insets(3, 20, 3, 20);

	caption = new JLabel("");
	gc.weightx = 1.0;
	gc.weighty = 1.0;
	gc.gridwidth = 2;
	gc.fill = GridBagConstraints.HORIZONTAL;
	gc.insets = sideLabel;
	panel.add(caption, gc);

	passwordLabel = new JLabel("Password:");
	passwordLabel.setBounds(12, 60, 72, 24);
	gc.gridy = 1;
	gc.gridwidth = 1;
	gc.insets = aboveLabel;
	panel.add(passwordLabel, gc);

	passwordField = new JPasswordField();
	// Each typed character is echoed as an asterisk.
	passwordField.setEchoChar('*');
	passwordField.setBackground(new Color(0xffffff));
	gc.insets = belowLabel;
	panel.add(passwordField, gc);
	addDefaultActionListener(passwordField);
	setDefaultComponent(passwordField);

	gc.gridwidth = 2;
	gc.gridy = 2;
	gc.insets = sideLabel;
	panel.add(getButtonPanel(), gc);

	setTitle("Enter Password");
    }

    /**
     * Stays true after Cancel, since only OKPressed clears it.
     */
    public boolean cancelled = true;
    JLabel caption;
    JLabel passwordLabel;
    JPasswordField passwordField;

    public PasswordDialog(Frame f, boolean modal, String hostname) {
        this(f, modal);
	this.hostname = hostname;
	caption.setText("Password required for server " + hostname);
    }

    public void setDefaults(Properties props) {
	// Reads key hotspare.<hostname>.password, so host db1 gives hotspare.db1.password. Built
	// without a host name, hostname is null and the key becomes hotspare.null.password.
	passwordField.setText(props.getProperty(
					"hotspare." + hostname + ".password"));
    }

    public PasswordDialog(Frame f, String title, boolean modal) {
	this(f, modal);
	setTitle(title);
    }

    public String password;

    protected void OKPressed() {
	// The password is kept as a String in a public field, readable after the dialog closes.
	password = passwordField.getText();
	cancelled = false;
	dispose();
    }
}
