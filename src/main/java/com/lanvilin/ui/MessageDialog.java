/*
 * Shows a wrapped message above a single OK button that closes the dialog. Callers set the text
 * with setMessage after construction.
 */
package com.lanvilin.ui;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class MessageDialog extends CenteredDialog {

    Container pane;
    MultiLineLabel label;
    JButton okButton;

    public MessageDialog(Frame frame, boolean isModal) {
	super(frame, isModal);
        setVisible(false);

	pane = getContentPane();
	pane.setLayout(new GridBagLayout());
	GridBagConstraints g = new GridBagConstraints();

	Insets aboveLabel = new Insets(3, 20, 3, 10);
	Insets belowLabel = new Insets(3, 10, 3, 20);
	Insets sideLabel = new Insets(3, 20, 3, 20);

	okButton = new JButton("OK");
	g.fill = GridBagConstraints.NONE;
	g.insets = sideLabel;
	// The button takes row 1 and the label row 0, so the message shows on top although it is added
	// second.
	g.gridy = 1;
	pane.add(okButton, g);
	// Makes Enter in the dialog press OK.
	getRootPane().setDefaultButton(okButton);

	label = new MultiLineLabel();
	label.setSize(250,75);
	g.weightx = 1.0;
	g.weighty = 1.0;
	g.gridy = 0;
	g.fill = GridBagConstraints.HORIZONTAL;
	pane.add(label, g);

	okButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		dispose();
            }
	});
    }

    public MessageDialog(Frame f, String title, boolean modal) {
	this(f, modal);
	setTitle(title);
    }

    public void setMessage(String s)
    {
	// Each call replaces the previous lines, since MultiLineLabel rebuilds its labels on setText.
	label.setText(s);
    }
}
