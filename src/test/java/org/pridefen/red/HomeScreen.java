package org.pridefen.red;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/** The home screen (SplashNew2020) of a device registered as SplashNew2020.openDialog leaves it, opened from the launcher. */
final class HomeScreen {

	/**
	 * The active network as register() found it, so online(true) can restore it after
	 * online(false).
	 */
	private static NetworkInfo network;
	/** What the home screen opened by itself as it started. */
	static Intent startedByHome;

	/** Test setup: a fresh process (no version document yet), the permissions granted, the device registered at a centre. */
	static void register(String centre, String centreCode, String deviceId) {
		TestProject.reset();
		TestProject.grantPermissions();
		// A null gbackdoc stands for a fresh process with no version document loaded yet.
		ClsDeclaration.gbackdoc = null;
		ClsFunction fn = new ClsFunction();
		new File(ClsDeclaration.projectDirectory).mkdirs();
		Properties settings = new Properties();
		settings.put("Centre", centre);
		settings.put("CentreCode", centreCode);
		settings.put("Deviceid", deviceId);
		// Besides Deviceid, the device id is also stored under the centre's own name as the key.
		settings.put(centre, deviceId);
		settings.put("EmailData", ClsDeclaration.emailID);
		fn.writeToIniFile(settings, ClsDeclaration.settingIni);
		settings = new Properties();
		settings.put("SrNo", "1");
		fn.writeToIniFile(settings, new ClsDeclaration().profileIni);
		settings = new Properties();
		settings.put("Device_id", deviceId);
		settings.put("Datasending", ClsDeclaration.dataSending);
		settings.put("livestatus", ClsDeclaration.livestatus);
		settings.put("gps_waitTime", Integer.toString(ClsDeclaration.gps_waitTime));
		fn.writeToIniFile(settings, ClsDeclaration.projectsetting);
		// Must run after the ini files are written but before any online(false) call, or null
		// would be kept.
		network = connectivity().getActiveNetworkInfo();
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static void online(boolean on) {
		shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
	}

	/** The launcher's start. */
	static SplashNew2020 start() {
		SplashNew2020 home = Robolectric.buildActivity(SplashNew2020.class).setup().get();
		// Takes the first activity the home screen started, then drains the rest so tap() sees
		// only what the tap itself starts.
		startedByHome = shadowOf(home).getNextStartedActivity();
		while (shadowOf(home).getNextStartedActivity() != null)
			;
		return home;
	}

	/** The user taps a drawer row; returns the screen it opened, if any. */
	static Intent tap(SplashNew2020 home, int position) {
		ListView drawer = home.listView;
		// The item view comes from the drawer's own adapter, so the click handler gets a real row.
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		return shadowOf(home).getNextStartedActivity();
	}
}
