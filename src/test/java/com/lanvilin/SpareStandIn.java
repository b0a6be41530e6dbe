package com.lanvilin;

import com.lanvilin.cluster.ServerErrorCodes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Runs the stand-in spare (stubs/Spare.java) as a separate process for tests, on a free admin
 * port, with a users file of its own (spare_users.dat in a fresh temp directory) or a given one,
 * and with the hub.ports setting of the test's JVM, if it has one.
 */
public class SpareStandIn {

	/** The admin port the stand-in listens on, on every address. */
	public int port;
	/** The users file it reads. */
	public File usersFile;
	Process process;
	boolean ready, ownFile;

	/**
	 * Starts the stand-in with a users file of its own and waits until it listens (at most 30 s).
	 * @param password admin's password, or null for a users file without admin (no login)
	 * @param addrs loopback addresses it plays, the first its own server, each optionally
	 *	followed by ":port,..." for service ports that accept connections
	 */
	public static SpareStandIn start(String password, String[] addrs) throws Exception {
		File users = new File(Files.createTempDirectory("spare").toFile(), "spare_users.dat");
		FileWriter w = new FileWriter(users);
		if (password != null)
			w.write("admin " + password + "\n");
		w.close();
		SpareStandIn s = start(users, addrs);
		s.ownFile = true;
		return s;
	}

	/** Starts the stand-in on the given users file, which stop() leaves alone. */
	public static SpareStandIn start(File users, String[] addrs) throws Exception {
		final SpareStandIn s = new SpareStandIn();
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		s.port = ss.getLocalPort();
		ss.close();
		s.usersFile = users;

		Vector cmd = new Vector();
		cmd.addElement(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.addElement("-Dspare.port=" + s.port);
		if (System.getProperty("hub.ports") != null)
			cmd.addElement("-Dhub.ports=" + System.getProperty("hub.ports"));
		cmd.addElement("-cp");
		cmd.addElement(new File(ServerErrorCodes.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		cmd.addElement("stubs" + File.separator + "Spare.java");
		cmd.addElement(s.usersFile.getPath());
		for (int i = 0; i < addrs.length; i++)
			cmd.addElement(addrs[i]);
		ProcessBuilder pb = new ProcessBuilder((String[])cmd.toArray(new String[0]));
		pb.directory(new File(System.getProperty("user.dir")));
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		s.process = pb.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				s.process.destroy();
			}
		});

		// Read stdout in a thread, so that waiting for the ready line is bounded.
		final BufferedReader r = new BufferedReader(new InputStreamReader(s.process.getInputStream()));
		new Thread() {
			public void run() {
				try {
					String line;
					while ((line = r.readLine()) != null) {
						if (line.equals("spare ready")) {
							synchronized (s) {
								s.ready = true;
								s.notifyAll();
							}
						}
					}
				} catch (IOException e) {
				}
			}
		}.start();
		long deadline = System.currentTimeMillis() + 30000;
		synchronized (s) {
			while (!s.ready && System.currentTimeMillis() < deadline)
				s.wait(500);
		}
		if (!s.ready) {
			s.stop();
			throw new IOException("stand-in spare did not start");
		}
		return s;
	}

	/** Kills the stand-in, waits for it to end and removes a users file it wrote. */
	public void stop() {
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
		}
		if (ownFile) {
			usersFile.delete();
			usersFile.getParentFile().delete();
		}
	}
}
