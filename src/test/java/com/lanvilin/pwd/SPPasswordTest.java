package com.lanvilin.pwd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanvilin.SpareStandIn;
import com.lanvilin.cluster.Cluster;
import com.lanvilin.cluster.ConnectionStatusEvent;
import com.lanvilin.cluster.ConnectionStatusListener;
import com.lanvilin.cluster.LoginCommand;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/**
 * SPPassword with stubs/sppasswd first on the PATH, which changes spare_users.dat in the SPARE_ETC
 * directory (set in the test's environment).
 */
public class SPPasswordTest {

	File users;
	byte[] before;

	@Before
	public void writeUsers() throws Exception {
		String etc = System.getenv("SPARE_ETC");
		assertNotNull("SPARE_ETC must be set", etc);
		new File(etc).mkdirs();
		users = new File(etc, "spare_users.dat");
		FileWriter w = new FileWriter(users);
		// admin's line is the one to change; oper's must come through untouched.
		w.write("oper op1\nadmin old1\n");
		w.close();
		// Snapshot for the byte-for-byte comparisons in the failing cases.
		before = Files.readAllBytes(users.toPath());
	}

	@Test
	public void changedPasswordIsTheOnlyOneTheSpareAccepts() throws Exception {
		// The arguments are old, new and retyped; e.g. old1, new1, new1 rewrites only the admin
		// line.
		assertTrue(new SPPassword().checkPasswords("old1", "new1", "new1"));
		assertEquals("oper op1\nadmin new1\n", new String(Files.readAllBytes(users.toPath())));
		// Started on this file, so stop() leaves it in place.
		SpareStandIn spare = SpareStandIn.start(users, new String[] {"127.0.0.1"});
		try {
			assertEquals("ok", login(spare.port, "new1"));
			// failure() prefixes "failed: " to the reason, so only the prefix is checked.
			assertTrue(login(spare.port, "old1").startsWith("failed: "));
		} finally {
			spare.stop();
		}
	}

	@Test
	public void wrongOldPasswordLeavesTheFileAlone() throws Exception {
		SPPassword p = new SPPassword();
		assertFalse(p.checkPasswords("wrong", "new1", "new1"));
		assertEquals("Old password does not match for user admin.", p.lastError);
		assertArrayEquals(before, Files.readAllBytes(users.toPath()));
	}

	@Test
	public void mismatchedNewPasswordsStopBeforeSppasswd() throws Exception {
		SPPassword p = new SPPassword();
		// The old password is right, so only the check keeps sppasswd from changing the file.
		assertFalse(p.checkPasswords("old1", "new1", "new2"));
		assertEquals("Sorry, new password and retyped password do not match. Please try again.",
			p.lastError);
		assertArrayEquals(before, Files.readAllBytes(users.toPath()));
	}

	/** Logs in as admin; returns "ok", "failed: <reason>" or "timeout" (after 10 s). */
	String login(int port, final String password) throws Exception {
		final Cluster cluster = new Cluster(Cluster.EVENT_SERIALIZATION_OFF);
		// Holds the outcome and serves as the lock for the wait.
		final String[] result = new String[1];
		cluster.addConnectionStatusListener(new ConnectionStatusListener() {
			public void connectionStatusChanged(ConnectionStatusEvent ev) {
				if (cluster.getConnectionStatus() == Cluster.STATUS_AUTH_REQUIRED) {
					try {
						new LoginCommand(cluster, "admin", password) {
							protected void success() {
								// reported by the STATUS_AUTH_OK that follows
							}
							protected void failure(String reason) {
								done(result, "failed: " + reason);
							}
						}.send();
					} catch (IOException e) {
						done(result, "failed: " + e);
					}
				} else if (cluster.getConnectionStatus() == Cluster.STATUS_AUTH_OK) {
					done(result, "ok");
				}
			}
		});
		cluster.connect("127.0.0.1", port);
		long deadline = System.currentTimeMillis() + 10000;
		synchronized (result) {
			while (result[0] == null && System.currentTimeMillis() < deadline)
				result.wait(200);
		}
		// Each call opens and closes its own connection, so the two logins in a test do not share
		// state.
		cluster.disconnect();
		return result[0] == null ? "timeout" : result[0];
	}

	static void done(String[] result, String s) {
		synchronized (result) {
			// Only the first outcome is kept; a later one still wakes the waiter.
			if (result[0] == null)
				result[0] = s;
			result.notifyAll();
		}
	}
}
