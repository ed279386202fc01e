/*
 * Robolectric tests for the version-history screen that drawer position 14 of the home screen
 * opens. Each test seeds or trims the office's APKDownload rows only around HomeScreen.start,
 * which implies the home screen reads them while starting. `open` then builds the VersionChanges
 * activity from the tap's intent and drains the main looper. The tests then check the version
 * spinner, Next/Previous stepping, language switching, the empty and offline cases, and the visit
 * log.
 */
package org.pridefen.red;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Drawer 14: the version history the home screen writes to <P>_VersionDetails.xml from the office's APKDownload. */
@RunWith(RobolectricTestRunner.class)
public class VersionChangesTest {

	/**
	 * Runs before each test, so every test starts with the same registered device and can check
	 * device id 101 in the log.
	 */
	@Before
	public void registered() {
		// spinners call back as on a device: only when the selection changes, after layout
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		HomeScreen.register("Hyderabad", "01", "101");
	}

	@After
	public void spinners() {
		// Clears the property so it does not reach test classes that later run in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/**
	 * Asserts the tap targets VersionChanges, then builds the activity with that same intent so
	 * its extras reach the screen.
	 */
	private VersionChanges open(SplashNew2020 home) {
		Intent i = HomeScreen.tap(home, 14);
		assertEquals(VersionChanges.class.getName(), i.getComponent().getClassName());
		VersionChanges v = Robolectric.buildActivity(VersionChanges.class, i).setup().get();
		// With real spinner selection, onItemSelected is posted and fires only after layout, so
		// the looper must idle before the text views are filled.
		shadowOf(getMainLooper()).idle();
		return v;
	}

	private static String text(VersionChanges v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void stepsThroughTheOfficesVersionsInChosenLanguageAndLogsTheVisit() throws Exception {
		LocalServers.start();
		ClsDeclaration d = new ClsDeclaration();
		SplashNew2020 home;
		// the office lists every APK it published (seed.sql: 1.0.0.T1 and the app's own 1.0), here a newer one too
		try (Connection apk = tdsstub.TdsServer.h2("APKDownload", "", d.userName, d.password)) {
			// Added before start so the home screen sees a version newer than the app's own.
			apk.createStatement().executeUpdate("insert into Project_Data values ('RED', 'RED_9.9.9(RED).apk', '9.9.9', '01/03/2026', '10:00:00', N'Next one', N'తదుపరి')");
			try {
				home = HomeScreen.start();
			} finally {
				// Deleting in finally restores the seed rows for later tests even if start throws.
				apk.createStatement().executeUpdate("delete from Project_Data where Version='9.9.9'");
			}
		}

		VersionChanges v = open(home);
		Spinner versions = (Spinner) v.findViewById(R.id.spiversion);
		// 1.0 and the older 1.0.0.T1 are listed; 9.9.9 is newer than 1.0, so it is left out.
		assertEquals(2, versions.getCount());	// from the app's own version down; the newer one is not listed
		assertEquals("1.0", versions.getSelectedItem());
		assertEquals("Telugu texts", text(v, R.id.tvchanges));
		assertEquals("15/02/2026", text(v, R.id.tvuploaddate));

		// Next steps to the older release, and because that one is the last entry, Next is then
		// hidden.
		v.findViewById(R.id.btnverNext).performClick();
		assertEquals("First release", text(v, R.id.tvchanges));
		assertEquals(View.INVISIBLE, v.findViewById(R.id.btnverNext).getVisibility());	// the first release is the last

		((Spinner) v.findViewById(R.id.spiLangName)).setSelection(1);
		// Again the selection callback runs only once the looper idles.
		shadowOf(getMainLooper()).idle();
		assertEquals("మొదటి విడుదల", text(v, R.id.tvchanges));

		// Previous returns to 1.0, the newest listed, so Previous is hidden there.
		v.findViewById(R.id.btnverPrevious).performClick();
		assertEquals("తెలుగు పాఠాలు", text(v, R.id.tvchanges));
		assertEquals(View.INVISIBLE, v.findViewById(R.id.btnverPrevious).getVisibility());

		// Each opening of the screen is logged under module Version_Information for the registered
		// device.
		String log = new String(Files.readAllBytes(new File(ClsDeclaration.projectDirectory + "RED_ClickcountnDetails.xml").toPath()), "UTF-8");
		assertTrue(log, log.contains("<DeviceId>101</DeviceId><Module id=\"Version_Information\"><Date id=\"Date"));
		assertTrue(log, log.contains("<Date_Time>"));
	}

	@Test
	public void officeListWithoutTheAppsOwnVersionOpensEmpty() throws Exception {
		LocalServers.start();
		ClsDeclaration d = new ClsDeclaration();
		SplashNew2020 home;
		try (Connection apk = tdsstub.TdsServer.h2("APKDownload", "", d.userName, d.password)) {
			// With the app's own version gone, the spinner has no starting point and lists
			// nothing.
			apk.createStatement().executeUpdate("delete from Project_Data where Version='1.0'");
			try {
				home = HomeScreen.start();
			} finally {
				// Puts back the seed row for 1.0 even if start throws.
				apk.createStatement().executeUpdate("insert into Project_Data values ('RED', 'RED_1.0(RED).apk', '1.0', '15/02/2026', '09:30:00', N'Telugu texts', N'తెలుగు పాఠాలు')");
			}
		}
		VersionChanges v = open(home);
		assertEquals(0, ((Spinner) v.findViewById(R.id.spiversion)).getCount());
	}

	@Test
	public void withoutTheFileSaysInformationNotAvailable() {
		// Offline, the home screen fetches no version history, so the screen has nothing to read.
		HomeScreen.online(false);
		VersionChanges v = open(HomeScreen.start());
		assertEquals("Information not available", text(v, R.id.tvchanges));
		assertEquals(View.INVISIBLE, v.findViewById(R.id.btnverNext).getVisibility());
	}
}
