package com.lanvilin.pwd;

import com.lanvilin.ui.MultiLineLabel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

/**
 * Password dialog with old, new and retyped fields; checkPasswords decides whether OK closes it,
 * and subclasses override it to do the actual change.
 */
public class passwordFrame extends OKCancelFrame {

    public passwordFrame() {
        super();
        this.setVisible(false);
        this.addWindowListener(new WindowCloser());
        // DO_NOTHING_ON_CLOSE keeps the window up until WindowCloser exits the process.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);    // closing is handled by the listener above
        pane = getContentPane();   // get default panel to populate

        GridBagLayout gbagLayout = new GridBagLayout();
        pane.setLayout(gbagLayout);

        setSize(400, 200);  // set the size for ourself
        // common constraints used in each panel item
        GridBagConstraints gbagC = new GridBagConstraints();

        // Labels get 20 on the left and fields 20 on the right, leaving 10 + 10 between them;
        // full-width rows use 40 on both sides.
        Insets halfBorder = new Insets(3, 20, 3, 10); // 20, 10
        Insets halfBorder2 = new Insets(3, 10, 3, 20);
        Insets fullBorder = new Insets(3, 40, 3, 40);  // 40, 40

        caption = new JLabel("");
        caption.setForeground(Color.black);
        caption.setFont(new Font("TimesRoman", Font.BOLD, 14));
        caption.setHorizontalAlignment(SwingConstants.CENTER);

        gbagC.weightx = 1.0;
        gbagC.weighty = 1.0;
        // Row 0 is the caption across both columns, rows 1 to 3 are label and field pairs, row 4
        // holds the buttons.
        gbagC.gridwidth = 2;
        gbagC.fill = GridBagConstraints.HORIZONTAL;
        gbagC.insets = fullBorder;
        pane.add(caption, gbagC);

        //  put password UL descrition label in left portion of window
        JLabel userLabel = new JLabel("Old Password:");
        userLabel.setBounds(12, 60, 52, 24);
        gbagC.gridy = 1;
        // gridx is left relative, so the label takes the first column and the field added next in
        // the same row takes the second.
        gbagC.gridwidth = 1;
        gbagC.insets = halfBorder;
        pane.add(userLabel, gbagC);

        // put password input field in right portion of window
        oldPasswordField = new JPasswordField(12);
        oldPasswordField.setEchoChar('*');
        oldPasswordField.setBackground(new Color(0xffffff));
        gbagC.insets = halfBorder2;
        pane.add(oldPasswordField, gbagC);

        //  put password LL descrition label under password UL label.
        JLabel passwordLabel1 = new JLabel("New Password:");
        passwordLabel1.setBounds(12, 60, 52, 24);
        gbagC.gridy = 2;
        gbagC.gridwidth = 1;
        gbagC.insets = halfBorder;
        pane.add(passwordLabel1, gbagC);

        // put password input field in right portion of window below label LL
        newPasswordField = new JPasswordField(12);
        newPasswordField.setBounds(12, 60, 52, 24);
        newPasswordField.setEchoChar('*');
        newPasswordField.setBackground(new Color(0xffffff));
        gbagC.insets = halfBorder2;
        pane.add(newPasswordField, gbagC);

        //  put password UR descrition label under password LL label.
        JLabel passwordLabel2 = new JLabel("Retype New Password:");
        passwordLabel2.setBounds(12, 60, 32, 24);
        gbagC.gridy = 3;
        gbagC.gridwidth = 1;
        gbagC.insets = halfBorder;
        pane.add(passwordLabel2, gbagC);

        // put password input field in right portion of window below label LR
        reNewPasswordField = new JPasswordField(12);
        reNewPasswordField.setBounds(12, 60, 32, 24);
        reNewPasswordField.setEchoChar('*');
        reNewPasswordField.setBackground(new Color(0xffffff));
        gbagC.insets = halfBorder2;
        pane.add(reNewPasswordField, gbagC);

        // put the OK/Cancel button panel at the bottom of the window
        gbagC.gridwidth = 2;
        gbagC.gridy = 4;
        gbagC.insets = fullBorder;
        // The buttons are created here, so setOKEnabled can only be used once this line has run.
        pane.add(getButtonPanel(), gbagC);

        this.setTitle("Change Password");
    }

    public boolean cancelled = true;
    Container pane;  // our private content pane
    JPasswordField oldPasswordField;
    JPasswordField newPasswordField;
    JPasswordField reNewPasswordField;
    JLabel caption;
    JLabel passwordLabel;
    JPasswordField passwordField;
    String lastError;
    public String oldPassword;
    public String newPassword;
    public String reNewPassword;

    public passwordFrame(String title) {
        this();
        this.setTitle(title);
    }

    public passwordFrame(String title, String caption) {
        this(title);
        this.caption.setText(caption);
    }

    public void setCaption(String text) {
        caption.setText(text);
    }

    // exits the application when the window is closed
    class WindowCloser extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
	    // Any window close ends the process, the same as Cancel.
	    passwordFrame.this.setVisible(false);
	    passwordFrame.this.dispose();
            System.exit(0);
        }
    }

    protected void OKPressed() {

        // The three values are kept in public fields so callers can read them after the dialog
        // closes.
        oldPassword = oldPasswordField.getText();
        newPassword = newPasswordField.getText();
        reNewPassword = reNewPasswordField.getText();
        if (checkPasswords(oldPassword, newPassword, reNewPassword)) {
            // Only a successful check clears cancelled; on error the dialog stays open for another
            // try.
            cancelled = false;
            // The success dialog shows lastError, so checkPasswords must set it before returning
            // true.
            successMessage();
            dispose();
	    System.exit(0);
        } else 
            errorMessage();
    }

    /**
     * Check that the new password and the retyped password are the same.
     */
    public boolean checkPasswords(String oldPwd, String newPwd,
                                  String reNewPwd) {
        if (!newPwd.equals(reNewPwd)) {
            setError("Sorry, " +
                    "new password and retyped password do not match. " +
                    "Please try again.");
            return false;
        }
        return true;
    }

    public void setError(String error) {
        lastError = error;
    }

    public void successMessage() {
        JOptionPane.showMessageDialog(this, new MultiLineLabel
            (lastError.trim()),
                "Success", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * The grey background marks the field as unusable, since the fields otherwise have a white
     * background.
     */
    public void disableField(JPasswordField field) {
	field.setEnabled(false);
	field.setBackground(Color.lightGray);
    }

    public void errorMessage() {
        JOptionPane.showMessageDialog(this, new MultiLineLabel
            (lastError.trim()),
                "Error", JOptionPane.ERROR_MESSAGE);
    }
}
