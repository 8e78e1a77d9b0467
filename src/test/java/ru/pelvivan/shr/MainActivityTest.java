/*
 * Checks MainActivity's menu, level table and stored progress under Robolectric: the flipper's
 * screens and where the ad view sits, the levels open on first run and how the table draws them,
 * which cells start Game, how levelCompleted keeps best times and opens levels, and the single
 * vote prompt on back. Level data is stored and read through MainActivity's own calls, so it
 * carries across the steps of a test.
 */
package ru.pelvivan.shr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		// Lets the looper clock run 200 ms so work the click posts with a short delay is done
		// before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	static int shown(MainActivity activity) {
		return ((ViewFlipper)activity.findViewById(R.id.flipper)).getDisplayedChild();
	}

	static int background(MainActivity activity, int level) {
		// Robolectric's shadow tells which drawable resource the background was created from.
		return shadowOf(activity.findViewById(level).getBackground()).getCreatedFromResId();
	}

	@Test
	public void menuSwitchesScreensAndMovesTheHiddenAd() throws Exception {
		MainActivity activity = Launcher.start().get();
		View ad = activity.adView;
		// The ad view moves to the bar of whichever screen shows.
		assertEquals(R.id.blayout, ((View)ad.getParent()).getId());
		click(activity, R.id.start);
		assertEquals(MainActivity.ACT_SELECT_LEVEL, shown(activity));
		assertEquals(R.id.blayout2, ((View)ad.getParent()).getId());
		activity.onBackPressed();
		assertEquals(MainActivity.ACT_MAIN, shown(activity));
		assertEquals(R.id.blayout, ((View)ad.getParent()).getId());
		click(activity, R.id.info);
		assertEquals(MainActivity.ACT_INFO, shown(activity));
		activity.onBackPressed();
		assertEquals(MainActivity.ACT_MAIN, shown(activity));
		// AdView's load reports a failure, so the ad stays hidden.
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void firstRunOpensThreeLevelsOfThreeDifficultiesAndTheTableShowsThem() throws Exception {
		MainActivity activity = Launcher.start().get();
		// The first three levels of each of the first three difficulties, sorted as binarySearch
		// needs.
		int[] open = {0, 1, 2, 50, 51, 52, 100, 101, 102};
		int[] data = MainActivity.getCompletedLevels(activity);
		for (int i = 0; i < MainActivity.MAX_LEVEL; i++)
			assertEquals(Arrays.binarySearch(open, i) >= 0 ? MainActivity.STATE_OPEN : MainActivity.STATE_CLOSED, data[i]);
		click(activity, R.id.start);
		// In the first difficulty, level view 3 is open with its label shown and view 4 locked
		// with it gone.
		assertEquals(R.drawable.lbg, background(activity, 3));
		assertEquals(View.VISIBLE, activity.findViewById(3 + MainActivity.TX_ID_OFFSET).getVisibility());
		assertEquals(R.drawable.lbglocked, background(activity, 4));
		assertEquals(View.GONE, activity.findViewById(4 + MainActivity.TX_ID_OFFSET).getVisibility());

		click(activity, R.id.l2);
		// Level 101 in the third table is open and drawn with that difficulty's background.
		assertEquals(R.drawable.lbg2, background(activity, 1));
		click(activity, R.id.l2);
		// After a second tap l2's text is red and l0's black; choosing l3 turns l2 black again.
		assertEquals(Color.RED, ((Button)activity.findViewById(R.id.l2)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((Button)activity.findViewById(R.id.l0)).getCurrentTextColor());
		click(activity, R.id.l3);
		// Level 151 is not open on first run.
		assertEquals(R.drawable.lbglocked, background(activity, 1));
		assertEquals(Color.BLACK, ((Button)activity.findViewById(R.id.l2)).getCurrentTextColor());
	}

	@Test
	public void onlyAnOpenLevelStartsTheGame() throws Exception {
		MainActivity activity = Launcher.start().get();
		click(activity, R.id.start);
		click(activity, R.id.l1);
		// View 4 of the second table is level 54, closed, so nothing starts; view 2 is level 52.
		click(activity, 4);
		assertNull(shadowOf(activity).getNextStartedActivity());
		click(activity, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Game.class.getName(), intent.getComponent().getClassName());
		assertEquals(52, intent.getIntExtra("level", 0));
		assertEquals(false, intent.getBooleanExtra("newgame", true));
	}

	@Test
	public void levelCompletedStoresTheBestTimeAndOpensLevels() {
		Context context = RuntimeEnvironment.getApplication();
		int[] data = new int[MainActivity.MAX_LEVEL];
		data[0] = data[1] = data[2] = MainActivity.STATE_OPEN;
		MainActivity.saveLevelsStatuses(context, data);
		MainActivity.levelCompleted(context, 2, 100);
		// A slower second time does not replace 100; a faster one later does.
		MainActivity.levelCompleted(context, 2, 120);
		data = MainActivity.getCompletedLevels(context);
		assertEquals(100, data[1]);
		// Completing level 2 opens level 4 and no further.
		assertEquals(MainActivity.STATE_OPEN, data[3]);
		assertEquals(MainActivity.STATE_CLOSED, data[4]);
		MainActivity.levelCompleted(context, 2, 90);
		assertEquals(90, MainActivity.getCompletedLevels(context)[1]);

		// All of the first 150 levels get time 30, except level 150, left open.
		Arrays.fill(data, 0, 150, 30);
		data[149] = MainActivity.STATE_OPEN;
		MainActivity.saveLevelsStatuses(context, data);
		MainActivity.levelCompleted(context, 150, 40);
		data = MainActivity.getCompletedLevels(context);
		// Completing level 150 sets the entries of levels 151 to 153 to -1 and leaves level 154 at
		// 0.
		assertArrayEquals(new int[] {-1, -1, -1, 0}, Arrays.copyOfRange(data, 150, 154));
	}

	@Test
	public void backAsksOnceToVoteAtTwentyLevels() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int[] data = new int[MainActivity.MAX_LEVEL];
		// Nineteen entries open and none completed: back finishes with no dialog.
		Arrays.fill(data, 0, 19, MainActivity.STATE_OPEN);
		MainActivity.saveLevelsStatuses(context, data);
		MainActivity activity = Launcher.start().get();
		activity.onBackPressed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(activity.isFinishing());

		// A time for level 20 makes back ask to vote.
		data[19] = 55;
		MainActivity.saveLevelsStatuses(context, data);
		// Back while the menu is still loading.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button opens the trial version's page.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(MainActivity.URI_TRIAL_VERSION, intent.getDataString());

		ShadowAlertDialog.reset();
		// Once the prompt has been answered, a later start does not ask again.
		activity = Launcher.start().get();
		activity.onBackPressed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void infoShowsTheVersion() {
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		// Info's label differs from the main screen's by its colon.
		assertEquals("version: 1.0", ((TextView)info.findViewById(R.id.copyright)).getText().toString());
	}
}
