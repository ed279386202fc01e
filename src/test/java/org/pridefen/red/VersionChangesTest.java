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
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Drawer 14: the version history read from <P>_VersionDetails.xml (as the home screen writes it from APKDownload). */
@RunWith(RobolectricTestRunner.class)
public class VersionChangesTest {

	@Before
	public void registered() {
		// spinners call back as on a device: only when the selection changes, after layout
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		HomeScreen.register("Hyderabad", "01", "101");
		HomeScreen.online(false);
	}

	@After
	public void spinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	private VersionChanges open() {
		Intent i = HomeScreen.tap(HomeScreen.start(), 14);
		assertEquals(VersionChanges.class.getName(), i.getComponent().getClassName());
		VersionChanges v = Robolectric.buildActivity(VersionChanges.class, i).setup().get();
		shadowOf(getMainLooper()).idle();
		return v;
	}

	private static String text(VersionChanges v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void stepsThroughVersionsInChosenLanguageAndLogsTheVisit() throws Exception {
		// the app's version: the questionnaire sheet's row 4, column 36
		Element row = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(RuntimeEnvironment.getApplication().getAssets().open("REDFiles/RED_Qre.xml")).getElementsByTagName("Row").item(4);
		String current = row.getElementsByTagName("Cell").item(36).getTextContent();
		Files.write(new File(ClsDeclaration.projectDirectory + "RED_VersionDetails.xml").toPath(), ("<NewDataSet>"
				+ version("9.9.9", "Next one", "Tomorrow") + version(current, "This one", "Today") + version("1.0.0.T1", "First one", "Long ago")
				+ "</NewDataSet>").getBytes("UTF-8"));

		VersionChanges v = open();
		Spinner versions = (Spinner) v.findViewById(R.id.spiversion);
		assertEquals(2, versions.getCount());	// from the app's own version down; the newer one is not listed
		assertEquals("This one English", text(v, R.id.tvchanges));
		assertEquals("01/02/2026 Today", text(v, R.id.tvuploaddate));

		v.findViewById(R.id.btnverNext).performClick();
		assertEquals("First one English", text(v, R.id.tvchanges));
		assertEquals(View.INVISIBLE, v.findViewById(R.id.btnverNext).getVisibility());	// the first release is the last

		((Spinner) v.findViewById(R.id.spiLangName)).setSelection(1);
		shadowOf(getMainLooper()).idle();
		assertEquals("First one Telugu", text(v, R.id.tvchanges));

		v.findViewById(R.id.btnverPrevious).performClick();
		assertEquals("This one Telugu", text(v, R.id.tvchanges));
		assertEquals(View.INVISIBLE, v.findViewById(R.id.btnverPrevious).getVisibility());

		String log = new String(Files.readAllBytes(new File(ClsDeclaration.projectDirectory + "RED_ClickcountnDetails.xml").toPath()), "UTF-8");
		assertTrue(log, log.contains("<DeviceId>101</DeviceId><Module id=\"Version_Information\"><Date id=\"Date"));
		assertTrue(log, log.contains("<Date_Time>"));
	}

	private static String version(String ver, String text, String date) {
		return "<swVersion id=\"RED_" + ver + "\"><Apkname>RED_" + ver + "(RED).apk</Apkname><Version>" + ver + "</Version><English>"
				+ text + " English</English><Telugu>" + text + " Telugu</Telugu><UploadDate>01/02/2026 " + date
				+ "</UploadDate><UploadTime>10:00:00</UploadTime></swVersion>";
	}

	@Test
	public void withoutTheFileSaysInformationNotAvailable() {
		VersionChanges v = open();
		assertEquals("Information not available", text(v, R.id.tvchanges));
		assertEquals(View.INVISIBLE, v.findViewById(R.id.btnverNext).getVisibility());
	}
}
