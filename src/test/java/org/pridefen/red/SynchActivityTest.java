/*
 * Runs the data synch end to end against the office's database and reads back the rows the upload
 * wrote. The interview helper makes an interview through the app's own screens and exits it,
 * returning the respondent id. The openSync helper opens the synch screen from drawer 1 and waits
 * for its file list. The synch helper presses Synch and waits for the finish text and the counts.
 * The one helper reads a query's first row with its columns joined by |. Each test registers under
 * its own key through Device.home. Tests that change office rows undo them in finally.
 */
package org.pridefen.red;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;

import jakarta.mail.internet.MimeMultipart;
import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer 1, Data: SynchActivity uploads the centre's interviews into <P>_Master and the tables <P>_UploadStructure maps. */
@RunWith(RobolectricTestRunner.class)
public class SynchActivityTest {
	/**
	 * Used for date formatting and for writing the edited XML back to the data file.
	 */
	static final ClsFunction fn = new ClsFunction();

	@Before
	public void uploadSound() {
		// Every media source gets a 100 ms duration and no preparation delay, so any sound the app
		// plays has the media info Robolectric needs.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@Test
	public void synchUploadsTheSelectedFilesNewRecords() throws Exception {
		Device.home("5e1ec7ab1e0d9101");
		String dev = ClsDeclaration.gdeviceId;
		// Data file names carry the day as yyyyMMdd; yesterday is 86,400,000 ms (24 h) back,
		// giving the name a file made a day earlier would have.
		String today = fn.mFormatDate(new Date(), "yyyyMMdd"), yesterday = fn.mFormatDate(new Date(System.currentTimeMillis() - 86400000L), "yyyyMMdd");
		String asha = interview("Asha");
		Path data = Paths.get(((CAPIStructure) Device.app()).getXMLFileName());
		// Renaming the first interview's file to yesterday's date makes the second interview start
		// a new file for today, so the list holds two files.
		Files.move(data, data.resolveSibling(data.getFileName().toString().replace(today, yesterday)));
		String bala = interview("Bala");

		SynchActivity s = openSync();
		ListView files = s.findViewById(R.id.lstFileDetails);
		assertEquals(2, files.getAdapter().getCount());
		// The click on yesterday's checkbox leaves only today's file selected; afterwards only the
		// second interview reaches the office.
		for (int i = 0; i < 2; i++) {
			View row = files.getAdapter().getView(i, null, files);
			if (((TextView) row.findViewById(R.id.tvSynchFileName)).getText().toString().startsWith(yesterday))
				row.findViewById(R.id.chkSynchFile).performClick();
		}
		synch(s);

		// One fresh record and none modified: only the selected file's interview was counted.
		assertEquals("1", text(s, R.id.twFresh));
		assertEquals("0", text(s, R.id.twModified));
		try (Connection office = Device.office()) {
			assertEquals("0", one(office, "select count(*) from RED_Master where Respondent_Id='" + asha + "'"));
			// The master row takes the name, the centre, the device that made the data, and
			// Full_Upload set to Uploaded.
			assertEquals("Bala|Hyderabad|" + dev + "|Uploaded", one(office, "select Respondent_name, center, Data_Device_ID, Full_Upload from RED_Master where Respondent_Id='" + bala + "'"));
			assertEquals("34|Bala", one(office, "select Age, Respondent_name from RED_TBL4 where Respondent_Id='" + bala + "'"));
			assertEquals("Hyderabad|" + bala, one(office, "select Centre_Name, Respondent_Id from RED_TBL1 where Respondent_Id='" + bala + "'"));
			// tags the structure does not map, before and after the fixed Respondent_name
			assertEquals("RED|" + dev + "|9876543210", one(office, "select Project_Name, Device_Id, MobileNo from RED_Missing where Respondent_Id='" + bala + "'"));
			assertEquals("Sync Finished|1", one(office, "select UplStatus, UplFreshRec from RED_RegLap where Device_Id=" + dev));
			// The like pattern matches the row for today's file by its full name, including the
			// .xml extension.
			assertEquals("1|0|1|" + dev, one(office, "select Total, Successful, Unsuccessful, Laptop_Id from RED_datafile where XML_Name like '%RED_" + today + "_" + dev + "_HYD.xml'"));
		}
		// Each uploaded respondent id is written to the uploaded-records file on a line of its
		// own.
		assertTrue(new String(Files.readAllBytes(Paths.get(ClsDeclaration.uploadRerdDetail))).contains(bala + "\n"));

		// the unselected file waits for the next synch
		s = openSync();
		files = s.findViewById(R.id.lstFileDetails);
		assertEquals(1, files.getAdapter().getCount());
		// The list shows the name without the RED_ prefix and the .xml extension, unlike the
		// XML_Name on the office's side.
		assertEquals(yesterday + "_" + dev + "_HYD", ((SynchFileDetails) files.getAdapter().getItem(0)).getFileName());
	}

	@Test
	public void editedRecordIsSynchedAsAnUpdateFromAllData() throws Exception {
		Device.home("5e1ec7ab1e0d9102");
		String asha = interview("Asha");
		// The first synch uploads the record, so the later edit has to go up as an update.
		synch(openSync());

		// the interviewer edits the record (as Login2020's edit marks it) after it was uploaded
		File data = new File(((CAPIStructure) Device.app()).getXMLFileName());
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data);
		String edited = fn.mFormatDate(new Date(System.currentTimeMillis() + 60000), "dd-MMM-yyyy hh:mm:ss a");
		// Moving Modified_Start_Time a minute past now makes the record newer than its upload; the
		// Age change shows whether the new values arrive.
		doc.getElementsByTagName("Modified_Start_Time").item(0).setTextContent(edited);
		doc.getElementsByTagName("Age").item(0).setTextContent("35");
		fn.writeDataToXML(doc, data.getPath());

		SynchActivity s = openSync();
		// The default list leaves out the uploaded file even though it was edited, so Synch is
		// hidden.
		assertEquals("OOPS!!!!. No Record found to synch", text(s, R.id.typewriter1));
		assertEquals(View.INVISIBLE, s.findViewById(R.id.btnSynch).getVisibility());
		Menu menu = new RoboMenu(s);
		assertTrue(s.onCreateOptionsMenu(menu));
		// All Data reloads the list with every file; the idle lets that reload finish before Synch
		// is pressed.
		s.onOptionsItemSelected(menu.findItem(R.id.item_AllData));
		Device.idle();
		synch(s);

		// The record counts as modified rather than fresh, and the office takes the new time and
		// Age.
		assertEquals("0", text(s, R.id.twFresh));
		assertEquals("1", text(s, R.id.twModified));
		try (Connection office = Device.office()) {
			assertEquals(edited, one(office, "select ModifiedTime from RED_Master where Respondent_Id='" + asha + "'"));
			assertEquals("35", one(office, "select Age from RED_TBL4 where Respondent_Id='" + asha + "'"));
		}
	}

	@Test
	public void structureTableWithNoFieldInTheDataFileLeavesTheOtherTablesWhole() throws Exception {
		Device.home("5e1ec7ab1e0d9105");
		String asha = interview("Asha");
		try (Connection office = Device.office()) {
			// the office maps a later questionnaire's field, not in this data file, to a table of its own
			office.createStatement().executeUpdate("insert into RED_UploadStructure values ('Income', 'TBL2', 2, 0)");
			try {
				synch(openSync());
			} finally {
				// Removing the mapping in finally keeps later tests from meeting a TBL2 with no
				// field to fill.
				office.createStatement().executeUpdate("delete from RED_UploadStructure where TableName='TBL2'");
			}
			// TBL4 and the master row are still written even though TBL2 had nothing to load.
			assertEquals("34|Asha", one(office, "select Age, Respondent_name from RED_TBL4 where Respondent_Id='" + asha + "'"));
			assertEquals("Uploaded", one(office, "select Full_Upload from RED_Master where Respondent_Id='" + asha + "'"));
		}
	}

	@Test
	public void deviceTheOfficeStoppedMustContactTheVendor() throws Exception {
		Device.home("5e1ec7ab1e0d9103");
		String asha = interview("Asha");
		SynchActivity s = openSync();
		try (Connection office = Device.office()) {
			// Syncactive is turned off after the screen opened, so the check happens at the Synch
			// click, before any record is written.
			office.createStatement().executeUpdate("update RED_RegLap set Syncactive='False' where Device_Id=" + ClsDeclaration.gdeviceId);
			s.findViewById(R.id.btnSynch).performClick();
			assertEquals("Please Contact to vendor", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertEquals("0", one(office, "select count(*) from RED_Master where Respondent_Id='" + asha + "'"));
		}
	}

	@Test
	public void sendDataMailsTheFilesNotYetUploaded() throws Exception {
		Device.home("5e1ec7ab1e0d9104");
		interview("Asha");
		SynchActivity s;
		try (Connection office = Device.office()) {
			// the office sends every device straight to the data synch
			office.createStatement().executeUpdate("update SwUpdate set synchAll=1");
			try {
				// With synchAll on, drawer 1 hands back an intent for SynchActivity, and the test
				// builds that activity from it.
				Intent i = HomeScreen.tap(Device.launch(), 1);
				s = Robolectric.buildActivity(SynchActivity.class, i).setup().get();
			} finally {
				office.createStatement().executeUpdate("update SwUpdate set synchAll=0");
				// disablemailbtn is a static, reset here with synchAll so later tests do not
				// inherit it.
				ClsDeclaration.disablemailbtn = "0";
			}
		}
		// The lambdas below need an effectively final variable, hence the copy of s.
		SynchActivity synch = s;
		Device.until(() -> synch.mSynchFileDetails != null);
		// button2 is the send-data button on this path.
		assertEquals(View.VISIBLE, s.findViewById(R.id.button2).getVisibility());
		s.findViewById(R.id.button2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DataSend send = Device.next(s, DataSend.class);
		Device.until(() -> ((TextView) send.findViewById(R.id.tvDataSend)).getText().length() > 0);
		assertEquals("Data files sent: 1", ((TextView) send.findViewById(R.id.tvDataSend)).getText().toString());
		// The mail's subject names the device and centre; its second body part (index 1) carries
		// the attached data file.
		MimeMultipart parts = (MimeMultipart) OfficeJobsTest.mail("RED: Data Files. " + ClsDeclaration.gdeviceId + " Center-Hyderabad").getContent();
		assertEquals(new File(((CAPIStructure) Device.app()).getXMLFileName()).getName(), parts.getBodyPart(1).getFileName());
	}

	/** A new interview at the centre, left at the respondent details (Exit): its respondent id. */
	static String interview(String name) throws Exception {
		RespondentDetails r = Device.newRespondent(Device.startSurvey(Device.launch()));
		// The id is read from the screen title: "Respondent Id : X" gives X.
		String rid = r.getTitle().toString().replace("Respondent Id : ", "");
		Device.answer(r, name, false);
		Login2020Test.exit(r);
		return rid;
	}

	/** Drawer 1 on a new home screen, Data in its popup: the synch screen with the centre's files listed. */
	static SynchActivity openSync() throws Exception {
		SplashNew2020 home = Device.launch();
		HomeScreen.tap(home, 1);
		Dialog popup = ShadowDialog.getLatestDialog();
		((RadioButton) popup.findViewById(R.id.rdData)).setChecked(true);
		popup.findViewById(R.id.btnOK).performClick();
		SynchActivity s = Device.next(home, SynchActivity.class);
		// Waits until mSynchFileDetails is no longer null, the point at which the test takes the
		// file list as ready.
		Device.until(() -> s.mSynchFileDetails != null);
		return s;
	}

	/** Synch, until the screen says it is done and has typed out the counts. */
	static void synch(SynchActivity s) throws Exception {
		s.findViewById(R.id.btnSynch).performClick();
		// Callers read both twFresh and twModified right after this returns, so the wait also
		// requires twModified to be filled.
		Device.until(() -> text(s, R.id.tvStatus).equals("Data Synchronized successfully") && text(s, R.id.twModified).length() > 0);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The first row of a query on the office's database, its columns joined with |. */
	static String one(Connection office, String sql) throws Exception {
		ResultSet rs = office.createStatement().executeQuery(sql);
		// Fails, with the query as its message, when there is no row. A NULL column is joined as
		// the text null; for example, Age 34 and name Bala give 34|Bala.
		assertTrue(sql, rs.next());
		String row = "";
		for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
			row += (i > 1 ? "|" : "") + rs.getString(i);
		return row;
	}
}
