package com.lanvilin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvilin.SpareStandIn;
import com.lanvilin.cluster.Cluster;
import com.lanvilin.cluster.ClusterIP;
import com.lanvilin.cluster.ClusterServer;
import com.lanvilin.cluster.ClusterService;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.net.InetAddress;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Test;

/**
 * The console's jobs against the spare stand-in, through Console as main() builds it.
 * The tests call what the dialogs' OK buttons call; error dialogs are not modal.
 */
public class ConsoleTest {

    SpareStandIn spare;
    Console console;

    interface Check { boolean ok() throws Exception; }

    /**
     * Polls every 100 ms on the calling thread and fails once 20 s have passed with the check
     * still false.
     */
    static void waitUntil(String what, Check c) throws Exception {
	long end = System.currentTimeMillis() + 20000;
	while (!c.ok()) {
	    if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
	    Thread.sleep(100);
	}
    }

    static void onEdt(Runnable r) throws Exception {
	// Blocks until r has run on the event thread; an exception thrown there comes back wrapped in
	// InvocationTargetException.
	SwingUtilities.invokeAndWait(r);
    }

    /** Starts the stand-in on 127.0.0.1 and 127.0.0.2 (service port 18080) and opens the console. */
    void open(String password) throws Exception {
	spare = SpareStandIn.start(password, new String[] {"127.0.0.1:18080", "127.0.0.2:18080"});
	onEdt(new Runnable() { public void run() { Console.main(new String[0]); } });
	Frame[] frames = Frame.getFrames();
	// Consoles from earlier tests have been disposed, so the displayable one is the one main()
	// just built.
	for (int i = 0; i < frames.length; i++)
	    if (frames[i] instanceof Console && frames[i].isDisplayable()) console = (Console) frames[i];
    }

    /** Opens the console and connects it with no login asked. */
    void connected() throws Exception {
	// A null password gives a users file without admin, so the spare asks for no login.
	open(null);
	onEdt(new Runnable() { public void run() { console.connect("127.0.0.1", spare.port); } });
	waitUntil("the own server in the tree", new Check() { public boolean ok() {
	    return serverNodes() == 1; } });
    }

    @After
    public void tearDown() throws Exception {
	if (spare != null) spare.stop();
	onEdt(new Runnable() { public void run() {
	    if (console != null) console.disconnect();
	    // Disposes every window, error dialogs and log frames included, so errorShown() in the
	    // next test sees none of them.
	    Window[] w = Window.getWindows();
	    for (int i = 0; i < w.length; i++) w[i].dispose();
	} });
    }

    int serverNodes() {
	DefaultMutableTreeNode root = (DefaultMutableTreeNode) console.tree.getModel().getRoot();
	int n = 0;
	// Only direct children of the root that carry a ClusterServer count, so virtual hosts below a
	// server node are left out.
	for (int i = 0; i < root.getChildCount(); i++)
	    if (((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject() instanceof ClusterServer) n++;
	return n;
    }

    /** The text of the showing "Error" dialog, or null. */
    static String errorShown() {
	Window[] w = Window.getWindows();
	// Works because errorMessage shows a non-modal MessageDialog titled "Error".
	for (int i = 0; i < w.length; i++)
	    if (w[i] instanceof MessageDialog && w[i].isShowing()
		&& ((MessageDialog) w[i]).getTitle().equals("Error"))
		return ((MessageDialog) w[i]).label.label;
	return null;
    }

    ClusterServer server(String addr) throws Exception {
	return console.cluster.getServerByAddress(InetAddress.getByName(addr));
    }

    ClusterIP ip(String addr) throws Exception {
	return console.cluster.getIPByAddress(InetAddress.getByName(addr));
    }

    void addSecondServer() throws Exception {
	onEdt(new Runnable() { public void run() { console.addServer("127.0.0.2"); } });
	waitUntil("two servers in the tree", new Check() { public boolean ok() {
	    return serverNodes() == 2; } });
    }

    /** Adds VIP 127.0.1.1 on 127.0.0.1 with this backup (null for none) and returns it. */
    ClusterIP addVirtualHost(final ClusterServer backup) throws Exception {
	final ClusterServer own = server("127.0.0.1");
	onEdt(new Runnable() { public void run() { console.sendIP("ADD IP", "127.0.1.1", own, backup); } });
	waitUntil("the virtual host", new Check() { public boolean ok() throws Exception {
	    return ip("127.0.1.1") != null; } });
	return ip("127.0.1.1");
    }

    @Test
    public void connectFillsTreeWithOwnServer() throws Exception {
	connected();
	assertTrue(server("127.0.0.1").isUp());
	// Written by statusListener on STATUS_CONNECTED.
	assertEquals("Connected to 127.0.0.1", console.statusLine.getText());
    }

    @Test
    public void logsInWithPasswordFromSettings() throws Exception {
	open("secret");
	// Set after open() but before connect(), since login() reads the properties only when the
	// password dialog comes up.
	System.setProperty("hotspare.127.0.0.1.password", "secret");
	// presses OK on the password dialog, which setDefaults has filled in
	Thread clicker = new Thread() { public void run() {
	    try {
		waitUntil("the password dialog", new Check() { public boolean ok() throws Exception {
		    Window[] w = Window.getWindows();
		    for (int i = 0; i < w.length; i++)
			if (w[i] instanceof PasswordDialog && w[i].isShowing()) {
			    final PasswordDialog d = (PasswordDialog) w[i];
			    // The click is queued on the event thread, which keeps running while the modal
			    // dialog is up.
			    SwingUtilities.invokeLater(new Runnable() { public void run() {
				d.getRootPane().getDefaultButton().doClick(); } });
			    return true;
			}
		    return false; } });
	    } catch (Throwable e) { }
	} };
	// Failures in this thread are swallowed; the wait for the login below then times out instead.
	clicker.start();
	onEdt(new Runnable() { public void run() { console.connect("127.0.0.1", spare.port); } });
	waitUntil("the login", new Check() { public boolean ok() {
	    return console.cluster.getConnectionStatus() == Cluster.STATUS_AUTH_OK && serverNodes() == 1; } });
	addSecondServer();	// a signed command is accepted
	assertNull(errorShown());
    }

    @Test
    public void addsServer() throws Exception {
	connected();
	addSecondServer();
	assertTrue(server("127.0.0.2") != null);
	// send() puts "<command> done" on the status line once the reply succeeds.
	assertEquals("ADD SERVER 127.0.0.2 done", console.statusLine.getText());
    }

    @Test
    public void addsAndConfiguresVirtualHost() throws Exception {
	connected();
	addSecondServer();
	final ClusterServer own = server("127.0.0.1");
	final ClusterServer other = server("127.0.0.2");
	addVirtualHost(other);
	// The first entry of getServers() is the primary, here the console's own server.
	assertEquals(own.getAddress(), ip("127.0.1.1").getServers()[0]);

	// the second choice of the dialog swaps primary and backup
	onEdt(new Runnable() { public void run() {
	    try {
		IPDialog d = new IPDialog(console, true, console.cluster);
		d.setIP(ip("127.0.1.1"));
		((JRadioButton) d.buttons.elementAt(d.servers.indexOf(other) + 1)).setSelected(true);
		// OKPressed sets primary and backup from the selected choice, the same fields
		// actionPerformed reads after show() returns.
		d.OKPressed();
		console.sendIP("UPDATE IP", "127.0.1.1", d.primary, d.backup);
	    } catch (Exception e) { throw new RuntimeException(e); }
	} });
	waitUntil("the swap", new Check() { public boolean ok() throws Exception {
	    InetAddress[] s = ip("127.0.1.1").getServers();
	    return s.length == 2 && s[0].equals(other.getAddress()) && s[1].equals(own.getAddress()); } });
    }

    @Test
    public void addsServiceThroughDialog() throws Exception {
	connected();
	final ClusterIP vip = addVirtualHost(null);
	onEdt(new Runnable() { public void run() {
	    AddServiceDialog d = new AddServiceDialog(console, true);
	    d.setIP(vip);
	    // Only the port is filled in; the protocol left at the dialog's default is expected to be
	    // HTTP.
	    d.portField.setText("18080");
	    d.OKPressed();
	} });
	waitUntil("the service", new Check() { public boolean ok() {
	    return console.cluster.getServiceByAddressPort(vip.getAddress(), 18080) != null; } });
	assertEquals(ClusterService.PROTOCOL_HTTP,
	    console.cluster.getServiceByAddressPort(vip.getAddress(), 18080).getProtocol());
    }

    @Test
    public void deletesService() throws Exception {
	connected();
	final ClusterIP vip = addVirtualHost(null);
	onEdt(new Runnable() { public void run() { console.addService("127.0.1.1", 18080, "HTTP"); } });
	waitUntil("the service", new Check() { public boolean ok() {
	    return console.cluster.getServiceByAddressPort(vip.getAddress(), 18080) != null; } });
	final ClusterService service = console.cluster.getServiceByAddressPort(vip.getAddress(), 18080);
	onEdt(new Runnable() { public void run() { console.send(console.deleteCommand(service)); } });
	waitUntil("the service to go", new Check() { public boolean ok() {
	    return !console.cluster.getServiceList().hasMoreElements(); } });
	// Deleting the service keeps the virtual host it ran on.
	assertTrue(console.cluster.getIPList().hasMoreElements());
    }

    @Test
    public void readsLogIntoLogWindow() throws Exception {
	connected();
	addSecondServer();
	final ClusterServer own = server("127.0.0.1");
	// Asks for ten lines of the own server's log, which after the ADD SERVER is expected to
	// mention 127.0.0.2.
	onEdt(new Runnable() { public void run() { console.readLog(own, 10); } });
	waitUntil("the log window", new Check() { public boolean ok() {
	    Frame[] f = Frame.getFrames();
	    // A window counts only when it is showing, is titled as readLog names it, and has its text
	    // inside a scroll pane.
	    for (int i = 0; i < f.length; i++)
		if (f[i] instanceof DebugFrame && f[i].isShowing() && f[i].getTitle().startsWith("Log of "))
		    return ((DebugFrame) f[i]).messagesTextArea.getText().indexOf("127.0.0.2") != -1
			&& SwingUtilities.getAncestorOfClass(JScrollPane.class, ((DebugFrame) f[i]).messagesTextArea) != null;
	    return false; } });
    }

    /** Clicks the button with this text in the showing dialog with this title; false if none. */
    static boolean click(String title, String text) {
	Window[] w = Window.getWindows();
	for (int i = 0; i < w.length; i++)
	    if (w[i] instanceof JDialog && w[i].isShowing() && title.equals(((JDialog) w[i]).getTitle())) {
		final AbstractButton b = HelpFrameTest.findButton((Container) w[i], text);
		if (b == null) return false;
		// Queued rather than run here, so that a click which opens another modal dialog, as Cancel
		// does below, does not block the test thread.
		SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
		return true;
	    }
	return false;
    }

    @Test
    public void cancellingSlowCommandClosesClusterQuietly() throws Exception {
	connected();
	// as CommandExecutor puts it up when the reply is late; show() is modal, so not waited for
	SwingUtilities.invokeLater(new Runnable() { public void run() {
	    // Built as CommandExecutor builds it, with the console's cluster, so cancelling acts on
	    // that cluster.
	    CommandInProgressDialog d = new CommandInProgressDialog(console, "Command in progress", true, console.cluster);
	    d.setMessage("Waiting for the reply to ADD SERVER 127.0.0.2");
	    d.show();
	} });
	waitUntil("the cancel button", new Check() { public boolean ok() {
	    return click("Command in progress", "Cancel"); } });
	waitUntil("the confirmation", new Check() { public boolean ok() {
	    // After Yes, the console must end up with no cluster.
	    return click("Confirm", "Yes"); } });
	waitUntil("the disconnect", new Check() { public boolean ok() {
	    return console.cluster == null; } });
	// Gives the closing connection time to report; the empty invokeAndWait then lets every event
	// already queued run, so a late error dialog would be showing before the checks.
	Thread.sleep(1000);
	onEdt(new Runnable() { public void run() { } });
	// A close the user asked for must not show a "Lost the connection" dialog.
	assertNull(errorShown());
	assertEquals("Not connected", console.statusLine.getText());
	// The view emptied the tree when it was disconnected.
	assertEquals(0, console.tree.getModel().getChildCount(console.tree.getModel().getRoot()));
    }

    @Test
    public void hostNameFoundOffEventThreadUpdatesTreeOnIt() throws Exception {
	connected();
	final ClusterIP vip = addVirtualHost(null);
	// Index 0 marks a change made on the event thread, index 1 one made on any other thread.
	final boolean[] seen = new boolean[2];	// a change on the event thread, one off it
	console.tree.getModel().addTreeModelListener(new TreeModelListener() {
	    void changed() { seen[SwingUtilities.isEventDispatchThread() ? 0 : 1] = true; }
	    public void treeNodesChanged(TreeModelEvent e) { changed(); }
	    public void treeNodesInserted(TreeModelEvent e) { changed(); }
	    public void treeNodesRemoved(TreeModelEvent e) { changed(); }
	    public void treeStructureChanged(TreeModelEvent e) { changed(); }
	});
	// as the lookup thread reports a name
	vip.gotHostName(vip.getAddress(), null, "vhost");
	// gotHostName ran on the test thread, so the view must pass the change over to the event
	// thread; seen[1] set means it changed the model directly.
	waitUntil("the tree change", new Check() { public boolean ok() {
	    return seen[0] || seen[1]; } });
	assertFalse("tree changed off the event thread", seen[1]);
    }

    @Test
    public void disconnectedViewStopsObserving() throws Exception {
	connected();
	final ClusterIP vip = addVirtualHost(null);
	final ClusterServer own = server("127.0.0.1");
	// invokeAndWait returns after disconnect() has run, so the counts are read after the view has
	// let go.
	onEdt(new Runnable() { public void run() { console.disconnect(); } });
	assertEquals(0, own.countObservers());
	assertEquals(0, vip.countObservers());
    }

    @Test
    public void serverThatComesBackShowsItsVirtualHostsAgain() throws Exception {
	connected();
	addSecondServer();
	final ClusterServer other = server("127.0.0.2");
	final ClusterIP vip = addVirtualHost(other);
	// as a status series that drops the server and then lists it again, the IP unchanged
	onEdt(new Runnable() { public void run() {
	    console.view.removeServer(other);
	    console.view.updateServer(other);
	    console.view.updateIP(vip);
	} });
	// The server node must hold the virtual host again, since that server is its backup.
	assertEquals(1, console.view.getServerNodeByIP(other.getAddress()).getChildCount());
    }

    @Test
    public void yesNoDialogAnsweredAgainTellsTheNewAnswer() throws Exception {
	final YesNoDialog d = new YesNoDialog(null, "Confirm", true);
	final String[] answers = {"Yes", "No"};
	final int[] shown = new int[1];
	for (int i = 0; i < 2; i++) {
	    // show() is modal, so shown[0] goes up only after the dialog has been answered and closed.
	    SwingUtilities.invokeLater(new Runnable() { public void run() { d.show(); shown[0]++; } });
	    final String answer = answers[i];
	    final int times = i + 1;
	    waitUntil("the question", new Check() { public boolean ok() { return click("Confirm", answer); } });
	    waitUntil("the answer", new Check() { public boolean ok() { return shown[0] == times; } });
	    // The second round answers No, so a Yes kept from the first round fails here.
	    assertEquals(answer.equals("Yes"), d.isYes());
	    assertEquals(answer.equals("No"), d.isNo());
	}
    }

    @Test
    public void delayedActionWithNoDelayRuns() throws Exception {
	final boolean[] ran = new boolean[1];
	// A delay of zero must still run the action.
	new AWTDelayedAction(this, 0) { public void doAction() { ran[0] = true; } };
	waitUntil("the action", new Check() { public boolean ok() { return ran[0]; } });
    }

    @Test
    public void failingCommandReachesErrorMessage() throws Exception {
	connected();
	onEdt(new Runnable() { public void run() { console.addServer("0.0.0.0"); } });
	waitUntil("the error dialog", new Check() { public boolean ok() {
	    return errorShown() != null; } });
	assertTrue(errorShown(), errorShown().startsWith("Error 403"));
	// The refused server is not added to the tree.
	assertEquals(1, serverNodes());
    }

    @Test
    public void reportsSpareGoingAway() throws Exception {
	connected();
	// Stopping the process drops the connection; statusListener reports it and then disconnects.
	spare.stop();
	waitUntil("the report", new Check() { public boolean ok() {
	    return errorShown() != null; } });
	assertTrue(errorShown(), errorShown().startsWith("Lost the connection to 127.0.0.1"));
	assertNull(console.cluster);
	assertEquals("Not connected", console.statusLine.getText());
    }

    @Test
    public void commandWithoutConnectionIsRefused() throws Exception {
	open(null);
	onEdt(new Runnable() { public void run() { console.addServer("127.0.0.2"); } });
	// The error dialog is not modal, so it is already showing when onEdt returns.
	assertEquals("Not connected to a cluster.", errorShown());
    }
}
