/*
 * Spare: a plain stand-in for the cluster daemon ("the spare") that the console, the password
 * utility and the QA harness talk to. It is not the daemon and plumbs no addresses on any machine:
 * it keeps the cluster configuration, answers the line protocol that com.lanvilin.cluster speaks, probes
 * members and services by TCP connect and reports status.
 *
 * Start from the project root with the JDK source launcher (the class path gives ServerErrorCodes):
 *   java [-Dspare.port=N] [-Dhub.ports=...] -cp target/classes stubs/Spare.java <users-file> <addr>[:<port>,...] ...
 * The admin port (9050, or N given by -Dspare.port) is opened on every <addr>; each <addr> also
 * accepts, and at once closes, connections on the ports listed after it (its services). The first
 * <addr> is the spare's own server. <users-file> holds lines "<user> <password>" and is read at
 * every connect and login; with an "admin" line clients must log in. Prints "spare ready" once all
 * listeners are open. Only loopback addresses (127.x.x.x) are meant to be used.
 * With -Dhub.ports=<addr>,... (hub ports 1, 2, ..., as for NetworkUtils) a member whose hub port
 * stubs/snmpset switched off ($HUB_STATE, else ./hub-state) counts as unreachable.
 */
import static com.lanvilin.cluster.ServerErrorCodes.*;

import com.lanvilin.test.NetworkUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class Spare implements Runnable {

static String usersFile, own;
static int adminPort;
static Vector members = new Vector();	// addresses, own server first
static Hashtable up = new Hashtable();	// member -> Boolean
static Vector ips = new Vector();	// Ip's in the order added
static Vector clients = new Vector();
static Vector log = new Vector();
static Random random = new Random();

static class Ip {
	String vip;
	Vector servers;		// primary first
	Vector services = new Vector();
	}

static class Svc {
	int port;
	String proto;
	Hashtable up = new Hashtable();	// member -> Boolean; none yet means UP
	}

static class Fail extends Exception {
	int code;
	Fail (int code, String text) {
		super(text);
		this.code = code;
		}
	}

public static void main (String[] args) throws Exception {
	if (args.length < 2) {
		System.err.println("usage: java [-Dspare.port=N] -cp target/classes stubs/Spare.java <users-file> <addr>[:<port>,...] ...");
		System.exit(2);
		}
	usersFile = args[0];
	adminPort = Integer.getInteger("spare.port", 9050).intValue();
	for (int i = 1; i < args.length; i++) {
		StringTokenizer st = new StringTokenizer(args[i], ":,");
		InetAddress a = InetAddress.getByName(st.nextToken());
		if (i == 1) {
			own = a.getHostAddress();
			members.addElement(own);
			up.put(own, Boolean.TRUE);
			}
		listen(new ServerSocket(adminPort, 50, a), true);
		while (st.hasMoreTokens())
			listen(new ServerSocket(Integer.parseInt(st.nextToken()), 50, a), false);
		}
	new Thread() {
		public void run () {
			while (true) {
				pause(20000);
				Vector v;
				synchronized (Spare.class) {
					v = (Vector)clients.clone();
					}
				for (int i = 0; i < v.size(); i++)
					((Spare)v.elementAt(i)).send("- - ALIVE");
				}
			}
		}.start();
	new Thread() {
		public void run () {
			while (true) {
				pause(5000);
				probe();
				}
			}
		}.start();
	System.out.println("spare ready");
	System.out.flush();
	}

/* Accepts on ss: a client thread for the admin port, else close at once. */
static void listen (final ServerSocket ss, final boolean admin) {
	new Thread() {
		public void run () {
			while (true) {
				try {
					Socket s = ss.accept();
					if (admin)
						new Thread(new Spare(s)).start();
					else
						s.close();
					}
				catch (IOException e) {
					return;
					}
				}
			}
		}.start();
	}

static void pause (long ms) {
	try {
		Thread.sleep(ms);
		}
	catch (InterruptedException e) {
		}
	}

static boolean connects (String host, int port) {
	Socket s = new Socket();
	try {
		s.connect(new InetSocketAddress(host, port), 2000);
		return true;
		}
	catch (IOException e) {
		return false;
		}
	finally {
		try {
			s.close();
			}
		catch (IOException e) {
			}
		}
	}

/* A member whose hub port (-Dhub.ports, as NetworkUtils) stubs/snmpset switched off is cut off. */
static boolean unplugged (String m) {
	int port = Arrays.asList(System.getProperty("hub.ports", "").split(",")).indexOf(m) + 1;
	String state = System.getenv("HUB_STATE") == null ? "hub-state" : System.getenv("HUB_STATE"), v = null;
	if (port == 0)
		return false;
	try {
		BufferedReader r = new BufferedReader(new FileReader(state));
		String line;
		while ((line = r.readLine()) != null)
			if (line.startsWith(NetworkUtils.getPortId(port) + " "))
				v = line.substring(line.indexOf(' ') + 1).trim();
		r.close();
		}
	catch (IOException e) {
		}
	return "2".equals(v);
	}

/* Probes members and their services, reports what changed. */
static void probe () {
	Vector ms, ports = new Vector();
	synchronized (Spare.class) {
		ms = (Vector)members.clone();
		for (int i = 0; i < ips.size(); i++) {
			Vector v = ((Ip)ips.elementAt(i)).services;
			for (int j = 0; j < v.size(); j++)
				ports.addElement(Integer.valueOf(((Svc)v.elementAt(j)).port));
			}
		}
	Hashtable seen = new Hashtable();
	for (int i = 0; i < ms.size(); i++) {
		String m = (String)ms.elementAt(i);
		boolean u = !unplugged(m) && (m.equals(own) || connects(m, adminPort));
		seen.put(m, Boolean.valueOf(u));
		for (int j = 0; u && j < ports.size(); j++) {
			int p = ((Integer)ports.elementAt(j)).intValue();
			if (seen.get(m + " " + p) == null)
				seen.put(m + " " + p, Boolean.valueOf(connects(m, p)));
			}
		}
	synchronized (Spare.class) {
		Vector before = groups();
		boolean changed = false;
		for (int i = 0; i < members.size(); i++) {
			String m = (String)members.elementAt(i);
			Boolean u = (Boolean)seen.get(m);
			if (u == null)
				continue;
			if (!u.equals(up.get(m))) {
				up.put(m, u);
				log("server " + m + " " + ud(u));
				changed = true;
				}
			for (int j = 0; j < ips.size(); j++) {
				Ip ip = (Ip)ips.elementAt(j);
				for (int k = 0; k < ip.services.size(); k++) {
					Svc s = (Svc)ip.services.elementAt(k);
					Boolean su = (Boolean)seen.get(m + " " + s.port);
					if (su != null && !ud(su).equals(ud(s.up.get(m)))) {
						log("service " + ip.vip + " " + s.port + " on " + m + " " + ud(su));
						changed = true;
						}
					if (su != null)
						s.up.put(m, su);
					}
				}
			}
		if (changed)
			broadcast(partial(before));
		}
	}

static String ud (Object b) {
	return Boolean.FALSE.equals(b) ? "DOWN" : "UP";
	}

static void log (String text) {
	log.addElement(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text);
	}

/* Active server: the UP listed server with most services UP, earliest on a tie. */
static String active (Ip ip) {
	String best = "0.0.0.0";
	int most = -1;
	for (int i = 0; i < ip.servers.size(); i++) {
		String s = (String)ip.servers.elementAt(i);
		if (!Boolean.TRUE.equals(up.get(s)))
			continue;
		int n = 0;
		for (int j = 0; j < ip.services.size(); j++)
			if (ud(((Svc)ip.services.elementAt(j)).up.get(s)).equals("UP"))
				n++;
		if (n > most) {
			best = s;
			most = n;
			}
		}
	return best;
	}

/* The status as groups {key, lines}: one for each server, IP and service. */
static Vector groups () {
	Vector g = new Vector();
	for (int i = 0; i < members.size(); i++) {
		String m = (String)members.elementAt(i);
		g.addElement(new String[] {"SERVER " + m, "CONFIG SERVER " + m + "\nSTATUS SERVER " + m + " " + ud(up.get(m))});
		}
	for (int i = 0; i < ips.size(); i++) {
		Ip ip = (Ip)ips.elementAt(i);
		String list = "";
		for (int j = 0; j < ip.servers.size(); j++)
			list += " " + ip.servers.elementAt(j);
		g.addElement(new String[] {"IP " + ip.vip, "CONFIG IP " + ip.vip + list + "\nSTATUS IP " + ip.vip + " " + active(ip)});
		}
	for (int i = 0; i < ips.size(); i++) {
		Ip ip = (Ip)ips.elementAt(i);
		for (int j = 0; j < ip.services.size(); j++) {
			Svc s = (Svc)ip.services.elementAt(j);
			String key = "SERVICE " + ip.vip + " " + s.port, lines = "CONFIG " + key + " " + s.proto;
			for (int k = 0; k < members.size(); k++)
				lines += "\nSTATUS " + key + " " + members.elementAt(k) + " " + ud(s.up.get(members.elementAt(k)));
			g.addElement(new String[] {key, lines});
			}
		}
	return g;
	}

/* Lines of a partial update from the groups before a change to now. */
static Vector partial (Vector before) {
	Vector after = groups(), out = new Vector();
	Hashtable was = new Hashtable(), now = new Hashtable();
	for (int i = 0; i < before.size(); i++)
		was.put(((String[])before.elementAt(i))[0], ((String[])before.elementAt(i))[1]);
	for (int i = 0; i < after.size(); i++)
		now.put(((String[])after.elementAt(i))[0], "");
	// in reverse, so that services go before their IP
	for (int i = before.size() - 1; i >= 0; i--) {
		String key = ((String[])before.elementAt(i))[0];
		if (now.get(key) == null)
			out.addElement("REMOVE " + key);
		}
	for (int i = 0; i < after.size(); i++) {
		String[] g = (String[])after.elementAt(i);
		if (!g[1].equals(was.get(g[0])))
			lines(out, g[1]);
		}
	out.addElement("ENDPARTIALSTATUS");
	return out;
	}

static void lines (Vector out, String text) {
	StringTokenizer st = new StringTokenizer(text, "\n");
	while (st.hasMoreTokens())
		out.addElement(st.nextToken());
	}

static void broadcast (Vector lines) {
	for (int i = 0; i < clients.size(); i++) {
		Spare c = (Spare)clients.elementAt(i);
		for (int j = 0; c.ready && j < lines.size(); j++)
			c.send("- - " + lines.elementAt(j));
		}
	}

static Hashtable readUsers () {
	Hashtable users = new Hashtable();
	try {
		BufferedReader r = new BufferedReader(new FileReader(usersFile));
		String line;
		while ((line = r.readLine()) != null) {
			StringTokenizer st = new StringTokenizer(line);
			if (st.hasMoreTokens())
				users.put(st.nextToken(), st.hasMoreTokens() ? st.nextToken("").trim() : "");
			}
		r.close();
		}
	catch (IOException e) {
		}
	return users;
	}

/* MD5 as the client's AuthUtils computes it. */
static byte[] md5 (String s, byte[] key, byte[] seed, int n) {
	try {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(s.getBytes());
		md.update(key);
		if (seed != null)
			md.update(seed);
		byte[] r = md.digest();
		for (int i = 0; i < n; i++)
			r = md.digest(r);
		return r;
		}
	catch (Exception e) {
		throw new RuntimeException(e.toString());
		}
	}

static String hex (byte[] b) {
	String s = "";
	for (int i = 0; i < b.length; i++)
		s += Integer.toHexString(0x100 | (b[i] & 0xff)).substring(1).toUpperCase();
	return s;
	}

/* Resolved address; "0.0.0.0" and unresolvable ones fail with 403. */
static String addr (String a) throws Fail {
	try {
		String h = InetAddress.getByName(a).getHostAddress();
		if (!h.equals("0.0.0.0"))
			return h;
		}
	catch (IOException e) {
		}
	throw new Fail(ERR_BAD_IP_ERR, "bad address " + a);
	}

static int num (String s, int min, int max) throws Fail {
	try {
		int n = Integer.parseInt(s);
		if (n >= min && n <= max)
			return n;
		}
	catch (NumberFormatException e) {
		}
	throw new Fail(ERR_BAD_COMMAND_ERR, "bad number " + s);
	}

static Ip ip (String vip) {
	for (int i = 0; i < ips.size(); i++)
		if (((Ip)ips.elementAt(i)).vip.equals(vip))
			return (Ip)ips.elementAt(i);
	return null;
	}

static Svc svc (Ip ip, int port) {
	for (int i = 0; i < ip.services.size(); i++)
		if (((Svc)ip.services.elementAt(i)).port == port)
			return (Svc)ip.services.elementAt(i);
	return null;
	}

static void member (String a) throws Fail {
	if (!members.contains(a))
		throw new Fail(ERR_NOT_FOUND_ERR, a + " is not a member");
	}

/* The server list of ADD IP / UPDATE IP. */
static Vector servers (String primary, String backup) throws Fail {
	String p = addr(primary), b = backup;
	try {
		b = addr(backup);
		}
	catch (Fail f) {
		if (members.size() > 1 || !backup.equals("0.0.0.0"))
			throw f;
		}
	member(p);
	Vector v = new Vector();
	v.addElement(p);
	if (b.equals("0.0.0.0"))
		return v;
	member(b);
	if (b.equals(p))
		throw new Fail(ERR_BAD_IP_ERR, "primary and backup are the same");
	v.addElement(b);
	return v;
	}

// One connected client.
Socket sock;
OutputStream out;
boolean ready;		// may send commands
byte[] secret, salt;	// set once logged in

Spare (Socket s) {
	sock = s;
	}

synchronized void send (String line) {
	try {
		out.write((line + "\n").getBytes());
		out.flush();
		}
	catch (IOException e) {
		try {
			sock.close();
			}
		catch (IOException e2) {
			}
		}
	}

void snapshot (String id) {
	send(id + " BEGINSTATUS");
	Vector g = groups(), v = new Vector();
	for (int i = 0; i < g.size(); i++)
		lines(v, ((String[])g.elementAt(i))[1]);
	for (int i = 0; i < v.size(); i++)
		send(id + " " + v.elementAt(i));
	send(id + " ENDSTATUS");
	}

public void run () {
	try {
		out = sock.getOutputStream();
		BufferedReader r = new BufferedReader(new InputStreamReader(sock.getInputStream()));
		synchronized (Spare.class) {
			clients.addElement(this);
			if (readUsers().get("admin") != null)
				send("- - MUSTAUTH");
			else {
				ready = true;
				snapshot("- -");
				}
			}
		String line;
		while ((line = r.readLine()) != null)
			handle(line);
		}
	catch (IOException e) {
		}
	synchronized (Spare.class) {
		clients.removeElement(this);
		}
	try {
		sock.close();
		}
	catch (IOException e) {
		}
	}

void handle (String line) {
	String sig = null;
	if (line.startsWith("0x")) {
		int sp = line.indexOf(' ');
		sig = line.substring(2, sp < 0 ? line.length() : sp);
		line = sp < 0 ? "" : line.substring(sp + 1);
		}
	StringTokenizer st = new StringTokenizer(line);
	String[] w = new String[st.countTokens()];
	for (int i = 0; i < w.length; i++)
		w[i] = st.nextToken();
	if (w.length == 0)
		return;
	String id = w[0] + " " + (w.length > 1 ? w[1] : "-");
	synchronized (Spare.class) {
		Vector before = groups();
		try {
			if (secret != null && (sig == null || !sig.equalsIgnoreCase(hex(md5(line + "\n", secret, salt, 1)))))
				throw new Fail(ERR_AUTHENTICATION_ERR, "bad signature");
			log(exec(id, w));
			broadcast(partial(before));
			}
		catch (Fail f) {
			send(id + " FAIL " + f.code + " " + f.getMessage());
			}
		}
	}

static String[] names = {"STATUS", "LOGIN", "ADD SERVER", "DELETE SERVER", "ADD IP", "UPDATE IP",
	"DELETE IP", "ADD SERVICE", "DELETE SERVICE", "READ LOG"};
static int[] counts = {1, 3, 3, 3, 5, 5, 3, 5, 4, 4};	// words of each command

/* Carries out the command words w[2..] and replies; returns the text to log. */
String exec (String id, String[] w) throws Fail {
	String c = w.length > 2 ? w[2].toUpperCase() : "";
	if (w.length > 3 && !c.equals("STATUS") && !c.equals("LOGIN"))
		c += " " + w[3].toUpperCase();
	int cmd = 0;
	while (cmd < names.length && !names[cmd].equals(c))
		cmd++;
	if (!ready && cmd != 1)
		throw new Fail(ERR_AUTHENTICATION_ERR, "login required");
	if (cmd == names.length || w.length - 2 != counts[cmd])
		throw new Fail(ERR_BAD_COMMAND_ERR, "bad command");
	String a = w.length > 4 ? w[4] : null, text = c;
	for (int i = c.indexOf(' ') < 0 ? 3 : 4; i < w.length; i++)
		text += " " + w[i];
	Ip ip;
	Svc s;
	switch (cmd) {
	case 0:	// STATUS
		snapshot(id);
		return text;
	case 1:	// LOGIN
		String pw = (String)readUsers().get(w[3]);
		if (pw == null)
			throw new Fail(ERR_UNKNOWN_USER_ERR, "unknown user " + w[3]);
		if (!w[4].equalsIgnoreCase(hex(md5(w[3], pw.getBytes(), null, 1))))
			throw new Fail(ERR_AUTHENTICATION_ERR, "wrong password");
		salt = new byte[8];
		random.nextBytes(salt);
		secret = md5(w[3], pw.getBytes(), null, 0);
		send(id + " SUCCESS " + ERR_AUTHENTICATE + " AUTHENTICATED " + hex(salt));
		if (!ready) {
			ready = true;
			snapshot("- -");
			}
		return "LOGIN " + w[3];
	case 2:	// ADD SERVER
		a = addr(a);
		if (ip(a) != null)
			throw new Fail(ERR_BAD_IP_ERR, a + " is a configured IP");
		if (!members.contains(a)) {
			if (members.size() >= 2)
				throw new Fail(ERR_TOO_MANY_ERR, "two servers already");
			members.addElement(a);
			up.put(a, Boolean.valueOf(!unplugged(a) && connects(a, adminPort)));
			for (int i = 0; i < ips.size(); i++)
				((Ip)ips.elementAt(i)).servers.addElement(a);
			}
		break;
	case 3:	// DELETE SERVER
		a = addr(a);
		if (a.equals(own))
			throw new Fail(ERR_BAD_IP_ERR, a + " is this spare's own server");
		member(a);
		members.removeElement(a);
		up.remove(a);
		for (int i = 0; i < ips.size(); i++) {
			ip = (Ip)ips.elementAt(i);
			ip.servers.removeElement(a);
			for (int j = 0; j < ip.services.size(); j++)
				((Svc)ip.services.elementAt(j)).up.remove(a);
			}
		break;
	case 4:	// ADD IP
	case 5:	// UPDATE IP
		a = addr(a);
		ip = ip(a);
		if (cmd == 4 && (ip != null || members.contains(a)))
			throw new Fail(ERR_BAD_IP_ERR, a + " is in use");
		if (cmd == 5 && ip == null)
			throw new Fail(ERR_NOT_FOUND_ERR, "no IP " + a);
		Vector v = servers(w[5], w[6]);
		if (ip == null) {
			ip = new Ip();
			ip.vip = a;
			ips.addElement(ip);
			}
		ip.servers = v;
		break;
	case 6:	// DELETE IP
		a = addr(a);
		if (ip(a) == null)
			throw new Fail(ERR_NOT_FOUND_ERR, "no IP " + a);
		ips.removeElement(ip(a));
		break;
	case 7:	// ADD SERVICE
	case 8:	// DELETE SERVICE
		a = addr(a);
		int port = num(w[5], 1, 65535);
		ip = ip(a);
		if (ip == null)
			throw new Fail(ERR_NOT_FOUND_ERR, "no IP " + a);
		s = svc(ip, port);
		if (cmd == 8) {
			if (s == null)
				throw new Fail(ERR_NOT_FOUND_ERR, "no service " + a + " " + port);
			ip.services.removeElement(s);
			break;
			}
		if (s == null) {
			s = new Svc();
			s.port = port;
			ip.services.addElement(s);
			}
		s.proto = w[6];
		break;
	case 9:	// READ LOG
		a = addr(a);
		int n = num(w[5], 0, Integer.MAX_VALUE);
		member(a);
		if (!Boolean.TRUE.equals(up.get(a)))
			throw new Fail(ERR_READ_ERR, a + " is down");
		for (int i = Math.max(0, log.size() - n); i < log.size(); i++)
			send(id + " LOG " + log.elementAt(i));
		send(id + " SUCCESS " + ERR_OK + " LOG");
		return text;
		}
	send(id + " SUCCESS " + ERR_OK + " OK");
	return text;
	}

}
