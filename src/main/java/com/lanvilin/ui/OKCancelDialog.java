/*
 * Base for dialogs with OK and Cancel buttons. getButtonPanel builds the pair and routes clicks to
 * OKPressed or CancelPressed, which subclasses override and which here just dispose the dialog.
 * okPressed records which of the two was clicked last.
 */
package com.lanvilin.ui;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class OKCancelDialog extends CenteredDialog {

    // Buttons
    private JButton OKButton;
    private JButton CancelButton;

    private boolean okPressed = false;

    public OKCancelDialog(Frame f, boolean isModal) {
	super(f, isModal);
    }
	
    public OKCancelDialog(Frame f, String title, boolean isModal) {
	super(f, title, isModal);
    }

    // Create a panel containing the action buttons, with all of the
    // associated action listener/performeds
    
    public JPanel getButtonPanel() {
        // The buttons are created here, so setOKEnabled and isOKEnabled need this called first; a
        // second call replaces the fields with new buttons.
        JPanel jp = new JPanel();
        jp.setLayout(new GridBagLayout());
        // Create the OK button
        OKButton = new JButton();
        OKButton.setLabel("OK");
	GridBagConstraints gc = new GridBagConstraints();
	Insets belowLabel = new Insets(0, 0, 10, 10);

	gc.insets = belowLabel;
        jp.add(OKButton, gc);
	setDefaultButton(OKButton);
        // Create the Cancel button
        CancelButton = new JButton();
        CancelButton.setLabel("Cancel");
        // Both buttons share the same constraints, so Cancel lands in the next cell to the right
        // of OK.
        jp.add(CancelButton, gc);
        // Associate a single listener with the whole button panel
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            if (e.getSource() == OKButton){
		// The flag is set before the callback, so an override can read isOKPressed.
		okPressed = true;
                OKPressed();
                } else if (e.getSource() == CancelButton){
		okPressed = false;
                CancelPressed();
                }
            }
        };

        OKButton.addActionListener(listener);
        CancelButton.addActionListener(listener);

	return jp;
    }

    /**
     * False until OK is clicked, and reset by a later Cancel click.
     */
    public boolean isOKPressed() {
	return okPressed;
    }

    protected void OKPressed() {
	dispose();
    }

    protected void CancelPressed() {
	dispose();
    }

    public void setOKEnabled(boolean enabled) {
	OKButton.setEnabled(enabled);
    }

    public boolean isOKEnabled() {
	return OKButton.isEnabled();
    }
}
