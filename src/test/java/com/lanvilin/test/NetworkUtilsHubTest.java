package com.lanvilin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

/**
 * Switches hub ports through the stand-in hub (stubs/snmpget, stubs/snmpset on PATH), which
 * keeps its state in ./hub-state in the working directory.
 */
public class NetworkUtilsHubTest {

    // NetworkUtils reads these in its static initialisers, so they must be set before it loads.
    static {
	System.setProperty("hub.ip", "127.0.0.1");
	System.setProperty("hub.ports", "127.0.0.1,127.0.0.2");
	new File("hub-state").delete();
    }

    @After
    public void removeState() {
	new File("hub-state").delete();
    }

    @Test
    public void hubPortIsSwitchedOffAndOn() throws Exception {
	assertEquals(2, NetworkUtils.getHubPortByIP("127.0.0.2"));
	assertTrue(NetworkUtils.isHubPortEnabled(2));

	// setHubPortEnabled only prints its complaints, so the output is checked too.
	PrintStream out = System.out;
	ByteArrayOutputStream buf = new ByteArrayOutputStream();
	System.setOut(new PrintStream(buf, true));
	try {
	    NetworkUtils.setHubPortEnabled(2, false);
	    assertFalse(NetworkUtils.isHubPortEnabled(2));
	    assertTrue(NetworkUtils.isHubPortEnabled(1));
	    NetworkUtils.setHubPortEnabled(2, true);
	    assertTrue(NetworkUtils.isHubPortEnabled(2));
	} finally {
	    System.setOut(out);
	}
	assertEquals("", buf.toString());
    }
}
