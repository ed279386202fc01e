/*
 * Part of the SQL Server stand-in (see TdsServer): runs a T-SQL batch on H2 (MSSQLServer mode), translating
 * only the shapes the app sends (Jobs.md section 7): several statements in one batch, IF [NOT] EXISTS (...)
 * stmt [ELSE stmt], BEGIN...END, dbo. and <db>.dbo. names, [int]-style type names, IDENT_CURRENT('t'),
 * @@identity, convert(datetime|date|time, x, 103), AS 'alias', ALTER TABLE t ADD a ..., b ..., and text
 * compared with a bit column. SET options are taken and ignored. Everything else goes to H2 as written.
 */
package tdsstub;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.Month;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TSql {
	static final Pattern TOKEN = Pattern.compile("[Nn]?'(?:[^']|'')*'|\\[[^\\]]*\\]|\"[^\"]*\"|[@#]*[\\w$]+(?:\\.\\d+)?|<>|!=|<=|>=|\\S");
	static final Pattern DATE103 = Pattern.compile("(?:(\\d{1,2})[/.-](\\d{1,2}|[a-z]+)[/.-](\\d{4}))?\\s*(?:(\\d{1,2}):(\\d{2})(?::(\\d{2}))?\\s*([ap]m)?)?", Pattern.CASE_INSENSITIVE);
	static final Set<String> TYPES = new HashSet<>(Arrays.asList("[INT]", "[BIGINT]", "[BIT]", "[NVARCHAR]", "[VARCHAR]", "[NCHAR]", "[CHAR]", "[DATETIME]", "[FLOAT]", "[DECIMAL]", "[NUMERIC]"));
	Connection db;

	abstract void rows(ResultSet rs) throws SQLException, IOException;

	abstract void count(int n) throws IOException;

	// args: parameter name -> T-SQL literal, put in place of the name
	void run(String sql, Map<String, String> args) throws SQLException, IOException {
		List<String> t = new ArrayList<>();
		// Parameters go into the text as literals before parsing, where SQL Server sends them
		// apart from the batch.
		Matcher m = TOKEN.matcher(sql);
		while (m.find())
			t.add(args != null && args.containsKey(m.group()) ? args.get(m.group()) : m.group());
		// like SQL Server, read the whole batch first: a BEGIN without END runs nothing
		for (boolean go : new boolean[] {false, true})
			for (int[] at = {0}; at[0] < t.size();)
				statement(t, at, go);
	}

	void statement(List<String> t, int[] at, boolean run) throws SQLException, IOException {
		String k = at[0] < t.size() ? t.get(at[0]).toUpperCase() : "";
		if (k.equals("IF")) {
			at[0]++;
			List<String> condition = until(t, at);
			boolean yes = run && test(condition);
			statement(t, at, yes);
			if (at[0] < t.size() && t.get(at[0]).equalsIgnoreCase("ELSE")) {
				at[0]++;
				statement(t, at, run && !yes);
			}
		} else if (k.equals("BEGIN")) {
			for (at[0]++; !(at[0] < t.size() ? t.get(at[0]) : "END").equalsIgnoreCase("END");)
				statement(t, at, run);
			if (at[0]++ == t.size())
				throw new SQLException("Incorrect syntax near the keyword 'BEGIN'.", "42000", 102);
		} else if (k.isEmpty() || k.equals("ELSE") || k.equals("END"))
			throw new SQLException("Incorrect syntax near '" + k + "'.", "42000", 102);
		else {
			List<String> s = until(t, at);
			if (run && !k.equals("SET") && !k.equals(";"))
				execute(s, k);
		}
	}

	// the tokens up to where the next statement starts (T-SQL needs no separator between statements)
	static List<String> until(List<String> t, int[] at) {
		int from = at[0], depth = 0, cases = 0, i = from + 1;
		String first = t.get(from).toUpperCase();
		for (boolean values = false; i < t.size(); i++) {
			String u = t.get(i).toUpperCase();
			if (u.equals("("))
				depth++;
			else if (u.equals(")"))
				depth--;
			else if (depth > 0)
				continue;
			else if (u.equals(";"))
				break;
			else if (u.equals("CASE"))
				cases++;
			else if (u.equals("END") && cases > 0)
				cases--;
			else if (u.equals("VALUES"))
				values = true;
			else if (cases == 0 && starts(u, first, t.get(i - 1).toUpperCase(), values))
				break;
		}
		at[0] = i < t.size() && t.get(i).equals(";") ? i + 1 : i;
		return t.subList(from, i);
	}

	static boolean starts(String u, String first, String prev, boolean values) {
		switch (u) {
		case "SELECT":
			return !prev.equals("UNION") && !prev.equals("ALL") && !(first.equals("INSERT") && !values);
		case "SET":
			return !first.equals("UPDATE");
		case "INSERT": case "UPDATE": case "DELETE": case "CREATE": case "ALTER": case "DROP": case "IF": case "ELSE": case "BEGIN": case "END":
			return true;
		default:
			return false;
		}
	}

	boolean test(List<String> condition) throws SQLException {
		try (Statement st = db.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT CASE WHEN " + translate(condition, "IF") + " THEN 1 ELSE 0 END");
			rs.next();
			return rs.getInt(1) == 1;
		}
	}

	void execute(List<String> s, String k) throws SQLException, IOException {
		try (Statement st = db.createStatement()) {
			if (st.execute(translate(s, k)))
				rows(st.getResultSet());
			else if (k.equals("INSERT") || k.equals("UPDATE") || k.equals("DELETE"))
				count(st.getUpdateCount());
		}
	}

	String translate(List<String> in, String k) throws SQLException {
		List<String> t = new ArrayList<>(in);
		Set<String> bits = null;
		for (int i = 0; i < t.size(); i++) {
			String x = t.get(i), u = x.toUpperCase(), prev = i > 0 ? t.get(i - 1) : "", next = i + 1 < t.size() ? t.get(i + 1) : "";
			// @@IDENTITY becomes SCOPE_IDENTITY(), which leaves out identities a trigger gives
			// out; SQL Server's @@IDENTITY includes them.
			if (u.equals("DBO") && next.equals("."))
				t.set(i, "PUBLIC");
			else if (u.equals("@@IDENTITY"))
				t.set(i, "SCOPE_IDENTITY()");
			else if (u.equals("@@MAX_PRECISION"))
				t.set(i, "38");
			else if (u.equals("IDENT_CURRENT") && next.equals("(") && i + 3 < t.size() && t.get(i + 3).equals(")")) {
				// the last identity given out, or the seed while none has been
				t.set(i, "(SELECT CAST(CASE WHEN IDENTITY_BASE = IDENTITY_START THEN IDENTITY_START ELSE IDENTITY_BASE - IDENTITY_INCREMENT END AS NUMERIC(38))"
						+ " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC' AND IS_IDENTITY = 'YES' AND TABLE_NAME = " + t.get(i + 2) + ")");
				t.subList(i + 1, i + 4).clear();
			} else if (u.equals("CONVERT") && next.equals("("))
				convert(t, i);
			else if (x.startsWith("'") && prev.equalsIgnoreCase("AS"))
				t.set(i, '"' + x.substring(1, x.length() - 1) + '"');
			else if (TYPES.contains(u) && (k.equals("CREATE") || k.equals("ALTER")) && !prev.equals(",") && !prev.equals("("))
				t.set(i, x.substring(1, x.length() - 1));
			else if (u.equals("ADD") && k.equals("ALTER") && !next.equals("(")) {
				t.set(i, "ADD (");
				t.add(")");
			} else if (u.matches("N?'.*") && i > 1 && (prev.equals("=") || prev.equals("<>") || prev.equals("!="))) {
				// SQL Server turns text compared with a bit column into a bit; H2 will not compare the two
				if (bits == null)
					bits = bits(t);
				if (bits.contains(name(t.get(i - 2))))
					t.set(i, bit(x));
			}
		}
		return String.join(" ", t);
	}

	// convert(type, x, 103) -> CAST(CONVERT103(x) AS type); other styles go to H2 as written
	static void convert(List<String> t, int i) {
		int depth = 0, comma = -1, commas = 0, j = i + 1;
		for (; j < t.size(); j++) {
			String x = t.get(j);
			if (x.equals("("))
				depth++;
			else if (x.equals(")") && --depth == 0)
				break;
			else if (x.equals(",") && depth == 1) {
				commas++;
				comma = j;
			}
		}
		String type = i + 3 < t.size() ? t.get(i + 2).toUpperCase() : "";
		type = type.equals("DATETIME") ? "TIMESTAMP" : type.equals("DATE") || type.equals("TIME") ? type : null;
		if (j == t.size() || commas != 2 || comma != j - 2 || !t.get(j - 1).equals("103") || type == null || !t.get(i + 3).equals(","))
			return;
		t.set(j, ") AS " + type + ")");
		t.subList(comma, j).clear();
		t.set(i, "CAST(CONVERT103(");
		t.subList(i + 1, i + 4).clear();
	}

	Set<String> bits(List<String> t) throws SQLException {
		Set<String> names = new HashSet<>(), bits = new HashSet<>();
		for (String x : t)
			names.add(name(x));
		try (Statement st = db.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT TABLE_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC' AND DATA_TYPE = 'BOOLEAN'");
			while (rs.next())
				if (names.contains(rs.getString(1).toLowerCase()))
					bits.add(rs.getString(2).toLowerCase());
		}
		return bits;
	}

	static String name(String x) {
		return (x.startsWith("[") ? x.substring(1, x.length() - 1) : x).toLowerCase();
	}

	static String bit(String x) throws SQLException {
		String v = x.substring(x.indexOf('\'') + 1, x.length() - 1).trim();
		if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false"))
			return v.toUpperCase();
		try {
			return Double.parseDouble(v) != 0 ? "TRUE" : "FALSE";
		} catch (NumberFormatException e) {
			throw new SQLException("Conversion failed when converting the varchar value '" + v + "' to data type bit.", "22018", 245);
		}
	}

	// style 103: dd/mm/yyyy (the month also as an English name or its first three letters), then hh:mm[:ss][AM|PM]
	public static Timestamp convert103(String s) throws SQLException {
		if (s == null)
			return null;
		Matcher m = DATE103.matcher(s.trim());
		try {
			if (m.matches() && (m.group(1) != null || m.group(4) != null)) {
				int h = n(m.group(4), 0);
				if (m.group(7) != null)
					h = h < 1 || h > 12 ? -1 : h % 12 + (m.group(7).equalsIgnoreCase("pm") ? 12 : 0);
				return Timestamp.valueOf(m.group(1) == null ? LocalDateTime.of(1900, 1, 1, h, n(m.group(5), 0), n(m.group(6), 0))
						: LocalDateTime.of(n(m.group(3), 0), month(m.group(2)), n(m.group(1), 0), h, n(m.group(5), 0), n(m.group(6), 0)));
			}
		} catch (DateTimeException e) {
			// a day, month or time out of range
		}
		throw new SQLException("Conversion failed when converting date and/or time from character string.", "22007", 241);
	}

	static int month(String x) {
		for (Month n : Month.values())
			if (x.equalsIgnoreCase(n.name()) || x.equalsIgnoreCase(n.name().substring(0, 3)))
				return n.getValue();
		return n(x, 0);
	}

	static int n(String x, int none) {
		return x == null ? none : x.matches("\\d+") ? Integer.parseInt(x) : 0;
	}
}
