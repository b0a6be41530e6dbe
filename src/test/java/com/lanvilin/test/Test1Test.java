package com.lanvilin.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvilin.SpareStandIn;
import com.lanvilin.util.Dbg;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * Runs the QA harness (Test1 with the util1 script) against the spare stand-in set up as
 * stubs/test-params describes, and checks its output: login, every command OK, cluster status OK.
 * The real-world check probes port 9050 and so reports a mismatch here; the verdict is not checked.
 */
public class Test1Test {

    static final String PASSWORD = "qa-secret";

    // Test1 reads test-params from, and writes Test1.debug to, the working directory.
    File params = new File("test-params");
    File debug = new File("Test1.debug");
    boolean copied;
    SpareStandIn spare;
    PrintStream out;

    @After
    public void tearDown() {
	if (out != null) System.setOut(out);
	// Test1.main left Dbg writing to Test1.debug; later tests in this JVM get stdout back.
	Dbg.setPrintWriter(new PrintWriter(System.out));
	if (spare != null) spare.stop();
	if (copied) params.delete();
	debug.delete();
    }

    @Test
    public void util1ReachesClusterStatusOk() throws Exception {
	assertFalse("test-params already in the working directory", params.exists());
	Files.copy(new File("stubs", "test-params").toPath(), params.toPath());
	copied = true;
	spare = SpareStandIn.start(PASSWORD, new String[] {"127.0.0.1:8080,8081", "127.0.0.2:8080,8082"});

	out = System.out;
	ByteArrayOutputStream buf = new ByteArrayOutputStream();
	System.setOut(new PrintStream(buf, true));
	// autokill "no": startTest returns instead of calling System.exit.
	Test1.main(new String[] {"127.0.0.1", "" + spare.port, PASSWORD, "no", "util1"});
	System.setOut(out);
	String text = buf.toString();
	out.print(text);

	assertTrue("not logged in", text.indexOf("Logged in to server 127.0.0.1") >= 0);
	int commands = 0;
	BufferedReader r = new BufferedReader(new StringReader(text));
	String line;
	while ((line = r.readLine()) != null) {
	    if (!line.startsWith("COMMAND ") || line.indexOf(" SENT:: ") >= 0) continue;
	    assertTrue("command not OK: " + line, line.indexOf(" OK:: ") >= 0 && line.indexOf(" DIFF ") < 0);
	    commands++;
	}
	// util1 adds a server and an IP on the freshly started stand-in.
	assertTrue("no command replies", commands >= 2);
	assertTrue("no CLUSTER status OK", text.indexOf("CLUSTER status OK") >= 0);
	assertFalse(text.indexOf("CLUSTER status DISAGREEMENT") >= 0);
    }

    @Test
    public void spareGoingAwayIsReported() throws Exception {
	spare = SpareStandIn.start(PASSWORD, new String[] {"127.0.0.1"});
	out = System.out;
	ByteArrayOutputStream buf = new ByteArrayOutputStream();
	System.setOut(new PrintStream(buf, true));
	new com.lanvilin.test.Test() {
	    public void runTests() {
		spare.stop();
		for (int i = 0; i < 50 && buf.toString().indexOf("Server closed connection") < 0; i++)
		    try { Thread.sleep(100); } catch (InterruptedException e) { }
	    }
	}.startTest("127.0.0.1", spare.port, PASSWORD, "no");
	System.setOut(out);
	out.print(buf);
	assertTrue(buf.toString().indexOf("Server closed connection") >= 0);
    }

    @Test
    public void addressExpectedDownOnNoHostMatchesRealWorld() throws Exception {
	FinalStatus expected = new FinalStatus();
	expected.addIP("127.0.1.9", "127.0.0.1", "", "0.0.0.0");
	assertTrue(expected.ipsMatchRW(null, true));
    }
}
