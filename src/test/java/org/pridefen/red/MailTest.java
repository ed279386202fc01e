/*
 * Checks the mails the app sends by reading what arrives at LocalServers.mail. One mail is the
 * registration mail after Device.register. The other is the screen report, started by a long press
 * on the home screen's content view, described in an AlertDialog, then sent with the next dialog's
 * email button. The first two tests empty every mailbox before acting, so received message 0 is
 * the mail under test. The report is then checked in the EmailLog list and, for a centre name with
 * an apostrophe, in the office's RED_EmailLog table.
 */
package org.pridefen.red;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J03's registration mail (SplashNew2020.SentMail through SendMailTask) and J29's screen report (ClsSendEmail),
 *  as they reach the office's mail server. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

	@Before
	public void mailTasksRunAsTheyAreStarted() {
		// Runs AsyncTasks inline, so each send completes within the click or idle call that starts
		// it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void registrationMailsTheDeviceAndCentre() throws Exception {
		Device.prepare();
		// Mailboxes are cleared after prepare but before launch, so only the registration mail is
		// present afterwards.
		LocalServers.mail.purgeEmailFromAllMailboxes();
		Device.launch();
		Device.register("0000", "SRN-1", 0);

		MimeMessage m = LocalServers.mail.getReceivedMessages()[0];
		assertEquals("RED: Device Registered. " + ClsDeclaration.gdeviceId + " Center-Hyderabad", m.getSubject());
		assertEquals("swteam@mail.example", m.getAllRecipients()[0].toString());
		String body = (String) m.getContent();
		// The HTML body must carry the registration heading and a table row holding the device id.
		assertTrue(body, body.contains("Details Of Device Registration") && body.contains("<th> ID </th><td> <b>" + ClsDeclaration.gdeviceId + "</td>"));
	}

	@Test
	public void screenReportMailsTheScreenshotAndLogsItForEmailLog() throws Exception {
		SplashNew2020 home = Device.home();
		LocalServers.mail.purgeEmailFromAllMailboxes();
		home.findViewById(android.R.id.content).performLongClick();
		Device.idle();
		AlertDialog describe = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Describe your issue :", shadowOf(describe).getMessage().toString());
		((EditText) shadowOf(describe).getView()).setText("Quota count is wrong");
		describe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.email).performClick();
		Device.idle();
		assertEquals("Mail sent successfully", ShadowToast.getTextOfLatestToast());

		// The first report's number is the device id followed by "-0001".
		String no = ClsDeclaration.gdeviceId + "-0001";
		MimeMessage m = LocalServers.mail.getReceivedMessages()[0];
		assertEquals("RED: Issue " + no + " Center-Hyderabad", m.getSubject());
		MimeMultipart parts = (MimeMultipart) m.getContent();
		assertTrue(((String) parts.getBodyPart(0).getContent()).contains("<th> Issue </th> <td> Quota count is wrong</td>"));
		// Part 1 is the screenshot attachment, named with the centre suffix and the screen name.
		assertTrue(parts.getBodyPart(1).getFileName(), parts.getBodyPart(1).getFileName().endsWith("_HYD_Home Screen.jpg"));

		// HomeScreen.tap returns the intent for drawer item 6, which builds the EmailLog screen.
		EmailLog log = Robolectric.buildActivity(EmailLog.class, HomeScreen.tap(home, 6)).setup().get();
		Device.idle();
		String latest = (String) ((ListView) log.findViewById(R.id.lstEmailLog)).getAdapter().getItem(0);
		// Each log entry starts with the issue number and ends with a new line, then "screen :
		// issue".
		assertTrue(latest, latest.startsWith(no) && latest.endsWith("\nHome Screen : Quota count is wrong"));
	}

	@Test
	public void screenReportOfACentreWithAnApostropheIsLogged() throws Exception {
		// A centre name with an apostrophe must pass into the office table unchanged.
		HomeScreen.register("St. Mary's", "04", "904");
		LocalServers.start();
		SplashNew2020 home = HomeScreen.start();
		home.findViewById(android.R.id.content).performLongClick();
		Device.idle();
		AlertDialog describe = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(describe).getView()).setText("Centre list is wrong");
		describe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.email).performClick();
		Device.idle();
		assertEquals("Mail sent successfully", ShadowToast.getTextOfLatestToast());
		try (java.sql.Connection office = Device.office()) {
			// Reads the newest row for device 904 (highest SrNo), with its three columns joined by
			// "|".
			assertEquals("St. Mary's|Home Screen|Centre list is wrong", SynchActivityTest.one(office,
					"select CenterName, QName, Feedback from RED_EmailLog where Device_Id='904' order by SrNo desc"));
		}
	}
}
