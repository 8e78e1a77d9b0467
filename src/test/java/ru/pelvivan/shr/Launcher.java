/*
 * Starts MainActivity from the package's launch intent under Robolectric with native graphics,
 * waits out its loading screen, checks the main menu and draws the window into a PNG. start() is
 * shared by the other tests to reach the menu the way a user does.
 */
package ru.pelvivan.shr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does, in Robolectric: the manifest's launcher activity shows its
 * loading text, then after its 1.3 s delay the main screen, saved to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/** Builds the launcher activity and lets its loading delay pass. */
	static ActivityController<MainActivity> start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ru.pelvivan.shr");
		// The launch intent must name MainActivity.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		assertNotNull(controller.get().findViewById(R.id.loading));
		// Waits longer than the loading delay, then runs the main looper's due tasks so the menu
		// replaces the loading view.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void showsTheMainScreen() throws Exception {
		MainActivity activity = start().get();
		assertNull(activity.findViewById(R.id.loading));
		assertEquals(MainActivity.ACT_MAIN, ((ViewFlipper)activity.findViewById(R.id.flipper)).getDisplayedChild());
		String title = ((TextView)activity.findViewById(R.id.title)).getText().toString();
		String version = ((TextView)activity.findViewById(R.id.copyright)).getText().toString();
		assertEquals("version 1.0", version);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.info).getVisibility());

		View screen = activity.getWindow().getDecorView();
		// Native graphics mode makes the decor view draw real pixels into the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen: " + title + ", " + version + ", buttons Start and Info, ad bar; picture in target/main-screen.png");
	}
}
