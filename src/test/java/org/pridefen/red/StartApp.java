package org.pridefen.red;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/** Starts the app as on a device (README, "Start"): the office's servers up, the permissions granted; the first
 *  start registers the device through the app's own dialogs, the next start shows the home screen, saved to
 *  target/start.png with its visible texts printed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h1000dp")
public class StartApp {

	/**
	 * Registers on the first launch, then checks the home screen on a second launch, with its
	 * drawer open.
	 */
	@Test
	public void start() throws Exception {
		Device.prepare();
		Device.launch();
		Device.register("0000", "SRN-0001", 0);
		SplashNew2020 home = Device.launch();
		((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
		Device.idle();

		// The decor view spans the whole window, so the drawer and the home screen are both in the
		// shot.
		View screen = home.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (OutputStream png = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Home screen (target/start.png):");
		print(screen);
	}

	static void print(View v) {
		// isShown is false when this view or any ancestor is not visible, so texts hidden by the
		// open drawer are left out.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
