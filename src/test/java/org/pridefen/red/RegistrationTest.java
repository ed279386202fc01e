/*
 * Robolectric tests of device registration. The online test unlocks with the password, picks a
 * centre and serial number, and then checks what the app wrote: the RED_RegLap, RED_Setting and
 * RED_Users rows on the office database, the ini files and the home screen. The offline test turns
 * offline registration on and points the project server at a host that is down. It then checks
 * that the dialog demands a centre and a device id before it writes the same ini values. The
 * offline flag and the project host are shared state, so restore sets both back after every test,
 * and newDevice prepares a fresh device before each one.
 */
package org.pridefen.red;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import tdsstub.TdsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	/**
	 * Reads the settings and profile ini files the app wrote.
	 */
	final ClsFunction fn = new ClsFunction();

	@Before
	public void newDevice() throws Exception {
		Device.prepare();
	}

	@Test
	public void onlineRegistrationTakesTheDeviceIdFromRegLap() throws Exception {
		// a device the office has not seen yet, its model named with an apostrophe
		String aid = "0a1b2c3d4e5f0007";
		// A fixed Android id lets the query below find this device's RegLap row by Device_No.
		Settings.Secure.putString(Device.app().getContentResolver(), Settings.Secure.ANDROID_ID, aid);
		// The apostrophe in the model name must survive into both RegLap and RED_Setting.
		ShadowBuild.setModel("O'Neil FieldTab 8");
		SplashNew2020 home = Device.launch();
		AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) lock.findViewById(R.id.etpassword)).setText("1234");
		lock.findViewById(R.id.btnLogin).performClick();
		assertEquals("Invalid Password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// the user the app creates on an empty server
		((EditText) lock.findViewById(R.id.etpassword)).setText("0000");
		lock.findViewById(R.id.btnLogin).performClick();
		Device.idle();
		// With the valid password the lock dialog closes and centre selection follows.
		assertFalse(lock.isShowing());

		AlertDialog centre = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select Center", shadowOf(centre).getMessage().toString());
		((EditText) centre.findViewById(R.id.dialogEditText)).setText("SRN-7");
		((Spinner) centre.findViewById(R.id.spcenter)).setSelection(1);
		centre.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();

		int id;
		try (Connection office = Device.office()) {
			// The check covers each value registration wrote: the new row's id, the serial number
			// typed in, the chosen centre and the model.
			ResultSet rs = office.createStatement().executeQuery("select Device_Id, DeviceSrno, Center, Model from RED_RegLap where Device_No='" + aid + "'");
			assertTrue(rs.next());
			id = rs.getInt(1);
			assertEquals("SRN-7", rs.getString(2));
			assertEquals("Vijayawada", rs.getString(3));
			assertEquals("O'Neil FieldTab 8", rs.getString(4));
			rs = office.createStatement().executeQuery("select Model from RED_Setting where Device_Id=" + id);
			assertTrue(rs.next());
			assertEquals("O'Neil FieldTab 8", rs.getString(1));
			rs = office.createStatement().executeQuery("select RegisterCount from RED_Users where Username='Test' and Password='0000' and Active=true");
			assertTrue(rs.next());
			// Logging in with this user raised its RegisterCount above zero.
			assertTrue(rs.getInt(1) > 0);
		}
		// The device id is the RegLap id padded to three digits, so 7 becomes "007".
		String dev = String.format("%03d", id);
		Properties set = fn.ReadIniProps(ClsDeclaration.settingIni);
		assertEquals(dev, set.get("Deviceid"));
		assertEquals("Vijayawada", set.get("Centre"));
		assertEquals("02", set.get("CentreCode"));
		// The settings file also stores the device id under the centre's name.
		assertEquals(dev, set.get("Vijayawada"));
		assertEquals("SRN-7", fn.ReadFromIni("SrNo", new ClsDeclaration().profileIni));
		assertEquals("Vijayawada(" + dev + ")", ((TextView) home.findViewById(R.id.tvCentDevice)).getText().toString());

		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Device registered successfully\nYour Id is: " + dev, shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the success message moves on to the interviewer profile.
		Device.next(home, InterviewerProfile.class);
	}

	@Test
	public void offlineRegistrationAsksCentreAndDeviceId() throws Exception {
		ClsDeclaration.offlineRegistration = "1";
		// Offline registration is used while the project server cannot be reached.
		projectServer("127.0.0.1:1");
		SplashNew2020 home = Device.launch();
		Dialog offline = ShadowDialog.getLatestDialog();
		offline.findViewById(R.id.btnOfflineOK).performClick();
		// OK with no centre picked shows a toast, and the dialog stays open.
		assertEquals("Select Centre", ShadowToast.getTextOfLatestToast());
		((Spinner) offline.findViewById(R.id.spinOffCentre)).setSelection(3);
		offline.findViewById(R.id.btnOfflineOK).performClick();
		assertEquals("Enter Unique Device Id", ShadowToast.getTextOfLatestToast());
		((EditText) offline.findViewById(R.id.editOfflineDevId)).setText("7");
		// Centre position 3 and the typed id "7" give Visakhapatnam, code 03, and device id "007".
		offline.findViewById(R.id.btnOfflineOK).performClick();

		assertFalse(offline.isShowing());
		Properties set = fn.ReadIniProps(ClsDeclaration.settingIni);
		assertEquals("007", set.get("Deviceid"));
		assertEquals("Visakhapatnam", set.get("Centre"));
		assertEquals("03", set.get("CentreCode"));
		assertEquals("007", set.get("Visakhapatnam"));
		assertEquals("Visakhapatnam(007)", ((TextView) home.findViewById(R.id.tvCentDevice)).getText().toString());
	}

	@After
	public void restore() throws Exception {
		ClsDeclaration.offlineRegistration = "0";
		projectServer("127.0.0.1");
	}

	/** Where the office's host configuration (the bootstrap database's DBSetting row) puts the project database;
	 *  "127.0.0.1:1" is a project server that is down. */
	static void projectServer(String host) throws Exception {
		ClsDeclaration d = new ClsDeclaration();
		// Opens the bootstrap database with the credentials from ClsDeclaration and updates the
		// host of its RED row.
		try (Connection c = TdsServer.h2(d.databaseName, "", d.userName, d.password)) {
			c.createStatement().executeUpdate("update DBSetting set SName='" + host + "' where PName='RED'");
		}
	}
}
