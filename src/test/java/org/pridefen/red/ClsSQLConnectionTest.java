/*
 * Before each test, connects to the bootstrap database and reads the project's DBSetting row into
 * ClsSQLConnection's static connection fields. It then reconnects with those fields. Tests use the
 * helper's own query methods or a raw Connection from getConnObject. They cover guarded table
 * creation, identity values, IF/ELSE batches that return rows, prepared batches with quotes and
 * nulls, and date-ordered listing in the APKDownload database. They also check the error codes the
 * server raises and the null or 0 the helper returns when a statement fails. Every table is
 * created with an if-not-exists guard, so repeated runs reuse rows already there.
 */
package org.pridefen.red;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** ClsSQLConnection through jTDS against the office's SQL Server (the stand-in), with the T-SQL shapes the app sends
 *  (on tables of the tests' own, so the app's tables stay as a first run finds them). */
@RunWith(RobolectricTestRunner.class)
public class ClsSQLConnectionTest {
	/**
	 * JUnit builds a new test instance for each test method, so every test gets its own helper,
	 * and connect() runs again before each one.
	 */
	final ClsSQLConnection sql = new ClsSQLConnection();
	final ClsDeclaration d = new ClsDeclaration();

	@Before
	public void connect() throws Exception {
		LocalServers.start();
		// the bootstrap database gives the project's, as readSQLSettingFile reads it
		assertTrue(sql.connection(d.serverName[0], d.databaseName, d.userName, d.password));
		ResultSet rs = sql.executeQuery("select * from [DBSetting] where PName='" + ClsDeclaration.projectName + "'");
		assertTrue(rs.next());
		// The row's name, database and login are used exactly as read, which holds only while
		// isEncrypted is false.
		assertFalse(rs.getBoolean("isEncrypted"));
		// These are static fields, so the values stay set for later tests and for any other code
		// that reads them.
		ClsSQLConnection.serverName = rs.getString("SName");
		ClsSQLConnection.dbName = rs.getString("DBName");
		ClsSQLConnection.Uname = rs.getString("UName");
		ClsSQLConnection.Pwd = rs.getString("Pwd");
		assertTrue(sql.connection(ClsSQLConnection.serverName, ClsSQLConnection.dbName, ClsSQLConnection.Uname, ClsSQLConnection.Pwd));
	}

	@Test
	public void catalogueIdentityAndBatches() throws Exception {
		// The identity seed of 101 with step 1 makes the first inserted row 101 and the next 102,
		// as the assertions below expect.
		String create = "if not exists (select name from dbo.sysobjects where name = 'T_RegLap') create table dbo.[T_RegLap] ("
				+ " [Device_Id] int primary key identity (101,1), Device_No nvarchar (50), RegDate datetime, [Xml_file_ID] [int] NULL, Active bit, Syncactive nvarchar(50))";
		sql.executeNonQuery(create);
		// Running the same batch a second time shows the guard turns it into a no-op instead of a
		// "table exists" error.
		sql.executeNonQuery(create);
		ResultSet rs = sql.executeQuery("select Device_Id as Id from dbo.T_RegLap where Device_No='a1'");
		// With no row found, next() returns false and getRow() reports 0.
		assertFalse(rs.next());
		assertEquals(0, rs.getRow());
		// executeUpdate returns the affected row count of 1; style 103 reads the date as
		// day/month/year, and the string 'True' is stored in the bit column.
		assertEquals(1, sql.executeUpdate("Insert into T_RegLap(Device_No, RegDate, Active, Syncactive) values ('a1', convert(datetime,'05/Sep/2020 02:03:04PM',103), 'True', 'True')"));
		// IDENT_CURRENT returns the table's last identity, the seed 101 after the first insert.
		rs = sql.executeQuery("SELECT IDENT_CURRENT('T_RegLap') as Id");
		rs.next();
		assertEquals(101, rs.getInt("Id"));
		// The batch inserts a row and then selects @@identity; the result set read here is that
		// trailing select, giving 101 + 1 = 102.
		rs = sql.executeQuery("Insert into " + ClsSQLConnection.dbName + ".dbo.[T_RegLap] (Device_No, Active) values (N'b2', '0') Select @@identity as 'ident'");
		rs.next();
		assertEquals(102, rs.getInt("ident"));
		rs = sql.executeQuery("select * from T_RegLap where Active ='1'");
		rs.next();
		assertEquals("a1", rs.getString("Device_No"));
		// The bit column read as a string comes back as "1", not "True", while the nvarchar
		// Syncactive keeps the text "True".
		assertEquals("1", rs.getString("Active"));
		assertEquals("True", rs.getString("Syncactive"));
		// The 12-hour "02:03:04PM" in the insert comes back as 14:03:04 in the timestamp.
		assertEquals("2020-09-05 14:03:04.0", rs.getTimestamp("RegDate").toString());
		assertFalse(rs.next());
		// Adds two columns to the six created above, giving the eight counted below.
		sql.executeNonQuery("Alter table [T_RegLap] add [Upl1] varchar(1500),[Upl2] nvarchar(1500)");
		// Joining syscolumns to sysobjects on id lists one row for each column of the named table.
		rs = sql.executeQuery("select sc.name from syscolumns sc inner join sysobjects so on sc.id=so.id where  so.name='T_RegLap'");
		int columns = 0;
		while (rs.next())
			columns++;
		assertEquals(8, columns);
	}

	@Test
	public void conditionalBatchesTakeOneBranch() throws Exception {
		sql.executeNonQuery("if not exists (select * from sysobjects where name = 'T_datafile') create table [T_datafile] ([Auto_File_Id] int primary key identity(1,1), XML_Name nvarchar(250), XML_Modify_Time nvarchar(50))");
		// On the first run the else branch inserts the row and returns its new id as Auto_File_Id.
		// On the second run the if branch updates XML_Modify_Time to '2' and selects the whole
		// row. That row has the same Auto_File_Id column, so both runs can be read alike.
		String upsert = "if exists(select * from [T_datafile] where xml_name=N'd1.xml') begin update [T_datafile] set XML_Modify_Time='2' where xml_name=N'd1.xml'"
				+ " select * from [T_datafile] where xml_name=N'd1.xml' end else Insert into " + ClsSQLConnection.dbName + ".dbo.[T_datafile](XML_Name,XML_Modify_Time) values(N'd1.xml','1') Select @@identity as 'Auto_File_Id'";
		ResultSet rs = sql.executeQuery(upsert);
		rs.next();
		int id = rs.getInt("Auto_File_Id");
		rs = sql.executeQuery(upsert);
		rs.next();
		assertEquals(id, rs.getInt("Auto_File_Id"));
		assertEquals("2", rs.getString("XML_Modify_Time"));
		// The first delete finds the row and reports 1; the second finds no row, so the if skips
		// the delete and the count is 0.
		assertEquals(1, sql.executeUpdate("if exists(select * from [T_datafile] where Auto_File_Id=" + id + ") delete from T_datafile where Auto_File_Id=" + id));
		assertEquals(0, sql.executeUpdate("if exists(select * from [T_datafile] where Auto_File_Id=" + id + ") delete from T_datafile where Auto_File_Id=" + id));
	}

	@Test
	public void preparedStatementsAndBatch() throws Exception {
		// getConnObject hands back a raw Connection, so this test creates and closes nothing
		// through the helper's own statement methods.
		Connection con = sql.getConnObject(ClsSQLConnection.serverName, ClsSQLConnection.dbName, ClsSQLConnection.Uname, ClsSQLConnection.Pwd);
		con.createStatement().execute("if not exists(select * from sysobjects where name='T_Livestatus') create table T_Livestatus(Srno int primary key identity, Respondent_Id nvarchar(100), Last_seen nvarchar(100), Auto_Resp_Id int)");
		PreparedStatement insert = con.prepareStatement("insert into [T_Livestatus](Auto_Resp_Id,Respondent_Id,Last_seen) Values(?,?,?)");
		// The second id contains a single quote; bound as a parameter it needs no escaping, and
		// Last_seen is bound as SQL NULL.
		for (String r : new String[] {"r1", "r'2"}) {
			insert.setInt(1, 7);
			insert.setString(2, r);
			insert.setString(3, null);
			insert.addBatch();
		}
		// executeBatch returns one update count per added row, here one row each.
		assertArrayEquals(new int[] {1, 1}, insert.executeBatch());
		// Placeholders are positional, so the same respondent id is bound twice, at positions 1
		// and 3.
		PreparedStatement update = con.prepareStatement("if exists (select * from T_Livestatus where Respondent_Id=?) Update T_Livestatus set Last_seen=? where Respondent_Id=?");
		update.setString(1, "r'2");
		update.setString(2, "05-Sep-2020 02:03:04 pm");
		update.setString(3, "r'2");
		assertEquals(1, update.executeUpdate());
		// In a literal the quote must be doubled, so N'r''2' matches the value inserted as r'2.
		ResultSet rs = sql.executeQueryConn("select Last_seen, Auto_Resp_Id from T_Livestatus where Respondent_Id=N'r''2'", con);
		rs.next();
		assertEquals("05-Sep-2020 02:03:04 pm", rs.getString(1));
		assertEquals(7, rs.getInt(2));
	}

	@Test
	public void apkDownloadListsVersionsNewestFirst() throws Exception {
		// Uses the separate APKDownload database on the same server with the project's login.
		Connection con = sql.getConnObject(ClsSQLConnection.serverName, "APKDownload", ClsSQLConnection.Uname, ClsSQLConnection.Pwd);
		con.createStatement().executeUpdate("insert into Project_Data (proj_name, ApkName, UploadDate, UploadTime) values ('T', 'old', '02/01/2026', '11:00:00'), ('T', 'new', '15/03/2026', '09:00:00'), ('T', 'newest', '15/03/2026', '10:30:00')");
		// Style 103 reads UploadDate as day/month/year. The rows sort by date descending, then by
		// time descending. The two rows sharing a date are therefore ordered 10:30 before 09:00,
		// and the older date comes last.
		ResultSet rs = sql.executeQueryConn("select * from Project_Data where proj_name= 'T' ORDER BY  CONVERT(DATE, UploadDate, 103)desc , CONVERT(Time, UploadTime, 103) desc", con);
		String order = "";
		while (rs.next())
			order += rs.getString("ApkName") + " ";
		assertEquals("newest new old ", order);
	}

	@Test
	public void wrongStatementsFailAsOnSqlServer() throws Exception {
		// The helper returns null for a failing query and 0 for a failing update, instead of
		// throwing.
		assertNull(sql.executeQuery("select * from NoSuchTable"));
		assertEquals(0, sql.executeUpdate("Insert into NoSuchTable values (1)"));
		Connection con = sql.getConnObject(ClsSQLConnection.serverName, ClsSQLConnection.dbName, ClsSQLConnection.Uname, ClsSQLConnection.Pwd);
		// Each pair is the error code the server must report and the statement: a missing table, a
		// month name it cannot parse, a string that cannot be converted for the comparison, and a
		// begin block with no end.
		for (String[] bad : new String[][] {
				{"208", "select * from NoSuchTable"},
				// SQL Server knows "Sep" and "September", not the "Sept" that JDK 17's Locale.UK writes
				{"241", "select convert(datetime,'05/Sept/2020 02:03:04pm',103)"},
				{"245", "select * from SwUpdate where Active ='yes'"},
				{"102", "if exists(select * from sysobjects) begin select 1"}}) {
			try {
				con.createStatement().executeQuery(bad[1]);
				fail(bad[1]);
			} catch (SQLException e) {
				// The statement is used as the assertion message, so a mismatch names the
				// statement that failed.
				assertEquals(bad[1], Integer.parseInt(bad[0]), e.getErrorCode());
			}
		}
		// A wrong password makes connection return false, and an unknown database makes
		// getConnObject return null.
		assertFalse(sql.connection(d.serverName[0], d.databaseName, d.userName, "wrong"));
		assertNull(sql.getConnObject(d.serverName[0], "NoSuchDatabase", d.userName, d.password));
	}
}
