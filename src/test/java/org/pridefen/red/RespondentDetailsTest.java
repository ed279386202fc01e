/*
 * Robolectric tests of the respondent details screen, which looks up its fields by the sheet's row
 * numbers. They cover the screen's steps: Next rejecting each broken rule with its message, Next
 * saving the row and the reference row and opening the questionnaire, and Exit saving a partial
 * form. They also cover a photo result that arrives after the screen was recreated, and edit mode
 * showing a saved photo in its own field only. The next helper clicks Next and returns the dialog
 * message, and row reads the respondent's element from the data file on disk. MediaStoreScan
 * answers the media store call the camera step makes.
 */
package org.pridefen.red;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sample sheet RED_RespDetails.xml; its views have the sheet's row numbers as ids (16 Next, 17 Exit). */
@RunWith(RobolectricTestRunner.class)
public class RespondentDetailsTest {

	@Test
	public void eachRuleOfTheSheetStopsNext() throws Exception {
		RespondentDetails r = Device.newRespondent(Device.startSurvey(Device.home()));
		// On an empty form, the name is the first rule reported.
		assertEquals("Please Enter Respondent Name", next(r));
		// one answer at a time broken on a filled form: {row, typed text or "" to clear a choice, message}
		String[][] rules = {
				{"2", "Al", "Please Enter proper Name"},
				{"3", "", "Please Enter Age"},
				{"3", "7", "Please Enter proper Age"},
				{"4", "98765", "Please Enter proper Mobile Number"},
				{"5", "ravi@mail", "Please Enter proper Email ID"},
				{"9", "", "Please Select Occupation"},
				{"8", "", "Please select Gender"},
				{"11", "", "Please select Language"},
				{"13", "", "Please select Consent"}};
		for (String[] rule : rules) {
			// Each rule starts from a validly filled form, so the message comes from the one field
			// broken in this step.
			Device.answer(r, "Ravi Kumar", false);
			View v = r.findViewById(Integer.parseInt(rule[0]));
			// A text field is set to the rule's text, a spinner goes back to position 0, and a
			// check box or switch is unchecked.
			if (v instanceof EditText)
				((EditText) v).setText(rule[1]);
			else if (v instanceof Spinner)
				((Spinner) v).setSelection(0);
			else
				((CompoundButton) v).setChecked(false);
			assertEquals(rule[2], next(r));
		}
	}

	@Test
	public void nextSavesTheRowWithTheLanguageAndOpensTheQuestionnaire() throws Exception {
		RespondentDetails r = Device.newRespondent(Device.startSurvey(Device.home()));
		// The respondent id is the data week, then the device id, then "01001".
		String rid = ClsDeclaration.DATAWEEK + ClsDeclaration.gdeviceId + "01001";
		assertEquals("Respondent Id : " + rid, r.getTitle().toString());
		Device.answer(r, "Ravi Kumar", true);
		((EditText) r.findViewById(5)).setText("ravi@mail.com");
		r.findViewById(16).performClick();
		Device.next(r, FormActivity.class);

		// Read from the file on disk, so the values below prove the row was written out, not only
		// held in memory.
		Element row = row(rid);
		String[][] saved = {{"Respondent_name", "Ravi Kumar"}, {"Age", "34"}, {"MobileNo", "9876543210"}, {"EmailId", "ravi@mail.com"},
				{"Gender", "Female"}, {"Occupation", "2"}, {"Language", "Telugu"}, {"Language_Code", "02"}, {"Consent", "Agrees to recording"}};
		for (String[] tag : saved)
			assertEquals(tag[1], Login2020Test.text(row, tag[0]));
		// After Next with Telugu chosen, gblnTranslation is on.
		assertTrue(ClsDeclaration.gblnTranslation);
		Element ref = Login2020Test.respRef(rid);
		assertEquals("Ravi Kumar", Login2020Test.text(ref, "Respondent_name"));
		assertEquals("Respondent Details", Login2020Test.text(ref, "LastAccessedQname"));
		// The reference row records the screen last visited, and its interview time equals the
		// row's Start_Time.
		assertEquals(Login2020Test.text(row, "Start_Time"), Login2020Test.text(ref, "InterviewedOn"));
	}

	@Test
	public void exitSavesAndReturnsToLogin() throws Exception {
		RespondentDetails r = Device.newRespondent(Device.startSurvey(Device.home()));
		String rid = ClsDeclaration.DATAWEEK + ClsDeclaration.gdeviceId + "01001";
		((EditText) r.findViewById(2)).setText("Asha");
		((EditText) r.findViewById(4)).setText("9876543210");	// after the empty age
		// Exit (row 17) asks for confirmation; yes returns to the login and saves what was typed
		// even though the age is empty.
		r.findViewById(17).performClick();
		assertEquals("Are you sure you want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.next(r, Login2020.class);
		assertEquals("Asha", Login2020Test.text(row(rid), "Respondent_name"));
		assertEquals("9876543210", Login2020Test.text(row(rid), "MobileNo"));
	}

	@Test
	public void photoTakenWhileTheScreenWasRecreatedIsShown() throws Exception {
		// Registers the stub under the media store authority, so the camera step's call to it gets
		// a content URI.
		Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
		Login2020 login = Device.startSurvey(Device.home());
		login.findViewById(R.id.btnNext1).performClick();
		// Advances the main looper by 100 ms, so the respondent screen the login starts has been
		// recorded as the next started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Built through a controller so the screen can be recreated later.
		ActivityController<RespondentDetails> c = Robolectric.buildActivity(RespondentDetails.class, shadowOf(login).getNextStartedActivity()).setup();
		c.get().findViewById(15).findViewById(R.id.imgPhotoCapture).performClick();
		// The photo field of row 15 starts the camera with the image capture action.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(c.get()).getNextStartedActivityForResult().intent.getAction());
		c.recreate();	// turned while the camera app was open
		// The result (request code 1, no data) reaches the recreated instance, and the photo must
		// still attach to row 15.
		shadowOf(c.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
		ImageView photo = c.get().findViewById(15).findViewById(R.id.imgPhoto);
		assertEquals("1", photo.getTag());
		String name = (String) photo.getTag(R.string.tagPhotoName);
		// The photo is named RED_ followed by other parts, and ends with the respondent id and
		// _RespPhoto.jpg.
		assertTrue(name, name.startsWith("RED_") && name.endsWith("_" + c.get().respId + "_RespPhoto.jpg"));
	}

	/** The device's media store, as far as the camera intent needs it: it scans the file the photo is to go to. */
	public static class MediaStoreScan extends ContentProvider {
		@Override
		public Bundle call(String method, String file, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * Returning true lets the provider be used; the remaining methods return null or 0.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void editShowsASavedPhotoOnlyInItsOwnField() throws Exception {
		Device.newRespondent(Device.startSurvey(Device.home()));
		String rid = ClsDeclaration.DATAWEEK + ClsDeclaration.gdeviceId + "01001";
		// a sheet with two photo fields: Remarks (row 14) also a photo, with one saved; none for the respondent photo (row 15)
		String[] remarks = ClsDeclaration.arrRespDetails[14].clone();
		ClsDeclaration.arrRespDetails[14][1] = "9";
		((CAPIStructure) Device.app()).getDataset().getElementById("RED_" + rid).getElementsByTagName("Remarks").item(0).setTextContent("RED_house.jpg");
		try (OutputStream jpg = new FileOutputStream(ClsDeclaration.PhotoDirectory + "RED_house.jpg")) {
			// A real 40 by 30 JPEG is written to the photo directory, so the saved name points at
			// an existing file.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		}
		ClsDeclaration.isInEditMode = true;
		try {
			RespondentDetails edit = Robolectric.buildActivity(RespondentDetails.class).setup().get();
			// Only row 14, which has a saved photo, is tagged "1"; row 15 stays "0".
			assertEquals("1", edit.findViewById(14).findViewById(R.id.imgPhoto).getTag());
			assertEquals("0", edit.findViewById(15).findViewById(R.id.imgPhoto).getTag());
		} finally {
			ClsDeclaration.arrRespDetails[14] = remarks;
			// Edit mode is static too and is turned off even when an assertion fails.
			ClsDeclaration.isInEditMode = false;
		}
	}

	/** Next (row 16): the message it shows, the screen staying. */
	static String next(RespondentDetails r) {
		r.findViewById(16).performClick();
		Device.idle();
		// A failed rule must leave the screen in place, so no activity may have been started.
		assertEquals(null, shadowOf(r).getNextStartedActivity());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static Element row(String rid) throws Exception {
		// Parses the data file again on each call, so it returns only what has been saved.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(((CAPIStructure) Device.app()).getXMLFileName()));
		return doc.getElementById("RED_" + rid);
	}
}
