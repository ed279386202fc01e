/*
 * Each test stages a successful interview's media on the device and, where needed, its row in the
 * office's Master table. The test then picks the popup choice through sync and walks the chain of
 * status dialogs with ok. Each OK shows the next upload's status: screenshots follow recordings,
 * and photos follow screenshots. Uploads are checked byte for byte under the local FTP root and
 * against the rows written on the office's server. AsyncTasks run on the calling thread, so each
 * status is ready once the click's queued work has run.
 */
package org.pridefen.red;

import android.app.Dialog;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import tdsstub.TdsServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J15-J17: the sync popup's Recordings and Images choices upload the media of this device's interviews by FTP
 *  and record them on the office's server; the photo upload follows the screenshots'. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	// <P>_Master as the data sync (SynchActivity.CreateTable) makes it
	static final String MASTER = "create table if not exists RED_Master (Auto_Resp_id int identity primary key, Xml_file_ID int,"
			+ " Respondent_Id nvarchar(100), UniqueRespId nvarchar(100), Respondent_name nvarchar(100), center nvarchar(100),"
			+ " TL_Id nvarchar(50), TL_Name nvarchar(50), Intrviewer_Id nvarchar(50), Intrviewer_Name nvarchar(50), laptopname nvarchar(3000),"
			+ " uploadDate datetime, Successful bit, ModifiedTime nvarchar(3000), Download bit, Full_Upload nvarchar(20), StarTime nvarchar(3000),"
			+ " EndTime nvarchar(3000), ModStartTime nvarchar(3000), ModEndTime nvarchar(3000), InterviewDate datetime, Upload_Date1 nvarchar(30),"
			+ " Upload_DevID nvarchar(30), Data_Device_ID nvarchar(10))";
	/**
	 * The home screen from registration; sync taps its drawer for each upload.
	 */
	SplashNew2020 home;
	String dev;

	@Before
	public void registeredDevice() throws Exception {
		// AsyncTasks run inline, so an upload ends within the click, before status reads the
		// dialog.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		home = Device.home("5e1ec7ab1e0d1510");
		dev = ClsDeclaration.gdeviceId;
	}

	@Test
	public void recordingsGoUpOnceTheDataIsOnTheServerThenTheScreenshots() throws Exception {
		// The id joins "1", the device id and a per-test suffix; it must match the folder names
		// and file names below.
		String rid = "1" + dev + "01001";
		File mp3 = interview(rid, "Asha", ClsDeclaration.recordingPath, "RED_20260101101500_" + rid + "_HYD_Q1_1.mp3");
		// Without a Master row for the interview, the upload is refused.
		assertEquals("Please upload the data first.", sync(R.id.rdRecording));

		synced(rid, "Asha");
		assertEquals("Uploaded Recording Files: 1", sync(R.id.rdRecording));
		String path = "MediaFiles/RED/AudioFiles/Hyderabad/" + rid + "/" + mp3.getName();
		assertArrayEquals(Files.readAllBytes(mp3.toPath()), Files.readAllBytes(new File(LocalServers.ftpRoot, path).toPath()));
		// The tag is the file name's segment after the centre code: "..._HYD_Q1_1.mp3" gives Q1.
		assertEquals("Q1", office("select Tag from RED_ImageAndAudioData where AudioPath='" + path + "'"));
		// A second run finds the recording recorded already; its OK then moves on to the
		// screenshots, of which there are none.
		assertEquals("Recording Files are Already Uploaded.", sync(R.id.rdRecording));
		assertEquals("No ScreenShot Image File found for uploading.", ok());
	}

	@Test
	public void screenshotsAndTheProfilePhotoGoUpAsJpg() throws Exception {
		String rid = "1" + dev + "01002";
		// The .abc file goes up under a .jpg name with its bytes unchanged.
		File shot = interview(rid, "Bala", ClsDeclaration.ScreenShotDirectory, "RED_20260101101500_" + rid + "_HYD_Q2_1.abc");
		File profile = new File(ClsDeclaration.projectDirectory, dev + "_Profile.jpg");
		Files.write(profile.toPath(), "face".getBytes());
		assertEquals("Please upload the data first.", sync(R.id.rdImages));

		synced(rid, "Bala");
		assertEquals("Uploaded ScreenShot Image Files: 1", sync(R.id.rdImages));
		String path = "MediaFiles/RED/ScreenCaptFiles/Hyderabad/" + rid + "/" + shot.getName().replace(".abc", ".jpg");
		assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(new File(LocalServers.ftpRoot, path).toPath()));
		// The profile photo, named <device id>_Profile.jpg, goes to the InterviewerProfile folder.
		assertArrayEquals("face".getBytes(), Files.readAllBytes(new File(LocalServers.ftpRoot, "MediaFiles/RED/InterviewerProfile/" + profile.getName()).toPath()));
		assertEquals("Q2", office("select Tag from RED_ImageAndAudioData where ImagePath='" + path + "'"));
		assertEquals("ScreenShot Image Files are Already Uploaded.", sync(R.id.rdImages));
	}

	@Test
	public void capturedPhotosGoUpAfterTheScreenshots() throws Exception {
		String rid = "1" + dev + "01003";
		File photo = new File(ClsDeclaration.projectDirectory + "ImageCapture/Hyderabad/RED_010126101500_" + rid + "_Q5.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), "photo".getBytes());
		// where the data sync put the photo question's capture details
		try (Connection c = Device.office()) {
			// Builds TBL4 with the Q5 columns the data sync would add. Q5 holds the file name and
			// Q5_Addrs the address; the doubled quote escapes the apostrophe in SQL.
			c.createStatement().execute("create table if not exists RED_TBL4 (Srno int identity primary key, Auto_resp_id int, Respondent_Id nvarchar(1500))");
			for (String col : new String[] {"", "_Capture", "_DateTime", "_Lat", "_Lng", "_Addrs", "_Size"})
				c.createStatement().execute("alter table RED_TBL4 add column if not exists Q5" + col + " nvarchar(1500)");
			c.createStatement().execute("insert into RED_TBL4 (Respondent_Id, Q5, Q5_Addrs) values ('" + rid + "', '" + photo.getName() + "', 'St. John''s Road, Hyderabad')");
		}
		// With no screenshots, the OK passes on to the photo upload.
		assertEquals("No ScreenShot Image File found for uploading.", sync(R.id.rdImages));
		assertEquals("Uploaded Photo Image Files: 1", ok());
		assertArrayEquals("photo".getBytes(), Files.readAllBytes(new File(LocalServers.ftpRoot, "MediaFiles/RED/PhotoCaptFiles/Hyderabad/" + photo.getName()).toPath()));
		// || is SQL string concatenation, joining id, tag and address with spaces.
		assertEquals(rid + " Q5 St. John's Road, Hyderabad", office("select RespId || ' ' || Tag || ' ' || ImageAdd from RED_PhotoCaptDetails where FileName='" + photo.getName() + "'"));

		// On the second run there are again no screenshots, so the OK that follows reports the
		// photos as already uploaded.
		sync(R.id.rdImages);
		assertEquals("Photo Image Files are Already Uploaded.", ok());
	}

	@Test
	public void rejectedFtpLoginIsShownAsAFailedUpload() throws Exception {
		String rid = "1" + dev + "01004";
		interview(rid, "Chitra", ClsDeclaration.ScreenShotDirectory, "RED_20260101101500_" + rid + "_HYD_Q2_1.abc");
		synced(rid, "Chitra");
		// the office's setting gives a media password its FTP server does not take
		ClsDeclaration d = new ClsDeclaration();
		try (Connection base = TdsServer.h2(d.databaseName, "", d.userName, d.password)) {
			// The old password is kept and put back in finally, so later tests get a working FTP
			// login.
			String pwd = office(base, "select FTPVOPwd from DBSetting where PName='RED'");
			base.createStatement().executeUpdate("update DBSetting set FTPVOPwd='Media@5678' where PName='RED'");
			try {
				assertEquals("ScreenShot Image Files could not be uploaded. Please try again later.", sync(R.id.rdImages));
				// Both the screenshot and photo uploads report the same failure text.
				assertEquals("Photo Image Files could not be uploaded. Please try again later.", ok());
			} finally {
				base.createStatement().executeUpdate("update DBSetting set FTPVOPwd='" + pwd + "' where PName='RED'");
			}
		}
	}

	/** A successful interview's media file as the app names it, under dir/centre/respondent, with the tag file of
	 *  its recording folder. */
	File interview(String rid, String name, String dir, String file) throws Exception {
		// The tag folder is always under recordingPath, while the media file goes under dir.
		File rec = new File(ClsDeclaration.recordingPath + "/Hyderabad/" + rid), f = new File(dir + "/Hyderabad/" + rid, file);
		rec.mkdirs();
		f.getParentFile().mkdirs();
		// An empty tag file whose name begins with U + rid, the same UniqueRespId that synced
		// writes.
		new File(rec, "U" + rid + "_" + name + "_Sita Devi_01_1.txt").createNewFile();
		// The file holds its own name's bytes, so the uploaded copy can be compared byte for byte.
		Files.write(f.toPath(), file.getBytes());
		return f;
	}

	/** The data sync has put the interview in <P>_Master. */
	void synced(String rid, String name) throws Exception {
		try (Connection c = Device.office()) {
			// MASTER only creates the table if it is missing, so a second call in the same run
			// does not fail.
			c.createStatement().execute(MASTER);
			c.createStatement().execute("insert into RED_Master (Respondent_Id, UniqueRespId, Respondent_name, center, Successful, Data_Device_ID)"
					+ " values ('" + rid + "', 'U" + rid + "', '" + name + "', 'Hyderabad', 1, '" + dev + "')");
		}
	}

	static String office(String sql) throws Exception {
		try (Connection c = Device.office()) {
			return office(c, sql);
		}
	}

	static String office(Connection c, String sql) throws Exception {
		ResultSet rs = c.createStatement().executeQuery(sql);
		// First column of the first row, or null when the query returns no rows.
		return rs.next() ? rs.getString(1) : null;
	}

	/** Drawer 1 (sync), the choice, OK: the upload's status. */
	String sync(int choice) {
		HomeScreen.tap(home, 1);
		Dialog popup = ShadowDialog.getLatestDialog();
		// The choice is a radio button in the popup, such as rdRecording or rdImages.
		popup.findViewById(choice).performClick();
		popup.findViewById(R.id.btnOK).performClick();
		return status();
	}

	/** OK on the status: the next upload's status. */
	static String ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return status();
	}

	static String status() {
		// Runs the queued work first, so the latest alert dialog is this upload's status.
		Device.idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
