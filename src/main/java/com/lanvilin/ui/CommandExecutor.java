package com.lanvilin.ui;

import com.lanvilin.cluster.Cluster;
import com.lanvilin.cluster.Command;
import com.lanvilin.cluster.LineInEvent;

import java.io.IOException;

/**
 * Runs a command and throws up a dialog if it takes too long.
 *
 * Waits for reply, but does not block.
 */

public class CommandExecutor extends Command {
	String successMessage, failureMessage;
	Console console;
	boolean stillRunning = true;

	static final long dialogThreshhold = 3000;		// milliseconds

	public CommandExecutor(Cluster cl, Console console, String text, String duringMessage, String successMessage, String failureMessage) {
		super(cl, text);			// must set up things *before* send

		this.console = console;
		this.successMessage = successMessage;
		this.failureMessage = failureMessage;

		// The lock exists before the delayed action and before send, since both the dialog action
		// and gotReply synchronize on it.
		lock = new Object();
		putUpDialog = new AWTDelayedAction(this, dialogThreshhold) {
			// Runs on the AWT thread 3000 ms after construction. The dialog appears only if no
			// reply or send failure has cleared stillRunning.
			public void doAction() {
				if(stillRunning) {
					synchronized(lock) {
						dlg = new CommandInProgressDialog(console, "Command in progress", true, cl);
					}
					dlg.setMessage(duringMessage);
					dlg.show();
				}
			}
		};

		try {
			send();
		} catch(IOException ioe) {
			console.errorMessage(failureMessage+": I/O error sending to server");
			// Clearing the flag stops the delayed dialog from appearing for a command that was
			// never sent.
			stillRunning = false;
			console.disconnect();
		}

		// now we wait for callback
	}

	Object lock;
	MessageDialog dlg;
	AWTDelayedAction putUpDialog;

	protected void gotReply(LineInEvent ev) {
		stillRunning = false;
		synchronized(lock) {
			// The dialog is disposed only if the delayed action already created it.
			if(dlg != null) dlg.dispose();
		}
		if(!ev.succeeded) {
			console.errorMessage(ev);
		} else console.statusMessage(successMessage);
	}

}
