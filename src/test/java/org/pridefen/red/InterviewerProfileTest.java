/*
 * Walks the interviewer profile screen on a registered device: the field toasts in the order the
 * fields are checked, a camera photo with no face, then a full save. The saved values are read
 * back from profileIni and the photo from the project folder, and reopening the screen shows the
 * stored photo with a click listener.
 */
package org.pridefen.red;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterviewerProfileTest {

	@Test
	public void profileChecksTheFourFieldsAndSavesThePhoto() throws Exception {
		Device.prepare();
		SplashNew2020 home = Device.launch();
		Device.register("0000", "SRN-3", 0);
		InterviewerProfile p = Device.next(home, InterviewerProfile.class);

		// Each row fills one more field correctly and names the toast expected; both codes need
		// five digits, so "1001" and "2001" are refused.
		String[][] steps = {
				{"", "", "", "", "Please Enter Team Leader Name"},
				{"Ravi Teja", "", "", "", "Please Enter Interviwer Name"},
				{"Ravi Teja", "1001", "Sita Devi", "", "Please Enter 5 digit Team Leader Code"},
				{"Ravi Teja", "10001", "Sita Devi", "2001", "Please Enter 5 digit Interviwer Code"}};
		for (String[] s : steps) {
			Device.profile(p, s[0], s[1], s[2], s[3]);
			assertEquals(s[4], ShadowToast.getTextOfLatestToast());
		}

		p.findViewById(R.id.buttoncapture1).performClick();
		Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A blank 160×120 bitmap returned as the camera's "data" extra raises the No Face Found
		// alert.
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
		assertEquals("No Face Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Five-digit codes and a long interviewer name are accepted, and the screen finishes.
		Device.profile(p, "Ravi Teja", "10001", "Venkata Naga Sita Mahalakshmi Devi Kondapalli", "20001");
		assertTrue(p.isFinishing());
		Properties profile = new ClsFunction().ReadIniProps(new ClsDeclaration().profileIni);
		assertEquals("Ravi Teja", profile.get("TLname"));
		assertEquals("10001", profile.get("TLcode"));
		assertEquals("Venkata Naga Sita Mahalakshmi Devi Kondapalli", profile.get("INname"));
		assertEquals("20001", profile.get("INcode"));
		// The photo is stored as the device id followed by _Profile.jpg and must not be empty.
		assertTrue(new File(ClsDeclaration.projectDirectory, ClsDeclaration.gdeviceId + "_Profile.jpg").length() > 0);

		// opened again the photo is shown; Done without a new photo keeps it for the next time
		InterviewerProfile again = Robolectric.buildActivity(InterviewerProfile.class).setup().get();
		assertTrue(again.findViewById(R.id.profileview).hasOnClickListeners());
		again.findViewById(R.id.btnDone).performClick();
		assertTrue(Robolectric.buildActivity(InterviewerProfile.class).setup().get().findViewById(R.id.profileview).hasOnClickListeners());
	}
}
