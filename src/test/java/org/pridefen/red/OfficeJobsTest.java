/*
 * Each test registers a device through the Device or HomeScreen helpers and starts or uses
 * LocalServers. It then edits office rows over JDBC, drives a drawer screen, and asserts on the
 * UI, the device's files, office tables and received mail. Shared state that a test changes —
 * SwUpdate, projectServer, Locale, dataSending — is restored in finally blocks so later tests
 * start from defaults. Helpers build inputs (liveRecord, publishTranslation, hostMoved) and read
 * results (table, texts, mail, exists).
 */
package org.pridefen.red;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import javax.xml.parsers.DocumentBuilderFactory;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs with the office's SQL server (and its FTP and mail servers), from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class OfficeJobsTest {
	/**
	 * Reads and writes the ini files, formats dates, writes XML and encrypts host settings for the
	 * tests below.
	 */
	final ClsFunction fn = new ClsFunction();

	@Test
	public void liveStatusGoesUpAtNextAndThanksAndTheDeviceSettingComesDown() throws Exception {
		Device.registered("5e1ec7ab1e0d9201");
		String dev = ClsDeclaration.gdeviceId;
		try (Connection office = Device.office()) {
			// The device id is spliced into the SQL without quotes.
			office.createStatement().executeUpdate("update RED_Setting set Datasending='1', Gps_waitTime=45 where Device_Id=" + dev);
			Device.quotaDownloaded();
			RespondentDetails r = Device.newRespondent(Device.startSurvey(Device.launch()));
			// The office settings must be in the local project-setting ini by the time the
			// respondent screen is open; note the lower-case key gps_waitTime.
			Properties set = fn.ReadIniProps(ClsDeclaration.projectsetting);
			assertEquals("1", set.get("Datasending"));
			assertEquals("45", set.get("gps_waitTime"));
			assertEquals("2", set.get("livestatus"));

			// The respondent id is taken from the screen title by removing its prefix.
			String rid = r.getTitle().toString().replace("Respondent Id : ", "");
			// SynchActivityTest.one returns these five columns joined by "|"; an empty End_Time
			// leaves a trailing "|".
			String live = "select IsLive, Respondent_name, centername, Device_Id, End_Time from RED_Livestatus where Respondent_Id='" + rid + "'";
			Device.answer(r, "Ravi Kumar", false);
			r.findViewById(16).performClick();
			FormActivity form = Device.next(r, FormActivity.class);
			// up, and the upload done with the file (an interview takes longer than that)
			Device.until(() -> exists(office, live) && !new File(ClsDeclaration.projectDirectory + "RED_LiveStatus.xml").exists());
			assertEquals("1|Ravi Kumar|Hyderabad|" + dev + "|", SynchActivityTest.one(office, live));

			form.findViewById(R.id.btnExitN).performClick();
			Device.next(form, Thanks.class);
			// After Thanks, the same respondent's row must read IsLive '0'.
			Device.until(() -> exists(office, live + " and IsLive='0'") && !new File(ClsDeclaration.projectDirectory + "RED_LiveStatus.xml").exists());
			// The row is updated in place, so exactly one row exists for the respondent.
			assertEquals("1", SynchActivityTest.one(office, "select count(*) from RED_Livestatus where Respondent_Id='" + rid + "'"));
			Document data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(((CAPIStructure) Device.app()).getXMLFileName()));
			// The server's End_Time must equal the End_Time stored in the interview's data XML.
			assertEquals("0|Ravi Kumar|Hyderabad|" + dev + "|" + data.getElementsByTagName("End_Time").item(0).getTextContent(), SynchActivityTest.one(office, live));
		} finally {
			// dataSending is static, so it is reset here to keep the sending setting from reaching
			// other tests.
			ClsDeclaration.dataSending = "0";
		}
	}

	@Test
	public void liveStatusFileStaysTillEachOfItsRecordsIsOnTheServer() throws Exception {
		Device.registered("5e1ec7ab1e0d9207");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String first = "1" + ClsDeclaration.gdeviceId + "01901", second = "1" + ClsDeclaration.gdeviceId + "01902";
		// the second respondent's interviewer has a name longer than the office's Interviewer_Name column (50)
		File status = new File(ClsDeclaration.projectDirectory + "RED_LiveStatus.xml");
		// The file holds two records, and the second interviewer name is longer than the
		// 50-character column.
		Files.write(status.toPath(), ("<NewDataSet>" + liveRecord(first, "Sita Devi")
				+ liveRecord(second, "Venkata Naga Satya Sai Lakshmi Narasimha Swamy Chowdary") + "</NewDataSet>").getBytes("UTF-8"));
		ClsDeclaration.isLive = "0";
		new ClsLiveStatus().showDataFiles();
		Device.idle();
		try (Connection office = Device.office()) {
			// The first record reaches the server while the second cannot, and the file must then
			// remain on the device.
			assertTrue(exists(office, "select * from RED_Livestatus where Respondent_Id='" + first + "'"));
		}
		assertTrue(status.exists());
	}

	/** A respondent's entry in the live status file, as RespondentDetails and Thanks write it. */
	static String liveRecord(String rid, String interviewer) {
		String x = "<RED id=\"RED_" + rid + "\">";
		// Writes one element per livestatusarr tag: the respondent id and the interviewer at their
		// tags, and "1" in every other tag. The result is <RED id="RED_rid"> with those elements,
		// then </RED>.
		for (String tag : ClsDeclaration.livestatusarr)
			x += "<" + tag + ">" + (tag.equals(ClsDeclaration.fieldRespid) ? rid : tag.equals(ClsDeclaration.fieldInterviewerName) ? interviewer : "1") + "</" + tag + ">";
		return x + "</RED>";
	}

	@Test
	public void newTranslationIsNoticedAndTheVersionsAreWrittenDown() throws Exception {
		HomeScreen.register("Hyderabad", "01", "101");
		LocalServers.start();
		try (Connection office = Device.office()) {
			// Raising TranslationVersion before start makes the start-up check find a newer
			// translation; the inner finally puts it back even if start throws.
			office.createStatement().executeUpdate("update SwUpdate set TranslationVersion='2'");
			try {
				HomeScreen.start();
			} finally {
				office.createStatement().executeUpdate("update SwUpdate set TranslationVersion='1'");
			}
		}
		NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notice is looked up by notification id 9999.
		assertEquals("REDTranslation Ver 2 Available.", shadowOf(nm).getNotification(9999).extras.getString(Notification.EXTRA_TITLE));

		// newest upload first
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(ClsDeclaration.projectDirectory + "RED_VersionDetails.xml"));
		// The version details file must list two swVersion entries, the app entry first and the
		// translation entry second.
		assertEquals(2, doc.getElementsByTagName("swVersion").getLength());
		Element v = (Element) doc.getElementsByTagName("swVersion").item(0);
		assertEquals("RED_1.0", v.getAttribute("id"));
		// texts joins the entry's child values with "|".
		assertEquals("RED_1.0(RED).apk|1.0|Telugu texts|తెలుగు పాఠాలు|15/02/2026|09:30:00", texts(v));
		assertEquals("RED_1.0.0.T1", ((Element) doc.getElementsByTagName("swVersion").item(1)).getAttribute("id"));
	}

	@Test
	public void updateTranslationsDownloadsTheNewerTranslation() throws Exception {
		HomeScreen.register("Hyderabad", "01", "101");
		LocalServers.start();
		// Path under the FTP root where the office's translation file is published.
		File published = new File(LocalServers.ftpRoot, "MediaFiles/RED/TranslationFiles/RED_QTransDetails.xml");
		Locale locale = Locale.getDefault();
		try (Connection office = Device.office()) {
			SplashNew2020 home = HomeScreen.start();
			office.createStatement().executeUpdate("update SwUpdate set TranslationVersion='2'");
			try {
				// With the version raised but no file on FTP, the download must report Files Not
				// Found.
				HomeScreen.tap(home, 13);	// before the office has put the file on FTP
				Device.until(() -> ShadowToast.showedToast("Files Not Found"));
				publishTranslation(published, "2", 8, "వరి (కొత్త)");
				// the folder also holds a note the device has from before, and the device shows times in Arabic
				Files.write(new File(published.getParentFile(), "ReadMe.txt").toPath(), "Telugu".getBytes("UTF-8"));
				// A ReadMe.txt with the same content exists on both sides, and Arabic is the
				// default locale for the second attempt.
				Files.write(new File(ClsDeclaration.TransDirectory, "ReadMe.txt").toPath(), "Telugu".getBytes("UTF-8"));
				Locale.setDefault(new Locale("ar", "EG"));
				HomeScreen.tap(home, 13);
				Device.until(() -> ShadowToast.showedToast("Downloaded Ver 2 successfully"));
			} finally {
				// Restores the locale and version and removes both published files, whatever the
				// result.
				Locale.setDefault(locale);
				office.createStatement().executeUpdate("update SwUpdate set TranslationVersion='1'");
				published.delete();
				new File(published.getParentFile(), "ReadMe.txt").delete();
			}
			assertEquals("Translation Version: 2", ((TextView) home.findViewById(R.id.tvTranslVersion)).getText().toString());
		}
		// publishTranslation maps its k=3 column to arrQre column 34+3=37, so row 8, column 37
		// holds the new Telugu text.
		assertEquals("వరి (కొత్త)", ClsDeclaration.arrQre[8][37]);
		assertTrue(new File(ClsDeclaration.QreTransFilePath).exists());
	}

	@Test
	public void updateTranslationsWantsTheSameAppVersionAndANewerTranslation() throws Exception {
		HomeScreen.register("Hyderabad", "01", "101");
		LocalServers.start();
		SplashNew2020 home = HomeScreen.start();
		HomeScreen.tap(home, 13);
		// With equal versions on server and device, nothing newer is offered.
		assertEquals("Latest Translation not available", ShadowToast.getTextOfLatestToast());
		try (Connection office = Device.office()) {
			// A server app version of 9.9 against the device's 1.0 makes the app ask for a newer
			// APK instead of a translation.
			office.createStatement().executeUpdate("update SwUpdate set swversion='9.9', TranslationVersion='2'");
			try {
				HomeScreen.tap(home, 13);
			} finally {
				office.createStatement().executeUpdate("update SwUpdate set swversion='1.0', TranslationVersion='1'");
			}
		}
		assertEquals("Please download latest APK Version", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quotaViewDownloadsTheQuotaAndOpensTheSurvey() throws Exception {
		Device.registered("5e1ec7ab1e0d9205");
		SplashNew2020 home = Device.launch();
		home.findViewById(R.id.btnStartSurvey).performClick();
		// Starting the survey before any quota download is refused with this alert.
		assertEquals("Please Download Quota Details File", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		int male;
		try (Connection office = Device.office()) {
			// the respondents uploaded so far (by every device)
			office.createStatement().execute("create table if not exists RED_TBL4 (Srno int primary key identity, Auto_resp_id int, Gender nvarchar(1500))");
			office.createStatement().executeUpdate("insert into RED_TBL4 (Gender) values ('Male')");
			male = Integer.parseInt(SynchActivityTest.one(office, "select count(*) from RED_TBL4 where Gender='Male'"));

			QuotaView q = Robolectric.buildActivity(QuotaView.class, HomeScreen.tap(home, 4)).setup().get();
			Device.until(() -> SynchActivityTest.text(q, R.id.tvQuotaStatus).equals("Quota Status"));
			ListView rows = q.findViewById(R.id.lstQuota);
			// The quota list must show two rows.
			assertEquals(2, rows.getAdapter().getCount());
			// Pending is 50 minus achieved; with male = 3 the row reads "Achieved: 3   Pending:
			// 47".
			assertTrue((String) rows.getAdapter().getItem(0), ((String) rows.getAdapter().getItem(0)).startsWith("Male\nSample Size: 50   Achieved: " + male + "   Pending: " + (50 - male)));
			// The same counts must be written back to the office's RED_Quota_SampleSize row.
			assertEquals(male + "|" + (50 - male), SynchActivityTest.one(office, "select AchievedCount, PendingCount from RED_Quota_SampleSize where UserText='Male'"));
		}
		String width = new String(Files.readAllBytes(new File(ClsDeclaration.quotaCodeWidthPath).toPath()), "UTF-8");
		// The width file records a code width of 1 for the Gender tag.
		assertTrue(width, width.contains("<QuotaCodeWidth><TagName>Gender</TagName><CodeWidth>1</CodeWidth>"));

		home.findViewById(R.id.btnStartSurvey).performClick();
		// Once the quota is downloaded, Start Survey asks for confirmation instead of refusing.
		assertEquals("Press OK to initiate the survey. Please wait as it may take some time to start the survey",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void quotaDownloadIntoABrokenQuotaFileIsNoDownload() throws Exception {
		Device.registered("5e1ec7ab1e0d9207");
		SplashNew2020 home = Device.launch();
		// An empty quota file already exists before the download.
		new File(ClsDeclaration.quotaPath).createNewFile();	// left empty by an interrupted write
		Robolectric.buildActivity(QuotaView.class, HomeScreen.tap(home, 4)).setup();
		// The download must report Files Not Found, and the survey must still ask for the quota
		// file.
		Device.until(() -> ShadowToast.showedToast("Files Not Found"));
		home.findViewById(R.id.btnStartSurvey).performClick();
		assertEquals("Please Download Quota Details File", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void uploadStatusReportShowsWhatReachedTheOfficeAndIsMailed() throws Exception {
		// Every media source reports a 100 ms duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Device.home("5e1ec7ab1e0d9206");
		String sita = SynchActivityTest.interview("Sita");
		SynchActivityTest.synch(SynchActivityTest.openSync());
		Device.quotaDownloaded();	// the synch wants the quota details again
		String bala = SynchActivityTest.interview("Bala");
		// Sita was interviewed in December, Bala in January
		File day = new File(((CAPIStructure) Device.app()).getXMLFileName());
		Document rows = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(day);
		rows.getElementsByTagName("Start_Time").item(0).setTextContent("15-Dec-2025 10:00:00 AM");
		rows.getElementsByTagName("Start_Time").item(1).setTextContent("02-Jan-2026 09:00:00 AM");
		fn.writeDataToXML(rows, day.getPath());
		// Sita's recording reached the office; a second centre has a folder but no interviews yet
		File rec = new File(ClsDeclaration.recordingPath + "Hyderabad/" + sita + "/RED_rec.mp3");
		rec.getParentFile().mkdirs();
		rec.createNewFile();
		new File(ClsDeclaration.projectDirectory + "/Data/Vijayawada").mkdirs();
		try (Connection office = Device.office()) {
			office.createStatement().executeUpdate("insert into RED_RecordingDetails (RespId, FileName, UploadDate) values ('" + sita + "', 'RED_rec.mp3', '02-Jan-2026 10:00:00 AM')");
		}

		OfflineRespDtlsActivity o = Robolectric.buildActivity(OfflineRespDtlsActivity.class, HomeScreen.tap(Device.launch(), 3)).setup().get();
		o.findViewById(R.id.view).performClick();
		// Viewing with no centre selected is refused with this alert.
		assertEquals("Please Select Proper Center.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Spinner centre = o.findViewById(R.id.spiCenter);
		// Selects the centre by its label, not by a fixed position.
		for (int i = 0; i < centre.getCount(); i++)
			if (centre.getItemAtPosition(i).equals("Hyderabad"))
				centre.setSelection(i);
		o.findViewById(R.id.view).performClick();
		Device.until(() -> o.findViewById(R.id.cntLay).getVisibility() == View.VISIBLE);
		// Counts read: successful synced 0, successful not synced 0, unsuccessful synced 1,
		// unsuccessful not synced 1, unsuccessful total 2.
		assertEquals("0|0|1|1|2", SynchActivityTest.text(o, R.id.SuccSync) + "|" + SynchActivityTest.text(o, R.id.SucNotSync) + "|"
				+ SynchActivityTest.text(o, R.id.UnSuccSync) + "|" + SynchActivityTest.text(o, R.id.UnSucNotSync) + "|" + SynchActivityTest.text(o, R.id.UnSucctotal));

		String today = fn.mFormatDate(new Date(), "dd-MMM-yyyy");
		// Per row, table keeps the id and name, then the last columns: the upload date and today's
		// date for the synced interview, and "No Recording" and "Not Sync" for the other.
		assertEquals(sita + "|Sita|02-Jan-2026 10:00:00 AM|" + today + "|" + bala + "|Bala|No Recording|Not Sync", table(o));
		((Spinner) o.findViewById(R.id.spnSort)).setSelection(1);	// by name
		// Sorting by name puts the second respondent first; sorting by interview date restores the
		// earlier interview first.
		assertEquals(bala + "|Bala|No Recording|Not Sync|" + sita + "|Sita|02-Jan-2026 10:00:00 AM|" + today, table(o));
		((Spinner) o.findViewById(R.id.spnSort)).setSelection(2);	// by interview date
		assertEquals(sita + "|Sita|02-Jan-2026 10:00:00 AM|" + today + "|" + bala + "|Bala|No Recording|Not Sync", table(o));
		((Spinner) o.findViewById(R.id.spnfilter)).setSelection(4);	// unsuccessful, not synchronized
		// Filter position 4 leaves only the unsynced unsuccessful interview.
		assertEquals(bala + "|Bala|No Recording|Not Sync", table(o));
		((Spinner) o.findViewById(R.id.spnfilter)).setSelection(0);	// all again for the mail
		// Redraws the full report before mailing.
		table(o);

		o.findViewById(R.id.btnMail).performClick();
		Dialog mail = ShadowDialog.getLatestDialog();
		((MultiAutoCompleteTextView) mail.findViewById(R.id.editToId)).setText("lead@red.localhost");
		((EditText) mail.findViewById(R.id.editSubject)).setText("Hyderabad upload status");
		// Clearing toasts means the first toast after the send is the send's result.
		ShadowToast.reset();
		mail.findViewById(R.id.btnUploadMailSend).performClick();
		Device.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Mail sent successfully", ShadowToast.getTextOfLatestToast());
		MimeMessage m = mail("Hyderabad upload status");
		// The TO list holds a preset address followed by the one typed into the dialog.
		assertEquals("support@mail.example, lead@red.localhost", InternetAddress.toString(m.getRecipients(Message.RecipientType.TO)));
		assertTrue(((String) m.getContent()).contains(bala));
		// Splitting on the id wrapped in > and < gives two parts only when exactly one cell holds
		// that id as its whole text.
		assertEquals(2, ((String) m.getContent()).split(">" + sita + "<").length);	// Sita's id in one cell
		// The typed recipient is saved to MailBook.txt.
		assertEquals("lead@red.localhost", new String(Files.readAllBytes(new File(ClsDeclaration.projectDirectory + "/MailBook.txt").toPath())));
	}

	@Test
	public void emailLogListsTheDevicesMails() throws Exception {
		HomeScreen.register("Hyderabad", "01", "905");
		LocalServers.start();
		try (Connection office = Device.office()) {
			// The identity SrNo column gives the two inserted rows increasing numbers.
			office.createStatement().execute("create table if not exists RED_EmailLog ([SrNo] int primary key identity (1,1), EmailNo nvarchar(50), Device_Id nvarchar(50),"
					+ " CenterName nvarchar(200), QName nvarchar(200), Feedback nvarchar(1500), SendDate nvarchar(50))");
			office.createStatement().executeUpdate("insert into RED_EmailLog (EmailNo, Device_Id, CenterName, QName, Feedback, SendDate) values"
					+ " ('905-0001', '905', 'Hyderabad', 'Q3', 'Crop list is empty', '02/01/2026 10:00:00'),"
					+ " ('905-0002', '905', 'Hyderabad', 'Q9', 'Picture is blank', '03/01/2026 11:00:00')");
		}
		EmailLog log = Robolectric.buildActivity(EmailLog.class, HomeScreen.tap(HomeScreen.start(), 6)).setup().get();
		Device.until(() -> SynchActivityTest.text(log, R.id.tvEmailLog).startsWith("Total"));
		assertEquals("Total Emails: 2", SynchActivityTest.text(log, R.id.tvEmailLog));
		// The newer email is the list's first item, shown as number, three spaces, date, then a
		// new line and "question : feedback".
		assertEquals("905-0002   03/01/2026 11:00:00\nQ9 : Picture is blank", ((ListView) log.findViewById(R.id.lstEmailLog)).getAdapter().getItem(0));
	}

	@Test
	public void emailLogWithTheServerDownSaysConnectionFailed() throws Exception {
		HomeScreen.register("Hyderabad", "01", "905");
		LocalServers.start();
		SplashNew2020 home = HomeScreen.start();
		// Port 1 is unreachable, so drawer item 6 yields no intent and an alert appears; the host
		// is restored in finally.
		RegistrationTest.projectServer("127.0.0.1:1");
		try {
			assertNull(HomeScreen.tap(home, 6));
		} finally {
			RegistrationTest.projectServer("127.0.0.1");
		}
		assertEquals("Connection Failed.Please try again later", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void hostConfigurationSavesAReachableHostForTheNextConnection() throws Exception {
		HomeScreen.register("Hyderabad", "01", "101");
		LocalServers.start();
		hostMoved();
		SplashNew2020 home = HomeScreen.start();
		// With only the unreachable host configured, the email log cannot open.
		assertNull(HomeScreen.tap(home, 6));

		ServerConfigureActivity c = Robolectric.buildActivity(ServerConfigureActivity.class, HomeScreen.tap(home, 10)).setup().get();
		((EditText) c.findViewById(R.id.etServerName)).setText("127.0.0.1:2");
		c.findViewById(R.id.btnServerSave).performClick();
		// An unreachable host is refused, and the host count stays at 1.
		Device.until(() -> ShadowToast.showedToast("Host not reachable. Please check the Host"));
		assertEquals("1", fn.ReadFromIni("NoBaseServer", ClsDeclaration.SQLSettingPath));
		((EditText) c.findViewById(R.id.etServerName)).setText("127.0.0.1");
		c.findViewById(R.id.btnServerSave).performClick();
		Device.until(() -> ShadowToast.showedToast("Host saved successfully"));
		assertTrue(c.isFinishing());

		Properties inet = fn.ReadIniProps(ClsDeclaration.SQLSettingPath);
		// A reachable host is saved as server 2 and becomes the last accessed server, stored
		// encrypted as the test builds it.
		assertEquals("2", inet.get("NoBaseServer"));
		assertEquals("2", inet.get("LastAccessedServer"));
		assertEquals(fn.encryptServerSetting("127.0.0.1", true), inet.get("servername_2"));
		// With the new host saved, drawer item 6 resolves to EmailLog.
		assertEquals(EmailLog.class.getName(), HomeScreen.tap(home, 6).getComponent().getClassName());
	}

	@Test
	public void failedRegistrationLeadsToHostConfigurationAndBackToRegistration() throws Exception {
		Device.prepare();
		// Written before launch, so registration meets only the unreachable host.
		hostMoved();
		SplashNew2020 first = Device.launch();
		AlertDialog host = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Kindly Configure New Host", shadowOf(host).getMessage().toString());
		host.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerConfigureActivity c = Device.next(first, ServerConfigureActivity.class);
		((EditText) c.findViewById(R.id.etServerName)).setText("127.0.0.1");
		c.findViewById(R.id.btnServerSave).performClick();
		Device.until(() -> c.isFinishing());
		// Saving a reachable host returns to the splash screen, where registration resumes.
		Device.next(c, SplashNew2020.class);
		// the registration goes on with the new host: the app-lock password is asked
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etpassword) != null);
	}

	@Test
	public void changeCentreKeepsTheIdAndMailsTheOffice() throws Exception {
		HomeScreen.register("Hyderabad", "01", "907");
		LocalServers.start();
		FrmSetting f = Robolectric.buildActivity(FrmSetting.class, HomeScreen.tap(HomeScreen.start(), 8)).setup().get();
		// OK with no centre chosen only shows a toast.
		f.findViewById(R.id.btnRCentreOk).performClick();
		assertEquals("Please select proper center", ShadowToast.getTextOfLatestToast());
		((Spinner) f.findViewById(R.id.spinCentreR)).setSelection(2);
		f.findViewById(R.id.btnRCentreOk).performClick();

		assertEquals("Device registered successfully\nYour Id is: 907", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Properties set = fn.ReadIniProps(ClsDeclaration.settingIni);
		// The centre and its code change, while the device id stays 907 and is stored under both
		// centre names.
		assertEquals("Vijayawada|02|907|907|907", set.get("Centre") + "|" + set.get("CentreCode") + "|" + set.get("Deviceid") + "|" + set.get("Vijayawada") + "|" + set.get("Hyderabad"));
		assertEquals("Vijayawada(907)", SplashNew2020.txtCentDev.getText().toString());
		MimeMessage m = mail("RED: Device Registered. 907 Center-Vijayawada");
		assertEquals("support@red.localhost, alerts@red.localhost", InternetAddress.toString(m.getRecipients(Message.RecipientType.TO)));
	}

	/** The device's host setting names only a server that is gone (the office moved its host). */
	static void hostMoved() {
		ClsFunction fn = new ClsFunction();
		ClsDeclaration d = new ClsDeclaration();
		Properties inet = new Properties();
		// Writes a single host on port 1, marked both as the only server and the last used one;
		// the database name and credentials from a ClsDeclaration instance are encrypted the same
		// way.
		inet.put("servername_1", fn.encryptServerSetting("127.0.0.1:1", true));
		inet.put("databasename", fn.encryptServerSetting(d.databaseName, true));
		inet.put("UserName", fn.encryptServerSetting(d.userName, true));
		inet.put("Password", fn.encryptServerSetting(d.password, true));
		inet.put("LastAccessedServer", "1");
		inet.put("NoBaseServer", "1");
		new File(ClsDeclaration.projectDirectory).mkdirs();
		fn.writeToIniFile(inet, ClsDeclaration.projectDirectory + "/RED.inet.ini");
	}

	/** <P>_QTransDetails.xml as the office publishes it: a Priority per questionnaire row with its Qname, QCode and a
	 *  child per language column (row 4 the app version, row 5 the translation version); one Telugu text changed. */
	static void publishTranslation(File to, String version, int row, String telugu) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = (Element) doc.appendChild(doc.createElement("NewDataSet"));
		List<String> cols = ClsDeclaration.TransQreHeader;
		for (int l = 0; l < ClsDeclaration.arrQre.length; l++) {
			Element p = (Element) root.appendChild(doc.createElement("Priority"));
			for (int k = 0; k < cols.size(); k++) {
				// Column k takes arrQre column 1 for k=0, column 3 for k=1, and column 34+k after
				// that; so k=2 reads column 36 and k=3 reads column 37.
				String v = ClsDeclaration.arrQre[l][k == 0 ? 1 : k == 1 ? 3 : 34 + k];
				// Row 5's k=2 value becomes the version and row `row`'s k=3 value becomes the new
				// text; null values are written as empty.
				p.appendChild(doc.createElement(cols.get(k))).setTextContent(l == 5 && k == 2 ? version : l == row && k == 3 ? telugu : v == null ? "" : v);
			}
		}
		to.getParentFile().mkdirs();
		new ClsFunction().writeDataToXML(doc, to.getPath());
	}

	/**
	 * Returns the first received message whose subject matches exactly, and fails the test when
	 * none does.
	 */
	static MimeMessage mail(String subject) throws Exception {
		for (MimeMessage m : LocalServers.mail.getReceivedMessages())
			if (subject.equals(m.getSubject()))
				return m;
		throw new AssertionError("no mail " + subject);
	}

	/** The report's table: the cells of its rows (after the header row), joined with |. */
	static String table(OfflineRespDtlsActivity o) {
		// Clicks to build the report, then idles one second so its rows are added.
		o.findViewById(R.id.btnViewData).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		GridLayout grid = null;
		android.view.ViewGroup report = o.findViewById(R.id.OfflineParent);
		// Uses the last GridLayout among the report's children; with none, grid stays null and the
		// reads below throw.
		for (int i = 0; i < report.getChildCount(); i++)
			if (report.getChildAt(i) instanceof GridLayout)
				grid = (GridLayout) report.getChildAt(i);
		List<String> cells = new ArrayList<>();
		// Starting at the column count skips the header row. Columns 2 and 3 are dropped; with 6
		// columns, index 8 is column 2 and is skipped.
		for (int i = grid.getColumnCount(); i < grid.getChildCount(); i++) {
			String t = ((TextView) grid.getChildAt(i)).getText().toString();
			if (i % grid.getColumnCount() < 2 || i % grid.getColumnCount() >= 4)
				cells.add(t);
		}
		return String.join("|", cells);
	}

	/**
	 * True when the query returns a row; any exception, such as a missing table, counts as false,
	 * so the check can be repeated while waiting.
	 */
	static boolean exists(Connection office, String sql) {
		try {
			return office.createStatement().executeQuery(sql).next();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Joins the text of every direct child node, including any whitespace text nodes, with "|".
	 */
	static String texts(Element e) {
		String s = "";
		for (int i = 0; i < e.getChildNodes().getLength(); i++)
			s += (i > 0 ? "|" : "") + e.getChildNodes().item(i).getTextContent();
		return s;
	}
}
