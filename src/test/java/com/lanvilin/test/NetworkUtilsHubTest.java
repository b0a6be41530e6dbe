package com.lanvilin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvilin.SpareStandIn;
import com.lanvilin.cluster.Cluster;
import com.lanvilin.cluster.ClusterServer;
import com.lanvilin.cluster.Command;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Test;

/**
 * Switches hub ports through the stand-in hub (stubs/snmpget, stubs/snmpset on PATH), which
 * keeps its state in ./hub-state in the working directory; the spare stand-in, given the same
 * hub.ports, reads it there.
 */
public class NetworkUtilsHubTest {

    // NetworkUtils reads these in its static initialisers, so they must be set before it loads.
    static {
	System.setProperty("hub.ip", "127.0.0.1");
	System.setProperty("hub.ports", "127.0.0.1,127.0.0.2");
	new File("hub-state").delete();
    }

    SpareStandIn spare;
    Cluster cluster;

    @After
    public void removeState() {
	if (cluster != null) cluster.disconnect();
	if (spare != null) spare.stop();
	new File("hub-state").delete();
    }

    void waitServer(String addr, boolean up) throws Exception {
	long end = System.currentTimeMillis() + 20000;
	while (true) {
	    ClusterServer s = cluster.getServerByAddress(InetAddress.getByName(addr));
	    if (s != null && s.isUp() == up) return;
	    if (System.currentTimeMillis() > end) fail(addr + " not reported " + (up ? "UP" : "DOWN"));
	    Thread.sleep(100);
	}
    }

    @Test
    public void memberUnpluggedAtTheHubIsReportedDown() throws Exception {
	spare = SpareStandIn.start((String) null, new String[] {"127.0.0.1", "127.0.0.2"});
	cluster = new Cluster(Cluster.EVENT_SERIALIZATION_OFF);
	cluster.connect("127.0.0.1", spare.port);
	new Command(cluster, "ADD SERVER 127.0.0.2") { }.send();
	waitServer("127.0.0.2", true);
	NetworkUtils.setHubPortEnabled(2, false);
	waitServer("127.0.0.2", false);
	waitServer("127.0.0.1", true);
	NetworkUtils.setHubPortEnabled(2, true);
	waitServer("127.0.0.2", true);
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
