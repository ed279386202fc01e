package org.pridefen.red;

import android.content.Intent;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.GregorianCalendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The festival greeting: on a date of <P>_FestTheme.xml the home screen opens FestThemeActivity once that day.
 *  SplashNew2020 is instrumented so that its System.currentTimeMillis() reads Robolectric's settable clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.pridefen.red.SplashNew2020")
public class FestThemeTest {

	@Before
	public void festivalDay() {
		HomeScreen.register("Hyderabad", "01", "101");
		// No active network while the home screen starts.
		HomeScreen.online(false);
		// GregorianCalendar counts months from 0, so the 7 here is the 8 in the "15-8-2026" Date
		// extra and the FestmNow ini keys the tests check.
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, 7, 15, 12, 0).getTimeInMillis());
		// Every media source reports a 4000 ms length and no preparation delay, so the theme's
		// audio can start as soon as it is opened.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(4000, 0));
	}

	/** The home screen starts and opens the theme with this centre's images and the audio. */
	private FestThemeActivity theme() {
		HomeScreen.start();
		Intent i = HomeScreen.startedByHome;
		assertEquals(FestThemeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("Fest1.png;Fest2.png", i.getStringExtra("ImageName"));
		assertEquals("15-8-2026", i.getStringExtra("Date"));
		FestThemeActivity f = Robolectric.buildActivity(FestThemeActivity.class, i).setup().get();
		// Runs the work the activity posted, so the first image and the audio are up before the
		// checks.
		shadowOf(getMainLooper()).idle();
		assertNotNull(f.findViewById(R.id.animation_view).getBackground());	// the first image is up
		assertTrue(f.mMediaPlayer.isPlaying());	// the audio asset opened and loops
		// This ini key marks the day's greeting as shown; the second start in the dislike test
		// depends on it.
		assertEquals("1", new ClsFunction().ReadFromIni("FestmNow15-8-2026", ClsDeclaration.projectIni));
		return f;
	}

	@Test
	public void likeIsStoredAndReachesTheNextInterview() throws Exception {
		FestThemeActivity f = theme();
		f.findViewById(R.id.imgLike).performClick();
		assertTrue(f.isFinishing());
		assertEquals("1", new ClsFunction().ReadFromIni("FestmNow15-8-2026Rate", ClsDeclaration.projectIni));

		// Start Survey opens Login2020; its Next writes the new interview's row
		Login2020 login = Robolectric.buildActivity(Login2020.class).setup().get();
		login.findViewById(R.id.btnNext1).performClick();
		// Lets Next's delayed work run on the paused main looper before the data folder is read.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// data[0] assumes the centre's folder holds just the one file this interview wrote.
		File[] data = new File(ClsDeclaration.projectDirectory + "/Data/Hyderabad").listFiles();
		String row = new String(Files.readAllBytes(data[0].toPath()), "UTF-8");
		assertTrue(row, row.contains("<FestThemeRate>1</FestThemeRate>"));
	}

	@Test
	public void dislikeIsStoredAndTheGreetingShowsOnceADay() {
		theme().findViewById(R.id.imgDislike).performClick();
		assertEquals("0", new ClsFunction().ReadFromIni("FestmNow15-8-2026Rate", ClsDeclaration.projectIni));

		// Cleared, so the final check proves the second start read the rating back from the ini.
		ClsDeclaration.FestRating = "";
		HomeScreen.start();
		// The greeting was already shown today, so this start opens nothing.
		assertNull(HomeScreen.startedByHome);
		assertEquals("0", ClsDeclaration.FestRating);	// read back for the day's interviews
	}
}
