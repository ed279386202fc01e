/*
 * Stand-in, for the tests only, for the office's Microsoft SQL Server that the app reaches through jTDS 1.3.1
 * (ClsSQLConnection). A TDS 7.1 listener on 127.0.0.1 that takes jTDS's login, SQL batches and the RPC calls
 * jTDS makes for a PreparedStatement (sp_prepare, sp_execute, sp_executesql, sp_unprepare). Each database is
 * an in-memory H2 database of the same name, opened with the login's user and password; TSql hands every
 * statement on to it. The databases and the office's rows come from a seed script (USE db ... GO).
 */
package tdsstub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.Driver;
import org.h2.jdbc.JdbcException;

public class TdsServer implements Runnable {
	static final String H2 = ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1";
	// what SQL Server's catalogue views give the app: table names, and column names by table
	static final String SETUP = "CREATE VIEW sysobjects AS SELECT TABLE_NAME AS name, TABLE_NAME AS id, 'U' AS xtype FROM INFORMATION_SCHEMA.TABLES"
			+ " WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_TYPE = 'BASE TABLE';"
			+ "CREATE VIEW syscolumns AS SELECT COLUMN_NAME AS name, TABLE_NAME AS id FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC';"
			+ "CREATE ALIAS CONVERT103 FOR 'tdsstub.TSql.convert103'";
	static final byte[] COLLATION = {9, 4, (byte) 0xD0, 0, 0x34}; // SQL_Latin1_General_CP1_CI_AS
	final ServerSocket listener;

	public TdsServer(int port, String user, String password, File seed) throws Exception {
		listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		TSql script = new TSql() {
			void rows(ResultSet rs) {}
			void count(int n) {}
		};
		StringBuilder batch = new StringBuilder();
		for (String line : Files.readAllLines(seed.toPath())) {
			String l = line.trim();
			if (l.toUpperCase().startsWith("USE ")) {
				script.db = h2(l.substring(4).trim(), "", user, password);
				script.db.createStatement().execute(SETUP);
			} else if (l.equalsIgnoreCase("GO")) {
				script.run(batch.toString(), null);
				batch.setLength(0);
			} else if (!l.startsWith("--"))
				batch.append(line).append('\n');
		}
		Thread t = new Thread(this, "tds-stub");
		t.setDaemon(true);
		t.start();
	}

	/** A plain JDBC connection to the H2 database behind one of the stand-in's databases. */
	public static Connection h2(String database, String more, String user, String password) throws SQLException {
		Properties login = new Properties();
		login.put("user", user);
		login.put("password", password);
		return new Driver().connect("jdbc:h2:mem:" + database + H2 + more, login);
	}

	public void run() {
		try {
			while (true) {
				Thread t = new Thread(new Session(listener.accept()), "tds-session");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// listener closed
		}
	}

	static class Session extends TSql implements Runnable {
		final Socket socket;
		final ByteArrayOutputStream o = new ByteArrayOutputStream();
		final Map<Integer, String[]> prepared = new HashMap<>();
		boolean inProc;

		Session(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try (Socket s = socket) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				OutputStream out = s.getOutputStream();
				byte[] h = new byte[8];
				while (true) {
					ByteArrayOutputStream msg = new ByteArrayOutputStream();
					do {
						in.readFully(h);
						byte[] p = new byte[((h[2] & 0xFF) << 8 | (h[3] & 0xFF)) - 8];
						in.readFully(p);
						msg.write(p);
					} while ((h[1] & 1) == 0);
					byte[] p = msg.toByteArray();
					// Only LOGIN7, SQL batch and RPC packets get an answer. Any other type, such
					// as an attention packet cancelling a request, ends the session here, whereas
					// SQL Server acknowledges the cancel and keeps the connection.
					if (h[0] == 0x10)
						login(ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN));
					else if (h[0] == 0x01)
						batch(new String(p, StandardCharsets.UTF_16LE));
					else if (h[0] == 0x03)
						rpc(ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN));
					else
						return;
					send(out);
				}
			} catch (IOException | SQLException | RuntimeException e) {
				// client gone, or a request the stand-in does not read: the connection closes
			} finally {
				try {
					if (db != null)
						db.close();
				} catch (SQLException e) {
					// already closed
				}
			}
		}

		// LOGIN7: user, password and database sit at fixed offsets; the password is scrambled per byte
		void login(ByteBuffer b) throws IOException {
			String user = text(b, 40, false), password = text(b, 44, true), database = text(b, 68, false);
			try {
				db = h2(database, ";IFEXISTS=TRUE", user, password);
			} catch (SQLException e) {
				// A login failure goes out at class 16 with H2's message appended, whereas SQL
				// Server sends error 18456 at class 14 without stating the cause.
				error(new SQLException("Login failed for user '" + user + "'. " + e.getMessage(), "28000", 18456));
				done(0xFD, 2, 0, 0);
				return;
			}
			env(1, database, "master");
			b(0xE3); s(8); b(7); b(5); o.write(COLLATION, 0, 5); b(0);
			// The packet size is always 4096 whatever LOGIN7 requested, whereas SQL Server grants
			// the client's requested size within its limits.
			env(4, "4096", "4096");
			String product = "Microsoft SQL Server";
			b(0xAD); s(10 + 2 * product.length()); b(1); i(0x01000071); bv(product); i(0x0000000A);
			done(0xFD, 0, 0, 0);
		}

		static String text(ByteBuffer b, int at, boolean scrambled) {
			char[] c = new char[b.getShort(at + 2)];
			for (int k = 0, p = b.getShort(at); k < c.length; k++, p += 2) {
				int lo = b.get(p) & 0xFF, hi = b.get(p + 1) & 0xFF;
				if (scrambled) {
					lo ^= 0xA5; lo = (lo << 4 | lo >> 4) & 0xFF;
					hi ^= 0xA5; hi = (hi << 4 | hi >> 4) & 0xFF;
				}
				c[k] = (char) (hi << 8 | lo);
			}
			return new String(c);
		}

		void batch(String sql) throws IOException {
			boolean failed = false;
			try {
				run(sql, null);
			} catch (SQLException e) {
				error(e);
				failed = true;
			}
			done(0xFD, failed ? 2 : 0, 0, 0);
		}

		// one or more RPC calls (0x80 between calls of a batch); parameters arrive unnamed, in order
		void rpc(ByteBuffer b) throws IOException, SQLException {
			while (b.hasRemaining()) {
				int len = b.getShort() & 0xFFFF, proc = -1;
				if (len == 0xFFFF)
					proc = b.getShort();
				else
					b.position(b.position() + 2 * len);
				b.getShort();
				List<Object> a = new ArrayList<>();
				while (b.hasRemaining() && (b.get(b.position()) & 0xFF) != 0x80) {
					b.position(b.position() + 2 * (b.get() & 0xFF) + 2);
					a.add(value(b));
				}
				boolean failed = false;
				Integer handle = null;
				inProc = true;
				try {
					handle = call(proc, a);
				} catch (SQLException e) {
					error(e);
					failed = true;
				}
				inProc = false;
				b(0x79); i(0);
				if (handle != null) {
					b(0xAC); s(0); bv("@handle"); b(1); s(0); s(0); b(0x26); b(4); b(4); i(handle);
				}
				boolean more = b.hasRemaining();
				if (more)
					b.get();
				done(0xFE, (more ? 1 : 0) | (failed ? 2 : 0), 0, 0);
			}
		}

		Integer call(int proc, List<Object> a) throws SQLException, IOException {
			switch (proc) {
			case 10: // sp_executesql @stmt, @params, values...
				run((String) a.get(0), args((String) a.get(1), a, 2));
				return null;
			case 11: // sp_prepare @handle OUTPUT, @params, @stmt, @options
				prepared.put(prepared.size() + 1, new String[] {(String) a.get(2), (String) a.get(1)});
				return prepared.size();
			case 12: // sp_execute @handle, values...
				String[] p = prepared.get(((Number) a.get(0)).intValue());
				run(p[0], args(p[1], a, 1));
				return null;
			// SQL Server frees the handle on sp_unprepare. Here nothing is released, and handles
			// are simply numbered 1, 2, 3 within each session.
			case 15: // sp_unprepare @handle: handles stay valid for the connection
				return null;
			// Named procedures, for which proc stays -1, and any procedure id besides these four
			// fail with error 2812, whereas SQL Server runs them.
			default:
				throw new SQLException("Could not find stored procedure.", "42000", 2812);
			}
		}

		// @P0 nvarchar(4000),@P1 int... -> the values as T-SQL literals
		static Map<String, String> args(String defs, List<Object> a, int from) {
			Map<String, String> m = new HashMap<>();
			Matcher n = Pattern.compile("@\\w+").matcher(defs == null ? "" : defs);
			for (int k = from; n.find(); k++) {
				Object v = a.get(k);
				m.put(n.group(), v == null ? "NULL" : v instanceof String ? "N'" + ((String) v).replace("'", "''") + "'" : v.toString());
			}
			return m;
		}

		// the parameter types jTDS sends for setInt/setString (INTN, NVARCHAR, NTEXT)
		static Object value(ByteBuffer b) throws SQLException {
			int type = b.get() & 0xFF, n;
			switch (type) {
			case 0x26:
				b.get();
				n = b.get();
				return n == 0 ? null : n == 4 ? (Object) b.getInt() : (Object) b.getLong();
			case 0xE7:
				b.position(b.position() + 7);
				n = b.getShort() & 0xFFFF;
				break;
			case 0x63:
				b.position(b.position() + 9);
				n = b.getInt();
				break;
			// Other parameter types, which SQL Server accepts, throw here. The exception escapes
			// rpc and closes the connection instead of returning an error token.
			default:
				throw new SQLException("Parameter type 0x" + Integer.toHexString(type) + " is not read by the stand-in");
			}
			if (n == 0xFFFF || n < 0)
				return null;
			byte[] x = new byte[n];
			b.get(x);
			return new String(x, StandardCharsets.UTF_16LE);
		}

		// COLMETADATA and ROW tokens in the types SQL Server uses for what H2 holds
		void rows(ResultSet rs) throws SQLException {
			ResultSetMetaData md = rs.getMetaData();
			int n = md.getColumnCount();
			char[] k = new char[n + 1];
			b(0x81); s(n);
			for (int c = 1; c <= n; c++) {
				k[c] = kind(md.getColumnType(c));
				s(0); s(1);
				// Each decimal is described with precision 38, and each unmapped type as nvarchar
				// of 8000 bytes, whereas SQL Server sends the column's declared type and size.
				switch (k[c]) {
				case 'b': b(0x68); b(1); break;
				case 'i': b(0x26); b(4); break;
				case 'l': b(0x26); b(8); break;
				case 'n': b(0x6C); b(17); b(38); b(md.getScale(c)); break;
				case 'f': b(0x6D); b(8); break;
				case 't': b(0x6F); b(8); break;
				default: b(0xE7); s(8000); o.write(COLLATION, 0, 5);
				}
				bv(md.getColumnLabel(c));
			}
			int count = 0;
			for (; rs.next(); count++) {
				b(0xD1);
				for (int c = 1; c <= n; c++) {
					if (rs.getObject(c) == null) {
						if (k[c] == 's')
							s(0xFFFF);
						else
							b(0);
						continue;
					}
					switch (k[c]) {
					case 'b': b(1); b(rs.getBoolean(c) ? 1 : 0); break;
					case 'i': b(4); i(rs.getInt(c)); break;
					case 'l': b(8); l(rs.getLong(c)); break;
					case 'n':
						BigDecimal d = rs.getBigDecimal(c).setScale(md.getScale(c));
						byte[] m = d.unscaledValue().abs().toByteArray();
						b(17); b(d.signum() < 0 ? 0 : 1);
						for (int j = 0; j < 16; j++)
							b(j < m.length ? m[m.length - 1 - j] : 0);
						break;
					case 'f': b(8); l(Double.doubleToLongBits(rs.getDouble(c))); break;
					case 't':
						LocalDateTime t = rs.getObject(c, LocalDateTime.class);
						b(8); i((int) ChronoUnit.DAYS.between(LocalDate.of(1900, 1, 1), t.toLocalDate())); i((int) Math.round(t.toLocalTime().toNanoOfDay() * 3 / 1e7));
						break;
					default:
						String x = rs.getString(c);
						s(2 * x.length());
						u(x);
					}
				}
			}
			done(inProc ? 0xFF : 0xFD, 0x11, 0xC1, count);
		}

		static char kind(int type) {
			switch (type) {
			case Types.BOOLEAN: case Types.BIT: return 'b';
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return 'i';
			case Types.BIGINT: return 'l';
			case Types.DECIMAL: case Types.NUMERIC: return 'n';
			case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return 'f';
			case Types.TIMESTAMP: return 't';
			default: return 's';
			}
		}

		void count(int n) {
			done(inProc ? 0xFF : 0xFD, 0x11, 0, n);
		}

		void error(SQLException e) {
			SQLException c = e;
			while (c.getCause() instanceof SQLException)
				c = (SQLException) c.getCause();
			String m = c.getMessage().split("; SQL statement:")[0].trim();
			int n = c.getErrorCode();
			if (c instanceof JdbcException)
				n = n == 42102 || n == 42104 ? 208 : n == 42122 ? 207 : n == 42000 || n == 42001 ? 102 : n == 22018 ? 245 : n == 23505 ? 2627 : 50000;
			b(0xAA); s(12 + 2 * m.length()); i(n); b(1); b(16); s(m.length()); u(m); b(0); b(0); s(1);
		}

		void env(int type, String now, String was) {
			b(0xE3); s(3 + 2 * (now.length() + was.length())); b(type); bv(now); bv(was);
		}

		void done(int token, int status, int cmd, int count) {
			b(token); s(status); s(cmd); i(count);
		}

		void b(int v) { o.write(v); }
		void s(int v) { o.write(v); o.write(v >> 8); }
		void i(int v) { s(v); s(v >> 16); }
		void l(long v) { i((int) v); i((int) (v >> 32)); }
		void u(String x) { for (char c : x.toCharArray()) s(c); }
		void bv(String x) { b(x.length()); u(x); }

		// the reply in packets of at most the 4096 bytes agreed at login
		void send(OutputStream out) throws IOException {
			byte[] r = o.toByteArray();
			o.reset();
			int at = 0;
			do {
				int n = Math.min(4088, r.length - at);
				boolean last = at + n == r.length;
				out.write(new byte[] {4, (byte) (last ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, 1, 0});
				out.write(r, at, n);
				at += n;
			} while (at < r.length);
			out.flush();
		}
	}
}
