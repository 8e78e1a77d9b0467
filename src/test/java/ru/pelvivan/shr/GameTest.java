/*
 * Drives Game under Robolectric through its views: helpers start a level by intent, select a cell
 * and then click or long-click a chooser image by Game's id offsets, count a cell's child rows,
 * and tap a hint to get its dialog. The saved state file and MainActivity's stored levels carry
 * over between the steps of a test, which the resume and solving tests rely on.
 */
package ru.pelvivan.shr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * setup() takes the activity through create and resume, so any saved state is loaded and the
	 * timer is queued.
	 */
	static ActivityController<Game> open(int level, boolean newGame) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra("level", level).putExtra("newgame", newGame);
		return Robolectric.buildActivity(Game.class, intent).setup();
	}

	/**
	 * The cell is selected first because chooser images exist only while a cell is selected.
	 */
	static void choose(Game game, int cell, int image) {
		game.findViewById(cell + Game.CELL_ID_OFFSET).performClick();
		game.findViewById(image + Game.IMAGE_ID_OFFSET).performClick();
	}

	static void strike(Game game, int cell, int image) {
		game.findViewById(cell + Game.CELL_ID_OFFSET).performClick();
		game.findViewById(image + Game.IMAGE_ID_OFFSET).performLongClick();
	}

	/**
	 * An unset cell holds one row per three candidates, a set cell a single image.
	 */
	static int shown(Game game, int cell) {
		return ((ViewGroup)game.findViewById(cell + Game.CELL_ID_OFFSET)).getChildCount();
	}

	static AlertDialog tapHint(Game game, int hint) {
		game.findViewById(hint + Game.HINT_ID_OFFSET).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work the button posts, such as closing the dialog, before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLevelFromTheTableShowsItsBoardAndHints() throws Exception {
		MainActivity main = Launcher.start().get();
		MainActivityTest.click(main, R.id.start);
		MainActivityTest.click(main, R.id.l1);
		// Level view 1 of the second difficulty is level 51, whose size is 4 + 50 / 50 = 5.
		MainActivityTest.click(main, 1);
		Game game = Robolectric.buildActivity(Game.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Level level = new Level(game, 51);
		assertEquals(5, game.cells);
		for (int cell = 0; cell < 25; cell++)
			assertEquals(2, shown(game, cell));
		// The 25 cells use ids 1000 to 1024 only.
		assertNull(game.findViewById(25 + Game.CELL_ID_OFFSET));
		assertEquals(level.hints.length, ((ViewGroup)game.findViewById(R.id.hints)).getChildCount());
	}

	@Test
	public void settingAndStrikingImages() {
		Game game = open(1, true).get();
		choose(game, 0, 2);
		assertTrue(game.gl.isCellSet(0));
		assertEquals(1, shown(game, 0));
		for (int cell = 1; cell < 4; cell++)
			assertFalse(game.gl.gs.cellStates[cell].images[2]);
		assertEquals(0, ((ViewGroup)game.findViewById(R.id.chooser)).getChildCount());

		// The long click keeps cell 1 selected, so its chooser still shows, with image 0 dimmed.
		strike(game, 1, 0);
		assertEquals(Game.DIMMED, game.findViewById(Game.IMAGE_ID_OFFSET).getAlpha(), 0);
		assertFalse(game.gl.isCellSet(1));
		// Of cell 1's images 0 to 3, image 2 went to cell 0 and 0 and 1 are struck, leaving 3,
		// which is set.
		strike(game, 1, 1);
		assertTrue(game.gl.isCellSet(1));
		assertEquals(3, game.gl.getSetCellIdx(1));
	}

	@Test
	public void hintDialogHidesAndRestoresAndComesBackOnRebuild() {
		ActivityController<Game> controller = open(1, true);
		// The positive button of an active hint hides it.
		press(tapHint(controller.get(), 0));
		assertFalse(controller.get().gl.isHintActive(0));
		assertEquals(Game.DIMMED, controller.get().findViewById(Game.HINT_ID_OFFSET).getAlpha(), 0);
		assertTrue(tapHint(controller.get(), 0).isShowing());

		// Recreating pauses (saving the open dialog), destroys (closing it) and builds a new
		// instance that reopens it from the file.
		Game game = controller.recreate().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		press(dialog);
		assertTrue(game.gl.isHintActive(0));
		assertFalse(game.gl.isModalShown());
	}

	@Test
	public void undoTakesBackSetsCandidatesAndHints() {
		Game game = open(1, true).get();
		View undo = game.findViewById(R.id.undo);
		assertFalse(undo.isEnabled());
		choose(game, 0, 2);
		// Setting the same image again is its own undo step, as the third undo shows.
		choose(game, 0, 2);
		strike(game, 0, 1);
		press(tapHint(game, 0));
		undo.performClick();
		assertTrue(game.gl.isHintActive(0));
		undo.performClick();
		assertTrue(game.gl.isCellSet(0));
		assertFalse(game.gl.gs.cellStates[0].images[1]);
		undo.performClick();
		assertTrue(game.gl.isCellSet(0));
		undo.performClick();
		assertFalse(game.gl.isCellSet(0));
		// Undoing the first set also gives cell 1 back candidate 2.
		assertTrue(game.gl.gs.cellStates[1].images[2]);
		assertEquals(2, shown(game, 0)); // its four candidates in two rows
		assertFalse(undo.isEnabled());
	}

	@Test
	public void undoKeepsTheLastStepsOfTheRing() {
		GameLogic logic = new GameLogic(1, RuntimeEnvironment.getApplication(), null);
		for (int i = 0; i < GameLogic.HISTORY_MAX + 5; i++)
			logic.toggleSmallImage(i % 16, i % 4);
		int undone = 0;
		while (logic.hasUndo()) {
			logic.undo();
			undone++;
		}
		assertEquals(GameLogic.HISTORY_MAX - 1, undone);
		assertFalse(logic.gs.cellStates[5].images[1]);
		assertTrue(logic.gs.cellStates[6].images[2]);
	}

	@Test
	public void solvingStoresTheTimeOpensTheNextLevelAndStartsFreshAfter() throws Exception {
		ActivityController<MainActivity> main = Launcher.start();
		Game game = open(1, false).get();
		Level level = new Level(game, 1);
		// 65 seconds run the timer 65 times, hence 01:05 below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		// solution holds group * 4 + image, so % 4 is the image; adding 1 picks a wrong one.
		choose(game, 0, (level.solution[0] + 1) % 4);
		assertFalse(game.gl.checkForWin());
		for (int cell = 0; cell < 16; cell++)
			choose(game, cell, level.solution[cell] % 4);
		assertTrue(game.isFinishing());
		assertEquals("Solved in 01:05", ShadowToast.getTextOfLatestToast());
		int[] data = MainActivity.getCompletedLevels(game);
		assertEquals(65, data[0]);
		// Solving level 1 stored its time and opened level 4.
		assertEquals(MainActivity.STATE_OPEN, data[3]);

		// Pause and resume make the menu read the stored levels again.
		main.pause().resume();
		MainActivityTest.click(main.get(), R.id.start);
		assertEquals("01:05", ((TextView)main.get().findViewById(1 + MainActivity.TX2_ID_OFFSET)).getText().toString());
		assertEquals(View.VISIBLE, main.get().findViewById(1 + MainActivity.LL_ID_OFFSET).getVisibility());
		// A solved saved state is not resumed.
		assertFalse(open(1, false).get().gl.isCellSet(0));
	}

	@Test
	public void aLeftLevelResumesUnlessNewOrAnother() {
		ActivityController<Game> controller = open(2, true);
		choose(controller.get(), 0, 1);
		// Destroying after the pause leaves level 2's state in the file.
		controller.pause().stop().destroy();
		assertTrue(open(2, false).get().gl.isCellSet(0));
		// The saved state is of level 2, so level 3 starts fresh.
		assertFalse(open(3, false).get().gl.isCellSet(0));
		ActivityController<Game> fresh = open(2, true);
		choose(fresh.get(), 5, 1);
		// Pausing the new game overwrites the earlier save, so reopening level 2 shows cell 5 set
		// but not cell 0.
		fresh.pause();
		Game game = open(2, false).get();
		assertFalse(game.gl.isCellSet(0));
		assertTrue(game.gl.isCellSet(5));
	}
}
