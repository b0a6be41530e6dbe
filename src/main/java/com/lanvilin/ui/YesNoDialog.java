/*
 * Asks a yes/no question through a JOptionPane confirm dialog and keeps the answer. Set the
 * message and title, call show, then read isYes or isNo.
 */
package com.lanvilin.ui;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JOptionPane;

/** Yes/no confirmation dialog built on JOptionPane.
*/

public class YesNoDialog {
    Component parent;
    String title = "";

    public YesNoDialog(Frame parent, boolean modal) {
        this(parent, "Confirm", modal);
    }

    public YesNoDialog(Frame parent, String title, boolean modal) {
        this.parent = parent;
        this.title = title;
    }

    String message = "";
    public void setMessage(String msg) {
        message = msg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Both isYes and isNo return false until show has run at least once.
     */
    boolean chosen = false;
    boolean choseYes = false;
    public boolean isYes() { return chosen & choseYes; }
    public boolean isNo() { return chosen & !choseYes; }

    public void show() {
        int response = JOptionPane.showConfirmDialog(parent,
            message, title, JOptionPane.YES_NO_OPTION,
    		JOptionPane.QUESTION_MESSAGE);
        chosen = true;
        // Closing the dialog without pressing a button gives a response other than YES_OPTION, so
        // it counts as no.
        choseYes = response == JOptionPane.YES_OPTION;
    }
}
