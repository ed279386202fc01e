/*
 * Robolectric tests for drawer positions 5, 16 and 17, which each open a screen holding a WebView.
 * Setup registers the device and starts the home screen offline. One test switches online and
 * reads the URL each WebView was asked to load. The other checks that Guide and About refuse to
 * open offline and show a toast.
 */
package org.pridefen.red;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Drawer 5, 16 and 17: Overall quota, Guide and About, each a WebView on its page (Robolectric's WebView fetches nothing). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	private SplashNew2020 home;

	@Before
	public void registered() {
		HomeScreen.register("Hyderabad", "01", "101");
		// Starting offline keeps the home screen from fetching anything; each test sets
		// connectivity before it taps.
		HomeScreen.online(false);
		home = HomeScreen.start();
	}

	private String page(int position, Class<? extends Activity> screen, int webView) {
		Intent i = HomeScreen.tap(home, position);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// Robolectric's WebView fetches nothing, so the shadow's last loaded URL is the only thing
		// the test can observe.
		return shadowOf((WebView) Robolectric.buildActivity(screen, i).setup().get().findViewById(webView)).getLastLoadedUrl();
	}

	@Test
	public void eachOpensItsPage() {
		HomeScreen.online(true);
		assertEquals("https://survey-portal.example/Trial1/Trial27/KPI.aspx?red_506_2020", page(5, OverAllQuota.class, R.id.webView1));
		assertEquals("https://helpdesk.example/trial1/trial27/help.aspx", page(16, Guide.class, R.id.webView1));
		assertEquals("http://www.aboutpage.example/aboutus.html", page(17, AboutVKSActivity.class, R.id.webView));
	}

	@Test
	public void guideAndAboutNeedInternet() {
		for (int position : new int[] {16, 17}) {
			// A null intent means no screen was started.
			assertNull(HomeScreen.tap(home, position));
			assertEquals("No Internet Available", ShadowToast.getTextOfLatestToast());
			// Resetting keeps the next iteration from passing on the previous toast.
			ShadowToast.reset();
		}
	}
}
