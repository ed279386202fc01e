package org.pridefen.red;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;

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
			Device.answer(r, "Ravi Kumar", false);
			View v = r.findViewById(Integer.parseInt(rule[0]));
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
		String rid = ClsDeclaration.DATAWEEK + ClsDeclaration.gdeviceId + "01001";
		assertEquals("Respondent Id : " + rid, r.getTitle().toString());
		Device.answer(r, "Ravi Kumar", true);
		((EditText) r.findViewById(5)).setText("ravi@mail.com");
		r.findViewById(16).performClick();
		Device.next(r, FormActivity.class);

		Element row = row(rid);
		String[][] saved = {{"Respondent_name", "Ravi Kumar"}, {"Age", "34"}, {"MobileNo", "9876543210"}, {"EmailId", "ravi@mail.com"},
				{"Gender", "Female"}, {"Occupation", "2"}, {"Language", "Telugu"}, {"Language_Code", "02"}, {"Consent", "Agrees to recording"}};
		for (String[] tag : saved)
			assertEquals(tag[1], Login2020Test.text(row, tag[0]));
		assertTrue(ClsDeclaration.gblnTranslation);
		Element ref = Login2020Test.respRef(rid);
		assertEquals("Ravi Kumar", Login2020Test.text(ref, "Respondent_name"));
		assertEquals("Respondent Details", Login2020Test.text(ref, "LastAccessedQname"));
		assertEquals(Login2020Test.text(row, "Start_Time"), Login2020Test.text(ref, "InterviewedOn"));
	}

	@Test
	public void exitSavesAndReturnsToLogin() throws Exception {
		RespondentDetails r = Device.newRespondent(Device.startSurvey(Device.home()));
		String rid = ClsDeclaration.DATAWEEK + ClsDeclaration.gdeviceId + "01001";
		((EditText) r.findViewById(2)).setText("Asha");
		r.findViewById(17).performClick();
		assertEquals("Are you sure you want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.next(r, Login2020.class);
		assertEquals("Asha", Login2020Test.text(row(rid), "Respondent_name"));
	}

	/** Next (row 16): the message it shows, the screen staying. */
	static String next(RespondentDetails r) {
		r.findViewById(16).performClick();
		Device.idle();
		assertEquals(null, shadowOf(r).getNextStartedActivity());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static Element row(String rid) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(((CAPIStructure) Device.app()).getXMLFileName()));
		return doc.getElementById("RED_" + rid);
	}
}
