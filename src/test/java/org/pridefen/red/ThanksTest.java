/*
 * Covers the end of an interview. After the respondent details and the form's exit, the Thanks
 * screen names the respondent, and a per-respondent backup XML holds a full copy of the
 * respondent's row. Next then finishes Thanks and opens Login2020 for a new interview. The second
 * test runs two interviews with the device offline and checks that the live-status file keeps both
 * rows, in interview order.
 */
package org.pridefen.red;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThanksTest {

	@Test
	public void thanksNamesTheRespondentBacksUpTheRowAndNextStartsANewOne() throws Exception {
		RespondentDetails r = Device.newRespondent(Device.startSurvey(Device.home()));
		// The expected id for this first interview joins the data week, the device id and the
		// suffix 01001.
		String rid = ClsDeclaration.DATAWEEK + ClsDeclaration.gdeviceId + "01001";
		Device.answer(r, "Ravi Kumar", false);
		// View 16 on the respondent details is the control that moves on to the form.
		r.findViewById(16).performClick();
		FormActivity form = Device.next(r, FormActivity.class);
		form.findViewById(R.id.btnExitN).performClick();
		Thanks thanks = Device.next(form, Thanks.class);

		assertEquals("Thank you Ravi Kumar for your valuable time", ((TextView) thanks.findViewById(R.id.txtThanks)).getText().toString());
		// The backup's name carries today's date as ddMMMyyyy and the respondent id.
		File backup = new File(ClsDeclaration.projectDirectory + "/LatestBackup/RespondentwiseBackup/RED_"
				+ new ClsFunction().mFormatDate(new Date(), "ddMMMyyyy") + "_" + rid + ".xml");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(backup);
		Element copy = doc.getElementById("RED_" + rid);
		Element row = RespondentDetailsTest.row(rid);
		// The copy has as many children as the row in the data file and the same non-empty
		// End_Time, so the backup is taken after the end time is set.
		assertEquals(row.getChildNodes().getLength(), copy.getChildNodes().getLength());
		assertEquals("Ravi Kumar", Login2020Test.text(copy, "Respondent_name"));
		assertEquals(Login2020Test.text(row, "End_Time"), Login2020Test.text(copy, "End_Time"));
		assertTrue(Login2020Test.text(copy, "End_Time").length() > 0);

		thanks.findViewById(R.id.btnNext).performClick();
		assertTrue(thanks.isFinishing());
		Device.next(thanks, Login2020.class);
	}

	@Test
	public void offlineInterviewsWaitTogetherInTheLiveStatusFile() throws Exception {
		SplashNew2020 home = Device.home();
		// Offline, the two interviews' rows stay together in RED_LiveStatus.xml.
		HomeScreen.online(false);
		Login2020 login = Device.startSurvey(home);
		for (String name : new String[] {"Ravi Kumar", "Sita Devi"}) {
			RespondentDetails r = Device.newRespondent(login);
			Device.answer(r, name, false);
			r.findViewById(16).performClick();
			FormActivity form = Device.next(r, FormActivity.class);
			form.findViewById(R.id.btnExitN).performClick();
			Thanks thanks = Device.next(form, Thanks.class);
			thanks.findViewById(R.id.btnNext).performClick();
			// Each Next leads back to Login2020, which starts the next respondent.
			login = Device.next(thanks, Login2020.class);
		}
		// The two ids share this prefix and end in 1 and 2, in the order the interviews were made.
		String rid = ClsDeclaration.DATAWEEK + ClsDeclaration.gdeviceId + "0100";
		NodeList live = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(ClsDeclaration.projectDirectory + "RED_LiveStatus.xml")).getElementsByTagName("RED");
		assertEquals(2, live.getLength());
		assertEquals("RED_" + rid + "1|RED_" + rid + "2", ((Element) live.item(0)).getAttribute("id") + "|" + ((Element) live.item(1)).getAttribute("id"));
	}
}
