package org.pridefen.red;

import android.content.DialogInterface;
import android.widget.EditText;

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
	public void nextChecksTheSheetsRulesThenSavesAndOpensTheQuestionnaire() throws Exception {
		RespondentDetails r = Device.newRespondent(Device.startSurvey(Device.home()));
		String rid = ClsDeclaration.DATAWEEK + ClsDeclaration.gdeviceId + "01001";
		assertEquals("Respondent Id : " + rid, r.getTitle().toString());

		assertEquals("Please Enter Respondent Name", next(r));
		Device.answer(r, "Ravi Kumar", true);
		((EditText) r.findViewById(3)).setText("7");
		assertEquals("Please Enter proper Age", next(r));
		((EditText) r.findViewById(3)).setText("34");
		((EditText) r.findViewById(5)).setText("ravi@mail");
		assertEquals("Please Enter proper Email ID", next(r));
		((EditText) r.findViewById(5)).setText("ravi@mail.com");

		r.findViewById(16).performClick();
		Device.next(r, FormActivity.class);
		Element row = row(rid);
		assertEquals("Ravi Kumar", Login2020Test.text(row, "Respondent_name"));
		assertEquals("34", Login2020Test.text(row, "Age"));
		assertEquals("Female", Login2020Test.text(row, "Gender"));
		assertEquals("2", Login2020Test.text(row, "Occupation"));
		assertEquals("Telugu", Login2020Test.text(row, "Language"));
		assertEquals("02", Login2020Test.text(row, "Language_Code"));
		assertEquals("Agrees to recording", Login2020Test.text(row, "Consent"));
		assertTrue(ClsDeclaration.gblnTranslation);
		Element ref = Login2020Test.respRef(rid);
		assertEquals("Ravi Kumar", Login2020Test.text(ref, "Respondent_name"));
		assertEquals("Respondent Details", Login2020Test.text(ref, "LastAccessedQname"));
		assertEquals(Login2020Test.text(row, "Start_Time"), Login2020Test.text(ref, "InterviewedOn"));
	}

	@Test
	public void choicesLeftOpenAreAskedFor() throws Exception {
		RespondentDetails r = Device.newRespondent(Device.startSurvey(Device.home()));
		Device.answer(r, "Ravi Kumar", false);
		((android.widget.Spinner) r.findViewById(9)).setSelection(0);
		assertEquals("Please Select Occupation", next(r));
		((android.widget.Spinner) r.findViewById(9)).setSelection(1);
		((android.widget.CheckBox) r.findViewById(13)).setChecked(false);
		assertEquals("Please select Consent", next(r));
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
