package com.lanvilin.ui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * Base of the console's dialogs: laid out at its preferred size and
 * centred over its owner when shown, with a default button that Enter
 * presses and a component that gets the focus on opening.
 */
public class CenteredDialog extends JDialog {

    Component defaultComponent;

    public CenteredDialog(Frame owner, boolean modal) {
	super(owner, modal);
	addWindowListener(new WindowAdapter() {
	    public void windowOpened(WindowEvent e) {
		if (defaultComponent != null) defaultComponent.requestFocus();
	    }
	});
    }

    public CenteredDialog(Frame owner, String title, boolean modal) {
	this(owner, modal);
	setTitle(title);
    }

    public void setDefaultButton(JButton button) {
	getRootPane().setDefaultButton(button);
    }

    /** Enter typed in the field presses the default button of the moment. */
    public void addDefaultActionListener(JTextField field) {
	field.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		JButton b = getRootPane().getDefaultButton();
		if (b != null) b.doClick();
	    }
	});
    }

    public void setDefaultComponent(Component c) {
	defaultComponent = c;
    }

    /** show() and setVisible(true) both come here. */
    public void show() {
	pack();
	setLocationRelativeTo(getOwner());
	super.show();
    }
}
