/*
 * Robolectric tests of the Login2020 screen. They check that Next writes a respondent row into the
 * day's data XML and a matching entry into the RespRef XML, and that an empty or short id is
 * refused without creating files or starting an activity. A third test checks that the day buttons
 * list that day's cards, and that swipe-to-edit reopens only entries whose status is not 1.
 * Helpers drive the UI: exit confirms leaving RespondentDetails, swipeAndEdit sends synthetic
 * touches, and cards reads the listed ids; respRef and text read XML. All tests read static
 * ClsDeclaration state such as gdeviceId, projectDirectory and RespRefPath.
 */
package org.pridefen.red;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Login2020Test {
	/**
	 * Shared helper used for yyyyMMdd date formatting and for updating RespRef entries.
	 */
	final ClsFunction fn = new ClsFunction();

	@Test
	public void nextCreatesTheRespondentRowAndOpensRespondentDetails() throws Exception {
		Login2020 login = Device.startSurvey(Device.home());
		// The first respondent id is "1", then the device id, then "01001"; a device id of 101
		// gives 110101001.
		String dev = ClsDeclaration.gdeviceId, rid = "1" + dev + "01001";
		assertEquals(rid, ((TextView) login.findViewById(R.id.tvRespID)).getText().toString());
		Device.newRespondent(login);

		String day = fn.mFormatDate(new Date(), "yyyyMMdd");
		// The file name carries today's yyyyMMdd and the device id, so the expected path changes
		// with the day the test runs.
		File data = new File(ClsDeclaration.projectDirectory + "/Data/Hyderabad/RED_" + day + "_" + dev + "_HYD.xml");
		// getElementById matches only attributes the parser knows as ID attributes, so this lookup
		// depends on how the written file declares its id attribute.
		Element row = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getElementById("RED_" + rid);
		BufferedReader tags = new BufferedReader(new InputStreamReader(login.getAssets().open(ClsDeclaration.interviewDetails)));
		// The interview-details asset is tab-separated; its first two lines are skipped as
		// headers, and each later line names an element tag in its second column.
		tags.readLine();
		tags.readLine();
		String tag;
		int n = 0;
		// Each listed tag must occur exactly once in the row, and n counts the lines read.
		for (; (tag = tags.readLine()) != null; n++)
			assertEquals(tag, 1, row.getElementsByTagName(tag.split("\t")[1]).getLength());
		// The child count must equal n, so the row has no extra elements and no whitespace text
		// nodes between them.
		assertEquals(n, row.getChildNodes().getLength());
		assertEquals(rid, text(row, "Respondent_Id"));
		assertEquals("Sita Devi", text(row, "Interviewer_Name"));
		assertEquals("Hyderabad", text(row, "Centre_Name"));
		assertEquals("17.385", text(row, "Latitude"));

		// RespRefPath is projectDirectory with the file name appended directly, with no separator
		// added.
		assertEquals(ClsDeclaration.projectDirectory + "RED_01_RespRef.xml", ClsDeclaration.RespRefPath);
		Element entry = respRef(rid);
		// The entry's element name embeds the device id, and its parent element groups entries by
		// day.
		assertEquals("ReferenceTbl1" + dev + "01", entry.getNodeName());
		assertEquals("ReferenceTbl_" + day, entry.getParentNode().getNodeName());
		// A freshly created entry starts with status 0, and DataFileName points back to the data
		// file checked above.
		assertEquals("0", text(entry, "IntervieweStatus"));
		assertEquals(data.getName(), text(entry, "DataFileName"));
	}

	@Test
	public void nextRefusesAnEmptyOrShortRespondentId() throws Exception {
		Login2020 login = Device.startSurvey(Device.home());
		EditText id = login.findViewById(R.id.tvRespID);
		// Each pair holds the typed id and the error the field must then show.
		for (String[] typed : new String[][] {{"", "Please Enter Respondent Id"}, {"12", "Please Enter 3 digit Respondent Id"}}) {
			id.setText(typed[0]);
			login.findViewById(R.id.btnNext1).performClick();
			// Idling 100 ms runs work that the click posted to the main looper before the error is
			// read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals(typed[1], id.getError().toString());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// Neither refusal may start an activity or create the Data folder.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(new File(ClsDeclaration.projectDirectory + "/Data").exists());
	}

	@Test
	public void dayButtonsListThatDaysInterviewsAndEditReopensOnlyUnsuccessfulOnes() throws Exception {
		// AsyncTasks run inline on the calling thread, so file work finishes within the click or
		// idle call that starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SplashNew2020 home = Device.home();
		String dev = ClsDeclaration.gdeviceId, asha = "1" + dev + "01001", bala = "1" + dev + "01002";
		// Yesterday is taken as exactly 86,400,000 ms, which is 24 hours, before now.
		String today = fn.mFormatDate(new Date(), "yyyyMMdd"), yesterday = fn.mFormatDate(new Date(System.currentTimeMillis() - 86400000L), "yyyyMMdd");

		// yesterday Asha's interview stopped at the respondent details
		RespondentDetails r = Device.newRespondent(Device.startSurvey(home));
		((EditText) r.findViewById(2)).setText("Asha");
		exit(r);
		// Replacing every occurrence of today's date string in RespRef, and renaming the data file
		// the same way, moves the first interview to yesterday.
		Path ref = Paths.get(ClsDeclaration.RespRefPath), data = Paths.get(((CAPIStructure) Device.app()).getXMLFileName());
		Files.write(ref, new String(Files.readAllBytes(ref), "UTF-8").replace(today, yesterday).getBytes("UTF-8"));
		Files.move(data, data.resolveSibling(data.getFileName().toString().replace(today, yesterday)));
		// today Bala's was completed
		r = Device.newRespondent(Device.next(r, Login2020.class));
		((EditText) r.findViewById(2)).setText("Bala");
		exit(r);
		// Status 1 marks the second interview as completed, and the edit refusal below depends on
		// it.
		fn.UpdateRespondentDetailsinRespRef(bala, today, new String[][] {{"IntervieweStatus", "1"}});

		Login2020 login = Device.next(r, Login2020.class);
		// Only today's entry is listed, so cards returns just that id.
		assertEquals(bala, cards(login));
		swipeAndEdit(login, 0);
		assertEquals("Cannot edit successful record", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The previous-day button reloads the list with yesterday's entry.
		login.findViewById(R.id.btnPrevDay).performClick();
		Device.idle();
		assertEquals(asha, cards(login));
		// edited at a morning hour (a zone where it is now seven o'clock)
		TimeZone zone = TimeZone.getDefault();
		// This sets the offset so local time reads 07:xx. At 15:00 UTC, floorMod(7-15, 24) is 16,
		// which is over 12, so the offset becomes -8 and the zone is GMT-08:00. At 02:00 UTC the
		// offset is 5, giving GMT+05:00.
		int offset = Math.floorMod(7 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour(), 24);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
		try {
			swipeAndEdit(login, 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		} finally {
			// The default zone is restored even on failure, so later tests keep the JVM's zone.
			TimeZone.setDefault(zone);
		}
		RespondentDetails edit = Device.next(login, RespondentDetails.class);
		// Reopening puts the app in edit mode, with the saved name shown and its field disabled.
		assertTrue(ClsDeclaration.isInEditMode);
		EditText name = edit.findViewById(2);
		assertEquals("Asha", name.getText().toString());
		assertFalse(name.isEnabled());
		String modified = text(RespondentDetailsTest.row(asha), "ModifiedStartTime1");
		// The pattern accepts 07 or 08 followed by minutes 00 to 59, which allows for the clock
		// passing the hour during the test.
		assertTrue(modified, modified.matches("0[78][0-5][0-9]"));
	}

	/**
	 * Clicks the view with id 17 on RespondentDetails, confirms the alert that follows with its
	 * positive button, then idles.
	 */
	static void exit(RespondentDetails r) {
		r.findViewById(17).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
	}

	/** The ids on the list's cards. */
	static String cards(Login2020 login) {
		// Only attached child views are read, and ids are concatenated with no separator, so an
		// empty list yields "".
		RecyclerView list = login.findViewById(R.id.lstRecords);
		String ids = "";
		for (int i = 0; i < list.getChildCount(); i++)
			ids += ((TextView) list.getChildAt(i).findViewById(R.id.tvcapiid)).getText();
		return ids;
	}

	/** Swipes the card to the left, then taps the Edit button it uncovers. */
	static void swipeAndEdit(Login2020 login, int position) {
		RecyclerView list = login.findViewById(R.id.lstRecords);
		View card = list.getChildAt(position);
		// The swipe starts 2 px inside the list's right edge and moves left by the Edit button's
		// width plus 40 px. The 200 ms idle lets the card settle before the tap lands at the
		// centre of where Edit sits at the right edge.
		int edit = card.findViewById(R.id.btnEdit).getWidth();
		float x = list.getWidth() - 2, y = card.getTop() + card.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_MOVE, x - edit - 40, y);
		touch(list, MotionEvent.ACTION_UP, x - edit - 40, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - edit / 2f, y);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() - edit / 2f, y);
		Device.idle();
	}

	/**
	 * Down time and event time are the same current uptime, with meta state 0; each event goes
	 * straight to the given view.
	 */
	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** The respondent's entry in the centre's RespRef file. */
	static Element respRef(String rid) throws Exception {
		// Scans every respondent-id element in RespRef and returns the parent of the first one
		// whose text equals rid, or null when none matches.
		Document ref = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(ClsDeclaration.RespRefPath));
		NodeList ids = ref.getElementsByTagName(ClsDeclaration.fieldRespid);
		for (int i = 0; i < ids.getLength(); i++)
			if (ids.item(i).getTextContent().equals(rid))
				return (Element) ids.item(i).getParentNode();
		return null;
	}

	/**
	 * Returns the text of the first descendant with the tag; a missing tag makes item(0) null and
	 * throws.
	 */
	static String text(Element e, String tag) {
		return e.getElementsByTagName(tag).item(0).getTextContent();
	}
}
