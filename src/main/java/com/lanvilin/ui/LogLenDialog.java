/*
 * Asks for a number of log lines, prefilled with 500, and stores the parsed value in numLines when
 * OK is pressed. Blank or non-numeric input shows a warning and keeps the dialog open.
 */
package com.lanvilin.ui;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class LogLenDialog extends OKCancelDialog {
    Container pane;
    JLabel dialogLabel;
    JLabel numLabel;
    JTextField numField;

    public LogLenDialog(Frame owner, boolean modal) {
	super(owner, modal);
	setVisible(false);

	pane = getContentPane();
	pane.setLayout(new GridBagLayout());
	GridBagConstraints g = new GridBagConstraints();

	Insets aboveLabel = new Insets(3, 20, 3, 10);
	Insets belowLabel = new Insets(3, 10, 3, 20);
	Insets sideLabel = new Insets(3, 20, 3, 20);

	dialogLabel = new JLabel("");
	g.weightx = 1.0;
	g.weighty = 1.0;
	g.gridwidth = 2;
	g.fill = GridBagConstraints.HORIZONTAL;
	g.insets = sideLabel;
	pane.add(dialogLabel, g);

	numLabel = new JLabel("Number of lines:");
	g.gridy = 1;
	g.gridwidth = 1;
	g.insets = aboveLabel;
	pane.add(numLabel, g);

	numField = new JTextField(10);
	numField.setText("500");
	g.weightx = 2.0;
	g.insets = belowLabel;
	pane.add(numField, g);
	addDefaultActionListener(numField);
	setDefaultComponent(numField);

	g.weightx = 1.0;
	g.gridy = 2;
	g.gridwidth = 2;
	g.insets = sideLabel;
	pane.add(getButtonPanel(), g);
    }

    public LogLenDialog(Frame owner, String title, boolean modal) {
	this(owner, modal);
	setTitle(title);
	dialogLabel.setText(title);
    }

    /**
     * Stays -1 unless OK accepts a number, so after Cancel it is still -1.
     */
    public int numLines = -1;

    protected void OKPressed() {
	String text = numField.getText();
	int n = -1;

	if (text.equals("")) {
	    JOptionPane.showMessageDialog(this,
		"Please enter a number.",
		"Warning",
		JOptionPane.WARNING_MESSAGE);

	    // Returning without dispose leaves the dialog open with focus back in the field.
	    numField.requestFocus();

	    return;
	}

	try {
	    // Integer.parseInt rejects surrounding spaces and values beyond int range, so "50 " warns,
	    // while "0" or "-5" are accepted as they stand.
	    n = Integer.parseInt(text);
	} catch (NumberFormatException e) {
	    JOptionPane.showMessageDialog(this,
		"'" + text + "' does not seem to be a number.\n" +
		"Please enter a number.",
		"Warning",
		JOptionPane.WARNING_MESSAGE);

	    numField.requestFocus();

	    return;
	}

	numLines = n;
	dispose();
    }
}
