/*
 * Checks what the home screen's Start Survey button does in each device state. On a ready device
 * it first asks for confirmation, and its OK opens Login2020 and finishes the home screen.
 * Otherwise a message dialog stops the survey: location off, an empty interviewer profile, no
 * quota download, or device id zero. Each test builds its device through the Device helpers in a
 * fixed order (prepare, launch, register, then quota or profile as needed) and takes a fresh
 * launch as the home screen it checks. The @After puts back the static offline-registration flag
 * and project server address that one test changes.
 */
package org.pridefen.red;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartSurveyTest {

	@Test
	public void startSurveyOpensLogin() throws Exception {
		SplashNew2020 home = Device.home();
		home.findViewById(R.id.btnStartSurvey).performClick();
		// The click shows only a confirmation; nothing else happens until its OK, so the latest
		// alert dialog here is that confirmation.
		AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Press OK to initiate the survey. Please wait as it may take some time to start the survey", shadowOf(ok).getMessage().toString());
		ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.next(home, Login2020.class);
		assertTrue(home.isFinishing());
		// Starting the survey leaves the Recording key of the settings ini at "0" and the
		// full-recording flag off.
		assertEquals("0", new ClsFunction().ReadFromIni("Recording", ClsDeclaration.settingIni));
		assertFalse(ClsDeclaration.mBlnFulRec);
	}

	@Test
	public void locationOffStopsTheSurvey() throws Exception {
		SplashNew2020 home = Device.home();
		// With the GPS provider off, the same OK leads nowhere. The message asks for location, and
		// no activity is queued to start.
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		home.findViewById(R.id.btnStartSurvey).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertEquals("Please Enable GPS Location", message());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void emptyProfileSendsToInterviewerProfile() throws Exception {
		Device.prepare();
		Device.launch();
		Device.register("0000", "SRN-4", 0);
		// The quota is downloaded but Device.profile is never called, so the empty profile is the
		// check that stops this start.
		Device.quotaDownloaded();
		SplashNew2020 home = Device.launch();
		home.findViewById(R.id.btnStartSurvey).performClick();
		assertEquals("Please Fill Interviewer profile to proceed", message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.next(home, InterviewerProfile.class);
	}

	@Test
	public void firstStartOfTheDayWantsTheQuotaDetails() throws Exception {
		Device.prepare();
		SplashNew2020 first = Device.launch();
		Device.register("0000", "SRN-5", 0);
		// After registration the first launch leads to InterviewerProfile. Filling it there means
		// the missing quota download is the next block.
		Device.profile(Device.next(first, InterviewerProfile.class), "Ravi Teja", "10001", "Sita Devi", "20001");
		SplashNew2020 home = Device.launch();
		home.findViewById(R.id.btnStartSurvey).performClick();
		assertEquals("Please Download Quota Details File", message());
		// started again the same day, still without a download
		Device.launch().findViewById(R.id.btnStartSurvey).performClick();
		assertEquals("Please Download Quota Details File", message());
	}

	@Test
	public void deviceIdZeroMustRegisterAgain() throws Exception {
		Device.prepare();
		ClsDeclaration.offlineRegistration = "1";
		RegistrationTest.projectServer("127.0.0.1:1");
		SplashNew2020 home = Device.launch();
		// The offline dialog takes a centre (its second entry) and a device id typed by hand;
		// typing "0" registers the device with id zero.
		Dialog offline = ShadowDialog.getLatestDialog();
		((Spinner) offline.findViewById(R.id.spinOffCentre)).setSelection(1);
		((EditText) offline.findViewById(R.id.editOfflineDevId)).setText("0");
		offline.findViewById(R.id.btnOfflineOK).performClick();
		home.findViewById(R.id.btnStartSurvey).performClick();
		// With id zero, Start Survey asks for registration again, and its OK finishes the home
		// screen.
		assertEquals("Please Register Device Again", message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertTrue(home.isFinishing());
	}

	@After
	public void restore() throws Exception {
		// These are statics, so without this reset the next test would start offline and with the
		// changed server address.
		ClsDeclaration.offlineRegistration = "0";
		RegistrationTest.projectServer("127.0.0.1");
	}

	/**
	 * Message of the most recent alert dialog, the one each check reads right after a click.
	 */
	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
