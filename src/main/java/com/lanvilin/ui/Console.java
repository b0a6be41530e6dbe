/*
 * Builds the console window and turns its menu items into dialogs and protocol commands for one
 * Cluster at a time. connect() makes a new Cluster, hangs statusListener and a StatusOutlinerView
 * on it and opens the connection. The listener then updates the status line, logs in when the
 * server asks for it, and tears everything down when the connection is lost. Commands go out
 * through send(), which hands them to a CommandExecutor that reports through statusMessage and
 * errorMessage. READ LOG is the exception and collects its multi-line reply itself. The field
 * cluster is null whenever no connection is open, and the command paths check it first.
 */
package com.lanvilin.ui;

import com.lanvilin.cluster.Cluster;
import com.lanvilin.cluster.ClusterIP;
import com.lanvilin.cluster.ClusterObject;
import com.lanvilin.cluster.ClusterServer;
import com.lanvilin.cluster.ClusterService;
import com.lanvilin.cluster.Command;
import com.lanvilin.cluster.ConnectionStatusEvent;
import com.lanvilin.cluster.ConnectionStatusListener;
import com.lanvilin.cluster.LineInEvent;
import com.lanvilin.cluster.LoginCommand;
import com.lanvilin.util.CommandStatusDisplayer;
import com.lanvilin.util.Dbg;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The console's main window: the connected cluster as a tree, a status
 * line, and menus whose items open the dialogs and send the commands.
 * Settings are system properties: hotspare.host, hotspare.port and
 * hotspare.<host>.password.
 */
public class Console extends JFrame implements CommandStatusDisplayer, ActionListener {
	public Console() {
		super("Cluster Console");
		// Closing the window does nothing by itself, so that it goes through quit() and its
		// confirmation just like the Quit item.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				quit();
			}
		});

		// first entry of each row is the menu, the others its items
		String[][] menus = {
			{"File", "Connect...", "Disconnect", "Quit"},
			{"Cluster", "Add Server...", "Add Virtual Host...", "Configure Virtual Host...",
				"Add Service Monitor...", "Delete...", "Read Log..."},
			{"Window", "Debug"},
			{"Help", "Help...", "About..."}};
		JMenuBar bar = new JMenuBar();
		// Each item's action command is its label, which actionPerformed compares against;
		// renaming an item here means changing the matching string there too.
		for (int i = 0; i < menus.length; i++) {
			JMenu menu = new JMenu(menus[i][0]);
			for (int j = 1; j < menus[i].length; j++) {
				JMenuItem item = new JMenuItem(menus[i][j]);
				item.addActionListener(this);
				menu.add(item);
			}
			bar.add(menu);
		}
		setJMenuBar(bar);

		// The root starts empty; connect() hands the tree to a new StatusOutlinerView, which fills
		// it from the cluster.
		tree = new JTree(new DefaultMutableTreeNode());
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		statusLine = new JLabel("Not connected");
		getContentPane().add(statusLine, BorderLayout.SOUTH);
		setSize(450, 400);
	}

	JTree tree;
	JLabel statusLine;
	DebugFrame debugFrame = new DebugFrame();
	Cluster cluster;
	StatusOutlinerView view;
	String host;
	/**
	 * Last connection status acted on, so that a status reported twice in a row is handled once;
	 * connect() resets it to -1 for each new cluster.
	 */
	int shownStatus;

	public void actionPerformed(ActionEvent e) {
		String item = e.getActionCommand();
		if (item.equals("Connect...")) {
			ConnectDialog d = new ConnectDialog(this, true);
			d.setDefaults(System.getProperties());
			d.show();
		} else if (item.equals("Disconnect")) {
			disconnect();
		} else if (item.equals("Quit")) {
			quit();
		} else if (item.equals("Debug")) {
			debugFrame.setVisible(true);
		} else if (item.equals("Help...")) {
			new HelpFrame().setVisible(true);
		} else if (item.equals("About...")) {
			new AboutDialog(this, true).show();
		} else if (!isConnected()) {
			return;
		} else if (item.equals("Add Server...")) {
			new AddServerDialog(this, true).show();
		} else if (item.equals("Add Virtual Host...")) {
			IPDialog d = new IPDialog(this, true, cluster);
			d.show();
			if (d.addr != null) sendIP("ADD IP", d.addr, d.primary, d.backup);
		} else if (item.equals("Configure Virtual Host...")) {
			ClusterIP ip = (ClusterIP) selected(ClusterIP.class, "a virtual host");
			if (ip == null) return;
			IPDialog d = new IPDialog(this, true, cluster);
			d.setIP(ip);
			d.show();
			// the dialog's field shows the host's name; the command takes its address
			if (d.addr != null) sendIP("UPDATE IP", ip.getAddress().getHostAddress(), d.primary, d.backup);
		} else if (item.equals("Add Service Monitor...")) {
			ClusterIP ip = (ClusterIP) selected(ClusterIP.class, "a virtual host");
			if (ip == null) return;
			AddServiceDialog d = new AddServiceDialog(this, true);
			d.setIP(ip);
			d.show();
		} else if (item.equals("Delete...")) {
			ClusterObject o = (ClusterObject) selected(ClusterObject.class, "a server, virtual host or service");
			if (o == null) return;
			String command = deleteCommand(o);
			YesNoDialog d = new YesNoDialog(this, "Confirm", true);
			d.setMessage("Do you really want to send " + command + "?");
			d.show();
			if (d.isYes()) send(command);
		} else if (item.equals("Read Log...")) {
			ClusterServer server = (ClusterServer) selected(ClusterServer.class, "a server");
			if (server == null) return;
			LogLenDialog d = new LogLenDialog(this, "Read the log of " + server, true);
			d.show();
			// A count of -1 from the dialog means nothing is read.
			if (d.numLines != -1) readLog(server, d.numLines);
		}
	}

	/** The object selected in the tree if it is of the given kind, else null after saying so. */
	Object selected(Class kind, String what) {
		Object o = view.getSelectedObject();
		// isInstance is false for null too, so an empty selection gets the same message as one of
		// the wrong kind.
		if (kind.isInstance(o)) return o;
		errorMessage("Please select " + what + " first.");
		return null;
	}

	boolean isConnected() {
		if (cluster != null) return true;
		errorMessage("Not connected to a cluster.");
		return false;
	}

	public void connect(String host, int port) {
		// Drops any earlier cluster first, so at most one is held and only its events pass the
		// check in statusListener.
		disconnect();
		try {
			cluster = new Cluster(Cluster.EVENT_SERIALIZATION_AWT);
		} catch (NoSuchAlgorithmException e) {
			errorMessage("Internal error: unable to initialize security");
			return;
		}
		this.host = host;
		// A status shown for the previous cluster must not count as a repeat for this one.
		shownStatus = -1;
		// Listener, view and debug frame are attached before connecting, so they are in place for
		// the first status the new connection reports.
		cluster.addConnectionStatusListener(statusListener);
		view = new StatusOutlinerView(tree, cluster);
		debugFrame.setCluster(cluster);
		try {
			cluster.connect(host, port);
		} catch (UnknownHostException e) {
			// The half-set-up cluster, view and debug frame are released again before the error is
			// shown.
			disconnect();
			errorMessage("Error connecting to " + host + ": unknown host");
		} catch (IOException e) {
			disconnect();
			errorMessage("Error connecting to " + host + ":" + port + ": " + e.getMessage());
		}
	}

	public void disconnect() {
		if (cluster == null) return;
		// cluster is cleared before old.disconnect(), so the status events of this intended close
		// fail the check in statusListener and no "Lost the connection" error appears.
		Cluster old = cluster;
		cluster = null;
		// The view detaches from the cluster's objects; ConsoleTest checks that their observer
		// counts drop to 0.
		view.disconnect();
		view = null;
		debugFrame.setCluster(null);
		old.disconnect();
		statusMessage("Not connected");
	}

	ConnectionStatusListener statusListener = new ConnectionStatusListener() {
		public void connectionStatusChanged(ConnectionStatusEvent ev) {
			// events of a connection dropped on purpose, and a state told twice, are passed over
			if (ev.getCluster() != cluster || cluster.getConnectionStatus() == shownStatus) return;
			// E.g. CONNECTED then AUTH_REQUIRED each differ from the last shown status and are
			// both handled, while a second AUTH_REQUIRED in a row is dropped, so the password is
			// asked for only once.
			shownStatus = cluster.getConnectionStatus();
			switch (shownStatus) {
			case Cluster.STATUS_NOT_CONNECTED:
				// Tears down first, so cluster is null and any later events of the lost connection
				// are passed over; the reason picks the wording of the message.
				disconnect();
				errorMessage("Lost the connection to " + host + ": "
					+ (ev.getReason() == ConnectionStatusEvent.REASON_TIMEOUT
						? "the server stopped answering" : "the server closed it"));
				break;
			case Cluster.STATUS_CONNECTED:
				statusMessage("Connected to " + host);
				break;
			case Cluster.STATUS_AUTH_REQUIRED:
				statusMessage("Logging in to " + host);
				// The password dialog is modal, so this returns only after it has been answered.
				login();
				break;
			case Cluster.STATUS_AUTH_OK:
				statusMessage("Logged in to " + host);
				break;
			}
		}
	};

	/** Asks once for admin's password and logs in with it. */
	void login() {
		PasswordDialog d = new PasswordDialog(this, true, host);
		d.setDefaults(System.getProperties());
		d.show();
		// cluster may have become null while the modal dialog was open, e.g. when the connection
		// dropped; then nothing is sent.
		if (d.cancelled || cluster == null) return;
		try {
			// The user name is always admin; failure shows the reason in a dialog, and success
			// only updates the status line.
			new LoginCommand(cluster, "admin", d.password) {
				protected void failure(String reason) {
					errorMessage("Login failed: " + reason);
				}
				protected void success() {
					statusMessage("Logged in to " + host + " as admin");
				}
			}.send();
		} catch (IOException e) {
			errorMessage("Login failed: I/O error sending to server");
			// A send that fails with an I/O error drops the connection rather than leave it
			// waiting for a login.
			disconnect();
		}
	}

	/** Sends a command; a failed reply comes back through errorMessage(LineInEvent). */
	void send(String command) {
		if (isConnected())
			new CommandExecutor(cluster, this, command, "Waiting for the reply to " + command,
				command + " done", command + " failed");
	}

	public void addServer(String name) {
		send("ADD SERVER " + name);
	}

	public void addService(String addr, int port, String protocol) {
		send("ADD SERVICE " + addr + " " + port + " " + protocol);
	}

	void sendIP(String verb, String addr, ClusterServer primary, ClusterServer backup) {
		send(verb + " " + addr + " " + primary.getAddress().getHostAddress() + " "
			+ (backup == null ? "0.0.0.0" : backup.getAddress().getHostAddress()));
	}

	String deleteCommand(ClusterObject o) {
		if (o instanceof ClusterServer)
			return "DELETE SERVER " + ((ClusterServer) o).getAddress().getHostAddress();
		if (o instanceof ClusterIP)
			return "DELETE IP " + ((ClusterIP) o).getAddress().getHostAddress();
		ClusterService s = (ClusterService) o;
		return "DELETE SERVICE " + s.getAddress().getHostAddress() + " " + s.getPort();
	}

	/** READ LOG needs all its reply lines, so it does not go through CommandExecutor. */
	void readLog(ClusterServer server, int lines) {
		if (!isConnected()) return;
		// One window per request, shown only once the whole reply has come in successfully.
		final DebugFrame logFrame = new DebugFrame("Log of " + server);
		Command cmd = new Command(cluster, "READ LOG " + server.getAddress().getHostAddress() + " " + lines) {
			protected void gotReply(LineInEvent ev) {
				// LOG lines carry no code; the last line is SUCCESS or FAIL
				if (ev.errno == -1) {
					// Drops the first three characters, the LOG word, and the spaces around it, so
					// each log line lands as the server sent it.
					logFrame.message(ev.line.trim().substring(3).trim() + "\n");
				} else {
					// The final SUCCESS or FAIL line ends multi-line mode; on FAIL an "Error
					// <errno>: ..." dialog appears and the log window stays hidden.
					setMultilineReplyMode(false);
					if (ev.succeeded) logFrame.setVisible(true);
					else errorMessage(ev);
				}
			}
		};
		// Set before sending, so every reply line, not just the first, reaches gotReply.
		cmd.setMultilineReplyMode(true);
		try {
			cmd.send();
		} catch (IOException e) {
			errorMessage("Read Log failed: I/O error sending to server");
			disconnect();
		}
	}

	void quit() {
		QuitDialog d = new QuitDialog(this, true);
		d.show();
		if (d.isYes()) {
			// The connection is closed through Cluster.disconnect before the JVM ends.
			disconnect();
			System.exit(0);
		}
	}

	public void statusMessage(String msg) {
		statusLine.setText(msg);
	}

	public void errorMessage(String msg) {
		// The dialog is not modal, so callers such as statusListener carry on at once.
		MessageDialog d = new MessageDialog(this, "Error", false);
		d.setMessage(msg);
		d.show();
	}

	public void errorMessage(LineInEvent ev) {
		// E.g. errno 403 gives a message starting "Error 403: ", followed by the trimmed reply
		// line.
		errorMessage("Error " + ev.errno + ": " + ev.line.trim());
	}

	public void debugMessage(String msg) {
		Dbg.DEBUG(getClass(), msg);
	}

	public static void main(String args[]) {
		// Starts with no connection; File > Connect... or connect() opens one.
		new Console().setVisible(true);
	}
}
