/*
 * Checks that two paths open the same store page as an ACTION_VIEW intent: drawer item 12 on the
 * home screen, and the content intent of the new-version notification. Before each test the device
 * is registered through HomeScreen.register. The notification test puts an update row into the
 * local office database so that the start posts the notification, and removes the row whatever the
 * outcome.
 */
package org.pridefen.red;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;

import tdsstub.TdsServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The store page: drawer 12 (Download APK) and the tap on the new-version notification open the same page. */
@RunWith(RobolectricTestRunner.class)
public class StorePageTest {

	/**
	 * Expected data of the view intent; its id parameter is the app's package name.
	 */
	static final String STORE = "https://play.google.com/store/apps/details?id=org.pridefen.red";

	@Before
	public void registered() {
		HomeScreen.register("Hyderabad", "01", "101");
	}

	@Test
	public void downloadApkOpensTheStorePage() {
		HomeScreen.online(false);
		Intent i = HomeScreen.tap(HomeScreen.start(), 12);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(STORE, i.getDataString());
	}

	@Test
	public void newVersionNotificationTapOpensTheStorePage() throws Exception {
		LocalServers.start();
		ClsDeclaration d = new ClsDeclaration();
		try (Connection c = TdsServer.h2(ClsDeclaration.projectName, "", d.userName, d.password)) {
			// A SwUpdate row for version 9.9.9 makes the start post notification 9999 with that
			// version in its title. The finally deletes the row so later starts see no update.
			c.createStatement().executeUpdate("insert into SwUpdate values ('9.9.9', 1, '1', 0)");
			try {
				HomeScreen.start();
			} finally {
				c.createStatement().executeUpdate("delete from SwUpdate where swversion='9.9.9'");
			}
		}
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Software Version 9.9.9 Available.", shadowOf(nm).getNotification(9999).extras.getString(Notification.EXTRA_TITLE));
		// Sending the content intent starts an activity, which is read back from the application's
		// queue of started activities.
		shadowOf(nm).getNotification(9999).contentIntent.send();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(STORE, i.getDataString());
	}
}
