/*
 * Robolectric tests of the first-start permission screen. Each test resets the project, starts the
 * local servers and grants only the install-time permissions, then launches the splash, which
 * hands over to PermissionActivity. Each row's switch there asks the system for one permission;
 * the test answers that request by granting through the shadow application and delivering a
 * result. OK leads on to the splash only when all six are granted. A cancelled request followed by
 * a grant made outside the app must not lead to another request.
 */
package org.pridefen.red;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen 1000 dp tall fits all six rows, so the ListView has a child view for every permission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PermissionActivityTest {

	@Test
	public void firstStartListsThePermissionsThenOkLoadsTheProject() throws Exception {
		TestProject.reset();
		LocalServers.start();
		// granted at install; the six listed are asked at run time
		shadowOf(Device.app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.WAKE_LOCK, "android.permission.READ_PROFILE");
		SplashNew2020 first = Device.launch();
		// Before the permissions are handled, the splash shows no version text.
		assertEquals("", ((TextView) first.findViewById(R.id.tvAppVersion)).getText().toString());
		PermissionActivity perms = Device.next(first, PermissionActivity.class);

		ListView list = perms.findViewById(R.id.lstPermission);
		String names = "";
		for (int i = 0; i < list.getChildCount(); i++)
			names += ((TextView) list.getChildAt(i).findViewById(R.id.txtPermissionName)).getText() + " ";
		// The rows list the six run-time permissions in this order, and allow's row indexes depend
		// on that order.
		assertEquals("Camera Contacts Location Microphone Phone Storage ", names);

		allow(perms, 0, Manifest.permission.CAMERA);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.txtPermissionStatus).getVisibility());
		perms.findViewById(R.id.btnOK).performClick();
		// With only the camera granted, OK shows this message and the screen stays.
		assertEquals("Kindly turn on all permission to proceed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		allow(perms, 1, Manifest.permission.READ_CONTACTS);
		allow(perms, 2, Manifest.permission.ACCESS_FINE_LOCATION);
		allow(perms, 3, Manifest.permission.RECORD_AUDIO);
		allow(perms, 4, Manifest.permission.READ_PHONE_STATE);
		allow(perms, 5, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		perms.findViewById(R.id.btnOK).performClick();
		// Once all six are granted, OK finishes the screen, and the splash shows the app version.
		assertTrue(perms.isFinishing());
		SplashNew2020 home = Device.next(perms, SplashNew2020.class);
		assertEquals("App Version :1.0", ((TextView) home.findViewById(R.id.tvAppVersion)).getText().toString());
	}

	@Test
	public void interruptedRequestAndAGrantInTheSettingsAskNothingMore() throws Exception {
		TestProject.reset();
		LocalServers.start();
		shadowOf(Device.app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.WAKE_LOCK, "android.permission.READ_PROFILE");
		PermissionActivity perms = Device.next(Device.launch(), PermissionActivity.class);
		ListView list = perms.findViewById(R.id.lstPermission);
		// the system's dialog is interrupted: it answers with no permissions and no results
		list.getChildAt(0).findViewById(R.id.togglePermission).performClick();
		// A cancelled result with no data is what an interrupted system dialog returns.
		shadowOf(perms).receiveResult(shadowOf(perms).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		Device.idle();
		// A cancelled request leaves the row's status hidden.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.txtPermissionStatus).getVisibility());
		// Drains every request still queued, so the check after OK sees only requests made by OK.
		while (shadowOf(perms).getNextStartedActivityForResult() != null)
			;
		// the user turns the camera on in the system's settings instead; OK shows it without asking again
		shadowOf(Device.app()).grantPermissions(Manifest.permission.CAMERA);
		perms.findViewById(R.id.btnOK).performClick();
		Device.idle();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.txtPermissionStatus).getVisibility());
		// The camera is shown as granted without a new system request.
		assertNull(shadowOf(perms).getNextStartedActivityForResult());
	}

	/** The row's switch asks the system, and the user allows it in the system's dialog. */
	static void allow(PermissionActivity perms, int row, String permission) {
		((ListView) perms.findViewById(R.id.lstPermission)).getChildAt(row).findViewById(R.id.togglePermission).performClick();
		// The switch must have asked for this permission first.
		assertEquals(permission, shadowOf(perms).getLastRequestedPermission().requestedPermissions[0]);
		Intent ask = shadowOf(perms).getNextStartedActivityForResult().intent;
		// The grant is made before the result arrives, so a permission check run while handling
		// the result already sees it.
		shadowOf(Device.app()).grantPermissions(permission);
		// The result carries the permission names and grant codes as the extras of a system
		// permission request.
		shadowOf(perms).receiveResult(ask, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {permission})
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED}));
		// Runs the work posted to the main looper, so the row's status is updated before the
		// caller checks it.
		Device.idle();
	}
}
