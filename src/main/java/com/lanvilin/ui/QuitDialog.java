package com.lanvilin.ui;

import java.awt.Frame;

/**
 * Only asks the question. Since yesPressed is empty, quitting is left to a subclass.
 */
public class QuitDialog extends YesNoDialog {

    public QuitDialog(Frame f, boolean isModal) {
        super(f, isModal);
	setMessage("Do you really want to quit?");
    }

    public QuitDialog(Frame f, String title, boolean isModal) {
        this(f, isModal);
        setTitle(title);
    }

    protected void yesPressed() {
	// Does nothing here; subclasses override to act on the answer.
    }
}
