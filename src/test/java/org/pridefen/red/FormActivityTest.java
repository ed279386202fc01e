/*
 * Drives the questionnaire through Robolectric as an interviewer would, from a registered device
 * to the Thanks screen. startInterview registers the device, builds the splash, logs in and fills
 * the respondent's details, returning the first questionnaire page. Each test then clicks options
 * and presses Next or Previous, and started turns each Intent those start into the next activity.
 * Answers are checked in the saved respondent XML through saved, alerts through message, and
 * position through the shared static ClsDeclaration.pgno. Some tests change cells of the loaded
 * sheets with row, so the following pages are built from the edited cells.
 */
package org.pridefen.red;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** The questionnaire (assets RED_Qre.xml / RED_Routing.xml) as the interviewer goes through it, from RespondentDetails' Next. */
@RunWith(RobolectricTestRunner.class)
public class FormActivityTest {

	@Test
	public void listAnswersLandInTheirTags() throws Exception {
		Activity a = startInterview();
		// Option index 3 opens a specify dialog, which other answers; codes are the one-based
		// index in two digits, so index 3 is saved as "04", with the text in Q1_otherspecify1.
		other(click(a, 1, 3), "Maize");
		a = started(next(a));
		click(a, 1, 0);
		// Q2 takes several options: index 0 then index 3 are saved as "0104", the codes joined.
		other(click(a, 1, 3), "Weeds");
		a = started(next(a));
		// Index 2 clicked before index 0 gives "0301", so the order of the clicks is kept, not the
		// order of the list.
		click(a, 1, 2);
		click(a, 1, 0);
		next(a);
		assertEquals("04", saved("Q1"));
		assertEquals("Maize", saved("Q1_otherspecify1"));
		assertEquals("0104", saved("Q2"));
		assertEquals("Weeds", saved("Q2_otherspecify1"));
		assertEquals("0301", saved("Q3"));
	}

	@Test
	public void inputGridValuesLandInTheirTagsAfterTheirChecks() throws Exception {
		Activity a = startInterview();
		a = started(next(click(a, 1, 2)));
		// The options of question position 1 sit in the view with id 100000 (pos * 100000, as in
		// click), and its cells are found by tag.
		EditText age = (EditText) a.findViewById(100000).findViewWithTag("edit1:1");
		age.setText("5");
		// An age of 5 gets the range alert, and an empty one gets the missing-answer alert; each
		// time next returns null because no activity starts.
		assertNull(next(a));
		assertEquals("Value out of range", message());
		age.setText("");
		assertNull(next(a));
		assertEquals("Please select an option", message());
		age.setText("35");
		((NumberPicker) a.findViewById(200000).findViewWithTag("NPicker1:1")).setValue(4);
		((NumberPicker) a.findViewById(200000).findViewWithTag("NPicker2:1")).setValue(2);
		a = started(next(a));
		((DatePicker) a.findViewById(100000).findViewWithTag("DPicker1:1")).updateDate(2025, 5, 14);
		((TimePicker) a.findViewById(200000).findViewWithTag("TPicker1:1")).setHour(7);
		((TimePicker) a.findViewById(200000).findViewWithTag("TPicker1:1")).setMinute(30);
		((Spinner) a.findViewById(300000).findViewWithTag("Spin1:1")).setSelection(2);
		((Spinner) a.findViewById(300000).findViewWithTag("Spin2:1")).setSelection(4);
		// Idling runs the callbacks the spinner selections posted, so the specify dialog for
		// Spin2's choice, saved as Q9b_transferother_1, exists before other fills it.
		shadowOf(Looper.getMainLooper()).idle();
		other(a, "Agri shop");
		next(a);
		assertEquals("35", saved("Q5a_1"));
		assertEquals("", saved("Q5a_1_DKCS"));
		assertEquals("4", saved("Q6a_1"));
		assertEquals("2", saved("Q6b_1"));
		// DatePicker months count from zero, so updateDate(2025, 5, 14) is saved as 14-06-2025.
		assertEquals("14-06-2025", saved("Q7a_1"));
		assertEquals("07:30", saved("Q8a_1"));
		// Spinner positions 2 and 4 are saved as the two-digit codes "02" and "04".
		assertEquals("02", saved("Q9a_1"));
		assertEquals("04", saved("Q9b_1"));
		assertEquals("Agri shop", saved("Q9b_transferother_1"));
	}

	@Test
	public void nothingSelectedKeepsThePage() throws Exception {
		Activity a = startInterview();
		// With no option chosen, Next raises the alert and pgno stays at page 1.
		assertNull(next(a));
		assertEquals("Please select an option", message());
		assertEquals(1, ClsDeclaration.pgno);
	}

	@Test
	public void gotoClearsTheSkippedPagesAndPreviousRestores() throws Exception {
		Activity a = startInterview();
		a = started(next(click(a, 1, 0)));
		// Q1's option 0 leads to the Q2 page, and Q2's option 0 is saved as "01" even when leaving
		// by Previous.
		a = started(previous(click(a, 1, 0)));
		assertEquals("01", saved("Q2"));
		// Q1's option 2 jumps to page 5 and blanks Q2, the answer on the page it passes over.
		a = started(next(click(a, 1, 2)));
		assertEquals(5, ClsDeclaration.pgno);
		assertEquals("", saved("Q2"));
		a = started(previous(a));
		// Back on the first page, the radio button of row index 2 is checked again and Q1 still
		// holds "03".
		assertTrue(((RadioButton) ((ViewGroup) a.findViewById(100000)).getChildAt(2).findViewById(R.id.rdCheck)).isChecked());
		assertEquals("03", saved("Q1"));
	}

	@Test
	public void terminateCodeEndsTheInterviewUnsuccessful() throws Exception {
		Activity a = startInterview();
		// Q1's option 4 first asks for confirmation, so Next starts nothing until the dialog's
		// positive button is pressed.
		assertNull(next(click(a, 1, 4)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Thanks.class.getName(), intent(a).getComponent().getClassName());
		assertEquals("0", saved(ClsDeclaration.fieldSuccess));
	}

	@Test
	public void lastPageEndsTheInterviewSuccessful() throws Exception {
		Activity a = startInterview();
		a = started(next(click(a, 1, 0)));
		a = started(next(click(a, 1, 4)));
		// Q1's option 0 and then Q2's option 4 reach page 7, whose Next ends the interview.
		assertEquals(7, ClsDeclaration.pgno);
		assertEquals(Thanks.class.getName(), next(a).getComponent().getClassName());
		assertEquals("1", saved(ClsDeclaration.fieldSuccess));
		assertFalse(saved(ClsDeclaration.fieldEndTime).equals(""));
		assertEquals("0", saved("LOI"));
		String respRef = new String(java.nio.file.Files.readAllBytes(new File(ClsDeclaration.RespRefPath).toPath()));
		assertTrue(respRef.contains("<IntervieweStatus>1</IntervieweStatus>"));
		// the recordings folder is tagged successful, so the recording upload takes it
		String[] tags = new File(ClsDeclaration.recordingPath + "/" + ClsDeclaration.gcentreName + "/" + ClsDeclaration.respId).list();
		// Exactly one tag file is expected in this respondent's recordings folder, its name ending
		// in _1.txt.
		assertEquals(1, tags.length);
		assertTrue(tags[0].endsWith("_1.txt"));
	}

	@Test
	public void tomSpontSavesItsBrandsAndReturnsToTheNextPage() throws Exception {
		Activity a = startInterview();
		// The page after Q1's option 1 starts TomSpont by itself once built, so its Intent is read
		// with intent, without another Next.
		a = started(intent(started(next(click(a, 1, 1)))));
		assertTrue(a instanceof TomSpont);
		((Spinner) a.findViewById(R.id.spinMQ2aTOM)).setSelection(1);
		((Spinner) a.findViewById(R.id.spinMQ2aSpont1)).setSelection(2);
		((Spinner) a.findViewById(R.id.spinMQ2aSpont2)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The same spinner position 2 in both Spont spinners raises the duplicate alert, which is
		// dismissed before position 3 is chosen.
		assertEquals("Brand already selected ", message());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((Spinner) a.findViewById(R.id.spinMQ2aSpont2)).setSelection(3);
		a = started(next(a));
		assertTrue(a instanceof FormActivity);
		assertEquals(5, ClsDeclaration.pgno);
		// Positions 1, 2 and 3 become codes "01", "02" and "03": Q4Tom gets "01", Q4Spont "0203",
		// and Q4 the two joined as "010203".
		assertEquals("01", saved("Q4Tom"));
		assertEquals("0203", saved("Q4Spont"));
		assertEquals("010203", saved("Q4"));
	}

	@Test
	public void secondPageBuiltFromCellsASheetMayHold() throws Exception {
		Activity a = startInterview();
		// Q1's rotation cell left empty; Q2 in its sheet order (99 kept in place), its text ending in "#", and a
		// condition on the earlier Q1 that the page's code widths do not name
		row(ClsDeclaration.arrRouting, 10, "Q1")[26] = null;
		String[] q2 = row(ClsDeclaration.arrRouting, 10, "Q2");
		q2[13] = "(3,99)";
		q2[6] += ";IF((Q1=01))GOTOQ10";
		row(ClsDeclaration.arrQre, 1, "Q2")[36] = "Which problems did you face in field #";
		a = started(next(click(a, 1, 0)));
		assertEquals("Which problems did you face in field #", ((TextView) a.findViewById(R.id.relFormPage).findViewWithTag("ques")).getText().toString());
		// Going back and then forward again rebuilds Q2's page from the same edited cells before
		// it is answered.
		a = started(next(started(previous(a))));
		next(click(a, 1, 0));
		assertEquals("01", saved("Q2"));
		assertEquals(7, ClsDeclaration.pgno);
	}

	@Test
	public void twelveHourTimeSavesNoonAsPmAndShowsItAgain() throws Exception {
		Activity a = startInterview();
		// Column 25 of Q8's Qre row is set before Q8's page is built, which happens two Nexts
		// later.
		row(ClsDeclaration.arrQre, 1, "Q8")[25] = "1";	// Q8's time in the 12-hour form
		a = started(next(click(a, 1, 2)));
		((EditText) a.findViewById(100000).findViewWithTag("edit1:1")).setText("35");
		a = started(next(a));
		TimePicker time = (TimePicker) a.findViewById(200000).findViewWithTag("TPicker1:1");
		time.setHour(12);
		time.setMinute(15);
		a = started(next(started(previous(a))));
		// Hour 12 with minute 15 is saved as "12:15:PM", and after Previous and Next the picker
		// shows hour 12 again.
		assertEquals("12:15:PM", saved("Q8a_1"));
		assertEquals(12, ((TimePicker) a.findViewById(200000).findViewWithTag("TPicker1:1")).getHour());
	}

	/** A registered device: Splash loads the project, Login creates the respondent, RespondentDetails' Next opens the questionnaire. */
	static Activity startInterview() throws Exception {
		// register clears earlier project state and writes the settings files, so each test starts
		// from the same state, whatever ran before it.
		HomeScreen.register("Guntur", "01", "101");
		Robolectric.buildActivity(SplashNew2020.class).setup();
		return interview(Robolectric.buildActivity(Login2020.class).setup().get());
	}

	/** Login's Next, the respondent's details filled and their Next: the questionnaire's first page. */
	static Activity interview(Activity login) throws Exception {
		login.findViewById(R.id.btnNext1).performClick();
		Activity resp = started(intent(login));
		// The first pass fills each field by kind: EditTexts by the ending of their tag (age 35, a
		// ten-digit mobile number, an empty email, otherwise a name), spinners at position 1, the
		// Male and English radio buttons, and every checkbox.
		for (View v : all(resp.getWindow().getDecorView())) {
			Object tag = v.getTag();
			if (v instanceof EditText && tag != null)
				((EditText) v).setText(tag.toString().endsWith("Age") ? "35" : tag.toString().endsWith("MobileNo") ? "9876543210" : tag.toString().endsWith("EmailId") ? "" : "Ravi Kumar");
			else if (v instanceof Spinner)
				((Spinner) v).setSelection(1);
			else if (v instanceof RadioButton && ((RadioButton) v).getText().toString().matches("Male|English"))
				v.performClick();
			else if (v instanceof CheckBox)
				((CheckBox) v).setChecked(true);
		}
		// Views tagged "3" are pressed only in a second pass, so every field is already set when
		// they run, wherever they sit in the tree.
		for (View v : all(resp.getWindow().getDecorView()))
			if ("3".equals(v.getTag()))
				v.performClick();
		return started(intent(resp));
	}

	/** Clicks option i of the question at position pos. */
	static Activity click(Activity a, int pos, int i) {
		((ViewGroup) a.findViewById(pos * 100000)).getChildAt(i).performClick();
		// Idling runs what the click posted, such as a specify dialog, before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Types the text of the latest "Pls specify" dialog and presses OK. */
	static void other(Activity a, String text) {
		// Only the most recent dialog is filled, so other must directly follow the click that
		// raised its dialog.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		for (View v : all(d.getWindow().getDecorView()))
			if (v instanceof EditText)
				((EditText) v).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message() {
		// This reads whichever dialog was shown last, which may belong to an earlier step, so
		// tests call it right after the step that should raise it.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** Presses Next: the activity started, or null when the page stays. */
	static Intent next(Activity a) {
		a.findViewById(R.id.btnNext).performClick();
		return intent(a);
	}

	static Intent previous(Activity a) {
		a.findViewById(R.id.btnPrevious).performClick();
		return intent(a);
	}

	static Intent intent(Activity a) {
		// Idling for a second also runs posts delayed up to that long before the started activity
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		Intent i = shadowOf(a).getNextStartedActivity();
		// A start made through the application context is recorded on the application, so that is
		// checked when the activity recorded none; null means nothing started.
		return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	static Activity started(Intent i) throws Exception {
		// The class is taken from the Intent's component and built with the Intent, so the new
		// activity gets its extras; setup takes it through create, start and resume.
		Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		if (a instanceof FormActivity)	// each question's text is laid out beside its header, on screen
			for (View q : all(a.findViewById(R.id.relFormPage)))
				if (q instanceof ScrollView)
					assertTrue(q.getLeft() + ".." + q.getRight(), q.getWidth() > 0 && q.getRight() <= a.getWindow().getDecorView().getWidth());
		return a;
	}

	/** The first row of a loaded sheet (ClsDeclaration.arrRouting, arrQre) whose column col holds name. */
	static String[] row(String[][] sheet, int col, String name) {
		// Rows are scanned in order and the first match is returned; with no match the result is
		// null, and a caller indexing it throws.
		for (String[] r : sheet)
			if (name.equals(r[col]))
				return r;
		return null;
	}

	/** A tag of the respondent, read from the saved data file. */
	static String saved(String tag) throws Exception {
		// The file is parsed again on each call, so it shows what the app last wrote; a tag
		// missing from the file makes item(0) null, and the test fails there.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(ClsDeclaration.DTXMLFile))
				.getElementsByTagName(tag).item(0).getTextContent();
	}

	/**
	 * The walk is depth-first, parent before children, starting with v itself.
	 */
	static List<View> all(View v) {
		List<View> l = new ArrayList<>();
		l.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				l.addAll(all(((ViewGroup) v).getChildAt(i)));
		return l;
	}

	@Test
	public void otherOptionTakesThePlaceOfTheEarlierChoice() throws Exception {
		Activity a = click(startInterview(), 1, 0);
		other(click(a, 1, 3), "Maize");
		next(a);
		// Option 3 with its text, chosen after option 0, leaves only "04" in Q1: the later choice
		// replaces the earlier one.
		assertEquals("04", saved("Q1"));
	}
}
