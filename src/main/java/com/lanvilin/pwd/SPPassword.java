package com.lanvilin.pwd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ResourceBundle;

/**
 * Changes the admin password by running the local sppasswd command.
 */
public class SPPassword extends passwordFrame {
    public SPPassword() {
        super("Understudy Changing Password Utility");
    }

    static Runtime runtime = Runtime.getRuntime();

    /**
     * Check that the new password and the retyped password are the same,
     * then do some sanity checking about the password,.. then try to change
     * it with the sppassword command.
     */
    public boolean checkPasswords(String oldPwd, String newPwd,
                                  String reNewPwd) {
        // A mismatch is reported before an empty password, so two differing entries with one blank
        // get the mismatch message.
        if (!newPwd.equals(reNewPwd)) {
            setError("Sorry, " +
                    "new password and retyped password do not match. " +
                    "Please try again.");
            return false;
        } else if (newPwd.equals("")) {
            setError("No new password was typed. Please try again.");
            return false;
        }
        return callSppassword(oldPwd, newPwd);
    }

    /**
     * Feed the new and old passwords for admin to the sppasswd process and
     * report success if its first line of error output confirms the change.
     */
    public boolean callSppassword(String oldPwd, String newPwd) {
        Process p = null;
        try {
			p = runtime.exec("sppasswd");
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
			// One line on the command's standard input: user, new password, then old password,
			// e.g. "admin new1 old1\n".
			String s = "admin " + newPwd + " " + oldPwd + "\n";
			out.write(s, 0, s.length());
			// The flush is needed so the line reaches the process before waitFor blocks.
			out.flush();
			BufferedReader error = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			p.waitFor();
			s = error.readLine();
			// The first error line is kept in either case, so the success dialog shows the
			// command's own confirmation text.
			setError(s);
            // Success only on this exact text; any other first line counts as failure.
            if (s.equals("Password changed for user admin.")) {
                return true;
            }
            return false;
        } catch (Exception e) {
            setError("Unable to execute the sppasswd utility. " +
					 "Please check that it is properly installed and appears in the path.");
        } finally {
            if (p != null) p.destroy();	// also closes its streams
        }
        return false;
    }

	/**
	 * Get the host name of this machine.
	 *
	 * @return The host name of this machine.
	 */
	public String getHostName() {
		try {
			InetAddress host = InetAddress.getLocalHost();
			return host.getHostName();
		} catch (UnknownHostException e) {
			return "UnKnown";
		}
	}

	/**
	 * return true if there is an entry in the spare_users dat file for admin.
	 */
	private boolean adminExists(String root) {
		String etcdir = "/etc/polyserve";
		// A non-empty root argument replaces both the bundle setting and the default directory.
		if (!root.equals(""))
			etcdir = root;
		else {
			try {
				etcdir = ResourceBundle.getBundle
					("understudy").getString("etcdir");
			} catch (Exception e) {
				etcdir = "/etc/polyserve";
			}
		}
		String filepath= etcdir +
			System.getProperty("file.separator") +
			"spare_users.dat";
		System.out.println("path is " +
						   filepath);
		BufferedReader is;
		try {
			is = new BufferedReader(new FileReader(filepath));
		} catch (FileNotFoundException e1) {
			return false;
		}
		String line;
		try {
			line = is.readLine();
			int lineNumber = 1;
			while (line != null) {
				// Any line starting with "admin" counts, including longer user names with that
				// prefix.
				if (line.startsWith("admin"))
					return true;
				line = is.readLine();
				lineNumber++;
			}
			return false;
		} catch (IOException ex) {
			return false;
		} finally {
			try { is.close(); } catch (IOException e) { }
		}
	}

    public static void main(String args[]) {
        SPPassword f = new SPPassword();
		String root = "";
		if (args.length > 0)
			root = args[0];
		f.setCaption("Changing password on " +
					 f.getHostName());
		// Without an admin entry the old password field is disabled and stays empty.
		if (!f.adminExists(root))
			f.disableField(f.oldPasswordField);
		System.gc();
        f.setVisible(true);
    }
}
