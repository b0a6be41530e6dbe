/*
 * Builds a reusable OK/Cancel button row for a window and routes button clicks to overridable
 * hooks. The buttons exist only after getButtonPanel runs, so setOKEnabled and isOKEnabled throw
 * NullPointerException if called earlier. A single listener records which button was pressed in
 * okPressed, then calls OKPressed or CancelPressed; by default OK just disposes the window, while
 * Cancel also ends the process.
 */
package com.lanvilin.pwd;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class OKCancelFrame extends JFrame {

    private JButton OKButton;
    private JButton CancelButton;
    private boolean okPressed = false;

	public OKCancelFrame() {
		super();
	}

    public OKCancelFrame(String title) {
        super(title);
    }

    public JPanel getButtonPanel() {
        JPanel panel = new JPanel();
        GridBagLayout gbagLayout = new GridBagLayout();
        GridBagConstraints gcons = new GridBagConstraints();
		panel.setLayout(gbagLayout);
        OKButton = new JButton();
        OKButton.setLabel("OK");
        // The same constraints object is reused for both buttons, so each gets a 10-pixel gap
        // below and to its right.
        gcons.insets = new Insets(0, 0, 10, 10);
		panel.add(OKButton, gcons);
        // Pressing Enter anywhere in the frame activates OK.
        this.getRootPane().setDefaultButton(OKButton);
        CancelButton = new JButton();
        CancelButton.setLabel("Cancel");
		panel.add(CancelButton, gcons);

		// button action listener
        ActionListener alButtonPressed = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sources are compared by identity against the current button fields; the flag is
				// set before the hook runs so an override can already read isOKPressed.
				if (e.getSource() == OKButton) {
                    okPressed = true;
                    OKPressed();
				} else if (e.getSource() == CancelButton) {
                    okPressed = false;
                    CancelPressed();
				}
			}
		};

        OKButton.addActionListener(alButtonPressed);
        CancelButton.addActionListener(alButtonPressed);

		return panel;
	}

    public boolean isOKPressed() {
        return okPressed;
    }

    protected void OKPressed() {
        dispose();
    }

    protected void CancelPressed() {
        dispose();
        System.exit(0);
    }

    public void setOKEnabled(boolean enabled) {
        OKButton.setEnabled(enabled);
    }

    public boolean isOKEnabled() {
        return OKButton.isEnabled();
    }
}
