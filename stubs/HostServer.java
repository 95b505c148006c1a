// Stand-in for the host server, used for development and tests: it answers the requests of the
// project's protocol classes from a plain text data file, so no real host is needed.
// Run from the project root with: java stubs/HostServer.java [data file] [host name ...]
// (default stubs/hostdata.txt). It listens on 127.0.0.1 at the port of each "host" record, or only
// of the hosts named, so that the ports of the others refuse connections; one thread per connection, and never
// connects anywhere itself. Each record layout is described in the data file.

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class HostServer {

	static final Charset EBCDIC = Charset.forName("IBM037");
	static final int NO_DATA = 0x14;
	static final int PRODUCT_ID = 1;

	// one String[] of the words of each data file record, in file order
	static Vector data = new Vector();
	static boolean started = false;

	public static synchronized void main(String[] args) throws IOException {
		// a second call in the same JVM does nothing
		if (started) return;
		started = true;
		String file = args.length > 0 ? args[0] : "stubs/hostdata.txt";
		for (String line : Files.readAllLines(Paths.get(file))) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#")) data.addElement(line.split("\\s+"));
		}
		Vector hosts = records("host", null);
		InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
		for (int i = 0; i < hosts.size(); i++) {
			String[] h = (String[]) hosts.elementAt(i);
			if (args.length > 1 && !Arrays.asList(args).subList(1, args.length).contains(h[1])) continue;
			ServerSocket listener = new ServerSocket(Integer.parseInt(h[3]), 50, loopback);
			Thread t = new Thread(() -> {
				try {
					while (true) {
						Socket s = listener.accept();
						new Thread(() -> serve(h[1], s)).start();
					}
				} catch (IOException e) {
				}
			}, "HostServer " + h[1]);
			t.setDaemon(false);
			t.start();
			System.out.println("HostServer: host " + h[1] + " listening on 127.0.0.1:" + h[3]);
		}
	}

	// Reads requests (8 bytes, then dataLength - 8 more) and answers them until the client closes.
	static void serve(String host, Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] head = new byte[8];
				try {
					in.readFully(head);
				} catch (EOFException e) {
					return;
				}
				int length = ((head[6] & 0xff) << 8) | (head[7] & 0xff);
				byte[] request = new byte[length];
				System.arraycopy(head, 0, request, 0, 8);
				in.readFully(request, 8, length - 8);
				int command = ((request[12] & 0xff) << 8) | (request[13] & 0xff);
				out.write(answer(host, command, new DataInputStream(new ByteArrayInputStream(request, 30, length - 30))));
				out.flush();
			}
		} catch (Exception e) {
		}
	}

	// Builds the whole reply to one request; "in" starts at the command part (offset 30).
	static byte[] answer(String host, int command, DataInputStream in) throws IOException {
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(part);
		int rc = 0;
		Vector list;
		switch (command) {
		case 3:		// GetHosts: all host records
			list = records("host", null);
			b.writeShort(list.size());
			for (int i = 0; i < list.size(); i++) {
				String[] r = (String[]) list.elementAt(i);
				address(b, r[2]);
				b.writeShort(Integer.parseInt(r[3]));
				text(b, r[1], 16);
			}
			break;
		case 6:		// GetServerNames
			list = records("server", host);
			b.writeShort(list.size());
			for (int i = 0; i < list.size(); i++) {
				String[] r = (String[]) list.elementAt(i);
				address(b, r[2]);
				text(b, r[3], 16);
				for (int k = 4; k <= 8; k++) b.writeShort(Integer.parseInt(r[k]));
			}
			break;
		case 15:	// GetMonitored
			list = records("monitored", host);
			b.writeShort(list.size());
			for (int i = 0; i < list.size(); i++) {
				String[] r = (String[]) list.elementAt(i);
				address(b, r[2]);
				b.writeShort(Integer.parseInt(r[3]));
				b.writeShort(Integer.parseInt(r[4]));
			}
			break;
		case 22:	// GetDns: a name for each address asked, blanks when the data has none
			in.skipBytes(16);
			int n = in.readShort();
			b.writeShort(n);
			for (int i = 0; i < n; i++) {
				String a = address(in);
				String name = "";
				list = records("dns", host);
				for (int k = 0; k < list.size(); k++) {
					String[] r = (String[]) list.elementAt(k);
					if (r[2].equals(a)) name = r[3];
				}
				address(b, a);
				text(b, name, 32);
			}
			break;
		case 60:	// application workload of one client: key is the application
			rc = detail(host, new Window(in), 4, address(in), 5, b);
			break;
		case 61:	// sessions of one application: key is the client address
			rc = detail(host, new Window(in), 5, text(in, 8), 4, b);
			break;
		case 81:	// top FTP users, server side; the arguments are read in request order
		case 97:	// client side
			rc = ftpUsers(host, command == 81 ? "server" : "client", new Window(in), in.readShort(), in.readShort(), b);
			break;
		case 82:
			rc = topHistory(host, new Window(in), in.readShort(), in.readShort(), b);
			break;
		case 83:
			rc = responseTime(host, new Window(in), address(in), in.readShort(), b);
			break;
		case 277:
			rc = connectionText(host, in, b);
			break;
		case 281:	// this reply has its own shape
			return netstat(host, in);
		case 290:	// system point values, at most 34
			Vector values = new Vector();
			list = records("syspoint", host);
			for (int i = 0; i < list.size(); i++) {
				String[] r = (String[]) list.elementAt(i);
				for (int k = 2; k < r.length; k++) values.addElement(r[k]);
			}
			int count = Math.min(values.size(), 34);
			b.writeShort(count);
			for (int i = 0; i < count; i++) b.writeInt(ibm(Double.parseDouble((String) values.elementAt(i))));
			break;
		default:
			rc = 8;
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		DataOutputStream r = new DataOutputStream(reply);
		r.writeShort(rc);
		r.writeShort(0);
		if (rc == 0) {
			r.writeShort(10 + part.size());
			r.writeInt(PRODUCT_ID);
			part.writeTo(r);
		}
		return reply.toByteArray();
	}

	/*
	 * The time window of the history commands, and the time stamp index of a record in it
	 * (-1 when the record is outside).
	 */
	static class Window {
		int span, startHour, endHour, points;
		LocalDate day;
		LocalDateTime start;

		Window(DataInputStream in) throws IOException {
			span = in.readShort();
			int startYear = in.readShort(), startDay = in.readShort();
			int endYear = in.readShort(), endDay = in.readShort();
			startHour = in.readShort();
			endHour = in.readShort();
			in.skipBytes(16);
			day = julian(startYear, startDay);
			start = day.atStartOfDay().plusHours(startHour);
			if (span == 1) points = 60;
			else if (span == 2) points = endHour - startHour + 1;
			else points = (int) ChronoUnit.DAYS.between(day, julian(endYear, endDay)) + 1;
		}

		static LocalDate julian(int year, int julDay) {
			return LocalDate.ofYearDay(year, 1).plusDays(julDay - 1);
		}

		int index(String[] r) {
			LocalDateTime t = LocalDateTime.parse(r[2] + "T" + r[3]);
			int i;
			if (span == 3) {
				if (t.getHour() < startHour || t.getHour() > endHour) return -1;
				i = (int) ChronoUnit.DAYS.between(day, t.toLocalDate());
			} else {
				if (t.isBefore(start)) return -1;
				i = (int) (span == 1 ? ChronoUnit.MINUTES : ChronoUnit.HOURS).between(start, t);
			}
			return i >= 0 && i < points ? i : -1;
		}
	}

	/*
	 * 60 and 61: bytes in and out of the host's traffic records whose field "match" equals the
	 * value asked, summed per (time stamp index, field "key"). Key field 4 is the client address,
	 * 5 the application name.
	 */
	static int detail(String host, Window w, int match, String value, int key, DataOutputStream b) throws IOException {
		Hashtable sums = new Hashtable();
		Vector keys = new Vector();
		Vector list = records("traffic", host);
		for (int k = 0; k < list.size(); k++) {
			String[] r = (String[]) list.elementAt(k);
			int i = w.index(r);
			if (i < 0 || !r[match].equalsIgnoreCase(value)) continue;
			double[] v = sum(sums, keys, i + " " + r[key], 2);
			v[0] += Double.parseDouble(r[6]);
			v[1] += Double.parseDouble(r[7]);
		}
		if (keys.isEmpty()) return NO_DATA;
		b.writeShort(keys.size());
		for (int k = 0; k < keys.size(); k++) {
			String[] indexAndKey = ((String) keys.elementAt(k)).split(" ");
			double[] v = (double[]) sums.get(keys.elementAt(k));
			b.writeByte(Integer.parseInt(indexAndKey[0]));
			if (key == 4) address(b, indexAndKey[1]);
			else text(b, indexAndKey[1], 8);
			b.writeInt(ibm(v[0]));
			b.writeInt(ibm(v[1]));
		}
		return 0;
	}

	/*
	 * 81 / 97: per address and point, all sessions, bytes and data sessions (in that order, so
	 * dataType - 1 picks the value the addresses are ranked by).
	 */
	static int ftpUsers(String host, String side, Window w, int numberIn, int dataType, DataOutputStream b) throws IOException {
		Hashtable sums = new Hashtable();
		Vector keys = new Vector();
		Vector list = records("ftp", host);
		for (int k = 0; k < list.size(); k++) {
			String[] r = (String[]) list.elementAt(k);
			int i = w.index(r);
			if (i < 0 || !r[4].equalsIgnoreCase(side)) continue;
			double[] v = sum(sums, keys, r[5], w.points * 3);
			v[i * 3] += Double.parseDouble(r[6]);
			v[i * 3 + 1] += Double.parseDouble(r[8]);
			v[i * 3 + 2] += Double.parseDouble(r[7]);
		}
		if (keys.isEmpty()) return NO_DATA;
		Vector best = top(sums, keys, numberIn, 3, dataType - 1);
		b.writeShort(best.size());
		b.writeShort(w.points);
		for (int k = 0; k < best.size(); k++) {
			double[] v = (double[]) sums.get(best.elementAt(k));
			address(b, (String) best.elementAt(k));
			for (int p = 0; p < w.points; p++) {
				b.writeInt((int) v[p * 3 + (dataType == 3 ? 2 : 0)]);
				b.writeInt(ibm(v[p * 3 + 1]));
			}
		}
		return 0;
	}

	/*
	 * 82: per application (types 1, 2) or client address (type 3) and point, bytes in + out
	 * (types 1, 3) or sessions (type 2).
	 */
	static int topHistory(String host, Window w, int numberIn, int dataType, DataOutputStream b) throws IOException {
		Hashtable sums = new Hashtable();
		Vector keys = new Vector();
		Vector list = records("traffic", host);
		for (int k = 0; k < list.size(); k++) {
			String[] r = (String[]) list.elementAt(k);
			int i = w.index(r);
			if (i < 0) continue;
			double[] v = sum(sums, keys, dataType == 3 ? r[4] : r[5], w.points);
			if (dataType == 2) v[i] += Double.parseDouble(r[8]);
			else v[i] += Double.parseDouble(r[6]) + Double.parseDouble(r[7]);
		}
		if (keys.isEmpty()) return NO_DATA;
		Vector best = top(sums, keys, numberIn, 1, 0);
		b.writeShort(best.size());
		b.writeShort(w.points);
		for (int k = 0; k < best.size(); k++) {
			String key = (String) best.elementAt(k);
			if (dataType == 3) {
				address(b, key);
				b.writeInt(0);
			} else {
				text(b, key, 8);
			}
			double[] v = (double[]) sums.get(key);
			for (int p = 0; p < w.points; p++) b.writeInt(ibm(v[p]));
		}
		return 0;
	}

	// 83: minimum, average and maximum response time per point
	static int responseTime(String host, Window w, String client, int packetSize, DataOutputStream b) throws IOException {
		double[] min = new double[w.points], max = new double[w.points], total = new double[w.points];
		int[] count = new int[w.points];
		boolean any = false;
		Vector list = records("traffic", host);
		for (int k = 0; k < list.size(); k++) {
			String[] r = (String[]) list.elementAt(k);
			int i = w.index(r);
			if (i < 0 || (!client.equals("0.0.0.0") && !r[4].equals(client))) continue;
			if (packetSize != 0 && Integer.parseInt(r[10]) != packetSize) continue;
			double t = Double.parseDouble(r[9]);
			if (count[i] == 0 || t < min[i]) min[i] = t;
			if (t > max[i]) max[i] = t;
			total[i] += t;
			count[i]++;
			any = true;
		}
		if (!any) return NO_DATA;
		b.writeShort(w.points);
		for (int p = 0; p < w.points; p++) {
			b.writeInt(ibm(min[p]));
			b.writeInt(ibm(count[p] == 0 ? 0 : total[p] / count[p]));
			b.writeInt(ibm(max[p]));
		}
		return 0;
	}

	// 277: the text of the connections of one client address for the applications asked
	static int connectionText(String host, DataInputStream in, DataOutputStream b) throws IOException {
		in.skipBytes(30);		// short 1, six shorts 0, 16 reserved
		String client = text(in, 16);
		Vector applications = new Vector();
		int n = in.readShort();
		for (int i = 0; i < n; i++) applications.addElement(text(in, 8).toUpperCase());
		Vector lines = new Vector();
		Vector list = records("connection", host);
		for (int k = 0; k < list.size(); k++) {
			String[] r = (String[]) list.elementAt(k);
			if (!r[3].equals(client) || !applications.contains(r[5].toUpperCase())) continue;
			lines.addElement("Client Name: " + r[4] + "   Application: " + r[5]);
			lines.addElement("Connection Id: " + connectionId(r[2]));
			lines.addElement("Client Address: " + r[3] + "   Foreign Port: " + r[7] + "   Local Port: " + r[6]);
			lines.addElement("Bytes In: " + r[8] + "   Bytes Out: " + r[9] + "   State: " + r[10]);
		}
		b.writeShort(lines.size());
		writeLines(b, lines);
		return 0;
	}

	// 281: NETSTAT CONN, NETSTAT ALLCONN (with byte counts) and NETSTAT HOME; RC 8 for others
	static byte[] netstat(String host, DataInputStream in) throws IOException {
		in.skipBytes(16);
		String command = text(in, in.readShort()).toUpperCase().replaceAll("\\s+", " ");
		String home = ((String[]) records("host", host).firstElement())[2];
		Vector lines = new Vector();
		if (command.equals("NETSTAT HOME")) {
			lines.addElement("Home address list:");
			lines.addElement(String.format("Address: %-16s Link: %s", home, host));
		} else if (command.equals("NETSTAT CONN") || command.equals("NETSTAT ALLCONN")) {
			boolean all = command.equals("NETSTAT ALLCONN");
			String format = "%-8s %-8s %-22s %-22s %-12s" + (all ? " %10s %10s" : "");
			lines.addElement(String.format(format, "User Id", "Conn", "Local Socket", "Foreign Socket", "State", "Bytes In", "Bytes Out").trim());
			Vector list = records("connection", host);
			for (int k = 0; k < list.size(); k++) {
				String[] r = (String[]) list.elementAt(k);
				lines.addElement(String.format(format, r[4], connectionId(r[2]), home + ".." + r[6], r[3] + ".." + r[7], r[10], r[8], r[9]).trim());
			}
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		DataOutputStream r = new DataOutputStream(reply);
		r.writeShort(lines.isEmpty() ? 8 : 0);
		r.writeShort(lines.isEmpty() ? 1 : 0);
		r.writeInt(PRODUCT_ID);
		r.writeInt(lines.size());
		writeLines(r, lines);
		return reply.toByteArray();
	}

	// HELPERS

	// the records of one type, of one host (all hosts when host is null)
	static Vector records(String type, String host) {
		Vector list = new Vector();
		for (int i = 0; i < data.size(); i++) {
			String[] r = (String[]) data.elementAt(i);
			if (r[0].equals(type) && (host == null || r[1].equals(host))) list.addElement(r);
		}
		return list;
	}

	// the sums of one key, made (and its key remembered in order) on first use
	static double[] sum(Hashtable sums, Vector keys, String key, int size) {
		double[] v = (double[]) sums.get(key);
		if (v == null) {
			v = new double[size];
			sums.put(key, v);
			keys.addElement(key);
		}
		return v;
	}

	// the first n keys by their total of every stride-th value from offset, largest first
	static Vector top(Hashtable sums, Vector keys, int n, int stride, int offset) {
		Vector best = new Vector(keys);
		Collections.sort(best, (a, b) -> {
			int c = Double.compare(total((double[]) sums.get(b), stride, offset), total((double[]) sums.get(a), stride, offset));
			return c != 0 ? c : ((String) a).compareTo((String) b);
		});
		best.setSize(Math.max(0, Math.min(n, best.size())));
		return best;
	}

	static double total(double[] v, int stride, int offset) {
		double t = 0;
		for (int i = offset; i < v.length; i += stride) t += v[i];
		return t;
	}

	static String connectionId(String id) {
		return "00000000".substring(Math.min(8, id.length())) + id;
	}

	// fixed-width EBCDIC text, blank-padded or cut
	static void text(DataOutputStream b, String s, int width) throws IOException {
		b.write(String.format("%-" + width + "." + width + "s", s).getBytes(EBCDIC));
	}

	static String text(DataInputStream in, int width) throws IOException {
		byte[] t = new byte[width];
		in.readFully(t);
		return new String(t, EBCDIC).trim();
	}

	// each line as short length + EBCDIC, blank-padded to 20 so the client keeps all of it
	static void writeLines(DataOutputStream b, Vector lines) throws IOException {
		for (int i = 0; i < lines.size(); i++) {
			byte[] t = String.format("%-20s", lines.elementAt(i)).getBytes(EBCDIC);
			b.writeShort(t.length);
			b.write(t);
		}
	}

	static void address(DataOutputStream b, String dotted) throws IOException {
		for (String field : dotted.split("\\.")) b.writeByte(Integer.parseInt(field));
	}

	static String address(DataInputStream in) throws IOException {
		return in.readUnsignedByte() + "." + in.readUnsignedByte() + "." + in.readUnsignedByte() + "." + in.readUnsignedByte();
	}

	// Java number -> 32-bit IBM hexadecimal float: sign, exponent base 16 excess 64, 24-bit fraction
	static int ibm(double value) {
		if (value == 0) return 0;
		int sign = value < 0 ? 0x80000000 : 0;
		double f = Math.abs(value);
		int exponent = 64;
		while (f >= 1) {
			f /= 16;
			exponent++;
		}
		while (f < 1.0 / 16) {
			f *= 16;
			exponent--;
		}
		long fraction = Math.round(f * 0x1000000);
		if (fraction == 0x1000000) {	// rounded up to 1.0
			fraction = 0x100000;
			exponent++;
		}
		return sign | (exponent << 24) | (int) fraction;
	}
}
