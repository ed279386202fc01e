package org.pridefen.red;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.sql.Connection;
import java.time.Duration;
import java.util.Properties;

import tdsstub.TdsServer;

import static org.robolectric.Shadows.shadowOf;

/** The user's side of the flow tests: a device as it comes (storage, Android id, a location fix), the office's
 *  servers, the app started from the launcher, and its first-start registration answered through its own dialogs. */
final class Device {
	static final String ANDROID_ID = "5e1ec7ab1e0d0042";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A new device with the permissions granted and a GPS fix; the office's servers up. */
	static String prepare() throws Exception {
		String dir = TestProject.reset();
		TestProject.grantPermissions();
		LocalServers.start();
		// Device ids and respondent ids on the server follow this id. home(androidId) writes its
		// own id after prepare.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(17.385);
		fix.setLongitude(78.4867);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		return dir;
	}

	/** The project database behind the office's SQL server. */
	static Connection office() throws Exception {
		ClsDeclaration d = new ClsDeclaration();
		// Opens the project database directly by the project's name, with the bootstrap login.
		return TdsServer.h2(ClsDeclaration.projectName, "", d.userName, d.password);
	}

	/** Taps the launcher icon: the package's MAIN/LAUNCHER activity, as the PackageManager resolves it. */
	static SplashNew2020 launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		// Resolved through the manifest, so this fails if SplashNew2020's launcher entry is
		// missing. resolveActivity then gives null.
		ResolveInfo home = app().getPackageManager().resolveActivity(main, 0);
		main.setClassName(home.activityInfo.packageName, home.activityInfo.name);
		// setup() runs create, start and resume, and idle() then runs what they posted.
		SplashNew2020 a = Robolectric.buildActivity(SplashNew2020.class, main).setup().get();
		idle();
		return a;
	}

	/** First start: the app-lock password, then the serial number and centre; OK on "Device registered successfully". */
	static void register(String password, String serial, int centre) {
		// Each step takes the newest dialog, so the steps must follow the order in which the app
		// opens them.
		AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) lock.findViewById(R.id.etpassword)).setText(password);
		lock.findViewById(R.id.btnLogin).performClick();
		idle();
		AlertDialog centres = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) centres.findViewById(R.id.dialogEditText)).setText(serial);
		((Spinner) centres.findViewById(R.id.spcenter)).setSelection(centre);
		centres.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// OK on the success message. The registration goes on to the profile screen only after
		// this.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The profile screen the registration opens: the four fields, then Done. */
	static void profile(InterviewerProfile p, String tlName, String tlCode, String name, String code) {
		((EditText) p.findViewById(R.id.txtnameteamleadr)).setText(tlName);
		((EditText) p.findViewById(R.id.txtcodeteamleadr)).setText(tlCode);
		((EditText) p.findViewById(R.id.txtnameinterviewer)).setText(name);
		((EditText) p.findViewById(R.id.txtcodeinterviewr)).setText(code);
		p.findViewById(R.id.btnDone).performClick();
	}

	/** Registered in Hyderabad with a filled profile: the next start's home screen, on a day the quota details
	 *  are downloaded (the settings ini key of today that the quota download sets). */
	static SplashNew2020 home() throws Exception {
		return home(ANDROID_ID);
	}

	/** The same for a device of its own (own Android id, so its own device id and respondent ids on the server). */
	static SplashNew2020 home(String androidId) throws Exception {
		registered(androidId);
		quotaDownloaded();
		return launch();
	}

	static void registered(String androidId) throws Exception {
		prepare();
		// Set again after prepare(), which writes ANDROID_ID.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		SplashNew2020 first = launch();
		register("0000", "SRN-1", 0);
		profile(next(first, InterviewerProfile.class), "Ravi Teja", "10001", "Sita Devi", "20001");
	}

	/** Runs the main looper on (the clock too) until the app's background work shows its result. */
	static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
		// At most 400 rounds of 50 ms of looper time plus a 25 ms real sleep for background
		// threads: about 20 s of app time, or 10 s of wall time, before it fails.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(25);
		}
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}

	static void quotaDownloaded() {
		ClsFunction fn = new ClsFunction();
		Properties set = fn.ReadIniProps(ClsDeclaration.settingIni);
		// The key is today's date in dtPattern. With it set to "true", the next launch finds
		// today's quota download done.
		set.put(fn.mFormatDate(new java.util.Date(), ClsDeclaration.dtPattern), "true");
		fn.writeToIniFile(set, ClsDeclaration.settingIni);
	}

	/** Start Survey on the home screen, OK on its confirmation: the new-interview screen. */
	static Login2020 startSurvey(SplashNew2020 home) {
		home.findViewById(R.id.btnStartSurvey).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return next(home, Login2020.class);
	}

	/** Next on the new-interview screen: the respondent-details screen of the new respondent. */
	static RespondentDetails newRespondent(Login2020 login) {
		login.findViewById(R.id.btnNext1).performClick();
		// Moves the clock on 100 ms as well, for work that Next posts with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return next(login, RespondentDetails.class);
	}

	/** Fills the sample sheet's respondent details (views have the sheet's row numbers as ids). */
	static void answer(RespondentDetails r, String name, boolean telugu) {
		((EditText) r.findViewById(2)).setText(name);
		((EditText) r.findViewById(3)).setText("34");
		((EditText) r.findViewById(4)).setText("9876543210");
		((EditText) r.findViewById(5)).setText("");
		r.findViewById(8).performClick();
		((Spinner) r.findViewById(9)).setSelection(2);
		r.findViewById(telugu ? 12 : 11).performClick();
		((CheckBox) r.findViewById(13)).setChecked(true);
	}

	/** The activity that `from` started, created as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Idles first, so that a startActivity posted by the last click has run.
		idle();
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails rather than build a screen when the app started nothing or a different activity.
		if (i == null || !i.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("started " + i + ", not " + type.getSimpleName());
		T a = Robolectric.buildActivity(type, i).setup().get();
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
