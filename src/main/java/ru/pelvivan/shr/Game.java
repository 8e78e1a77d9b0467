/*
 * Runs one level: a table of cells × cells views (one row per group), a chooser row for the
 * selected cell and a hint list, all drawn from gl.gs. Clicks and long clicks are told apart by
 * view id range and turned into GameLogic calls; redraw then repaints every cell, the chooser, the
 * hint alphas, the undo button and the time. A Runnable on the Handler adds a tick each second
 * between onResume and onPause. onPause serializes gl.gs to a private file, which onCreate reads
 * back unless a fresh launch asked for a new game. A solved board is passed to MainActivity and
 * the screen finishes.
 */
package ru.pelvivan.shr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Game extends Activity implements View.OnClickListener, View.OnLongClickListener {

	GameLogic              gl;
	int                    level;
	int                    cells;
	int                    cellSize;
	int                    smallSize;
	int                    hintSize;
	String[]               hintTypes;
	TextView               tvTime;
	Button                 btUndo;
	AlertDialog            dialog;
	Handler                handler = new Handler();
	static final String    GAME_STATE = "gs.data";
	static final int       MODAL_HINT = 1;
	/**
	 * Cell, chooser and hint views get ids in these ranges so onClick can tell them apart by range
	 * alone; this relies on cells * cells staying under 1000.
	 */
	static final int       CELL_ID_OFFSET = 1000;
	static final int       IMAGE_ID_OFFSET = 2000;
	static final int       HINT_ID_OFFSET = 3000;
	static final int       SMALL_PER_ROW = 3;
	static final int       CELL_MARGIN = 1;
	static final int       BOARD_HEIGHT_PERCENT = 55;
	static final int       HINT_SIZE_DP = 32;
	static final int       TICK = 1000;
	static final float     DIMMED = 0.3f;
	static final int       COLOR_CELL = Color.rgb(236, 239, 241);
	static final int       COLOR_SELECTED = Color.rgb(144, 202, 249);

	// gs.ticks counts the seconds while the screen is shown.
	Runnable timer = new Runnable() {
		@Override
		public void run() {
			// The count lives in the game state, so it is saved and resumed with the moves.
			gl.gs.ticks++;
			tvTime.setText(MainActivity.getTimerValue(gl.gs.ticks));
			// Reposts itself each second until onPause removes it.
			handler.postDelayed(this, TICK);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game);
		level = getIntent().getIntExtra("level", 1);
		// GameLogic starts fresh when the saved state is of another level or completed; a
		// rebuilt screen always resumes.
		boolean newGame = savedInstanceState == null && getIntent().getBooleanExtra("newgame", false);
		gl = new GameLogic(level, this, newGame ? null : loadState());
		cells = gl.getCells();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The board takes the whole width or 55% of the height, whichever is smaller, split into
		// equal cells; e.g. 1080 × 1920 pixels with 4 cells gives min(1080, 1056) / 4 = 264.
		cellSize = Math.min(dm.widthPixels, dm.heightPixels * BOARD_HEIGHT_PERCENT / 100) / cells;
		// Three small candidates fit across a cell's inner area: (264 - 2) / 3 = 87 in the example
		// above; a set cell shows its image at twice that size.
		smallSize = (cellSize - CELL_MARGIN * 2) / SMALL_PER_ROW;
		hintSize = (int)(HINT_SIZE_DP * dm.density);
		hintTypes = getResources().getStringArray(R.array.hint_types);
		tvTime = (TextView)findViewById(R.id.time);
		btUndo = (Button)findViewById(R.id.undo);
		btUndo.setOnClickListener(this);
		initBoard();
		initHints();
		// The views must exist before redraw; a hint dialog that was open when the state was saved
		// is reopened.
		redraw();
		if (gl.isModalShown())
			showHint(gl.getModalData());
	}

	/**
	 * Row g holds the cells of group g; cell id = group*cells + column gets the view id
	 * id+CELL_ID_OFFSET.
	 */
	public void initBoard() {
		TableLayout board = (TableLayout)findViewById(R.id.board);
		for (int g = 0; g < cells; g++) {
			TableRow row = new TableRow(this);
			for (int c = 0; c < cells; c++) {
				LinearLayout cell = new LinearLayout(this);
				// The inner size plus the two margins makes each cell exactly cellSize wide and
				// high.
				TableRow.LayoutParams lp = new TableRow.LayoutParams(cellSize - CELL_MARGIN * 2, cellSize - CELL_MARGIN * 2);
				lp.setMargins(CELL_MARGIN, CELL_MARGIN, CELL_MARGIN, CELL_MARGIN);
				cell.setLayoutParams(lp);
				cell.setOrientation(LinearLayout.VERTICAL);
				cell.setGravity(Gravity.CENTER);
				// E.g. with 4 cells, group 2, column 1 is cell 9 with view id 1009; drawCell and
				// onClick use the same mapping.
				cell.setId(g * cells + c + CELL_ID_OFFSET);
				cell.setOnClickListener(this);
				row.addView(cell);
			}
			board.addView(row);
		}
	}

	public void initHints() {
		LinearLayout list = (LinearLayout)findViewById(R.id.hints);
		for (int h = 0; h < gl.getHintsCount(); h++) {
			View v = hintView(h);
			// redraw later finds each hint view by this id to dim it.
			v.setId(h + HINT_ID_OFFSET);
			v.setOnClickListener(this);
			list.addView(v);
		}
	}

	/**
	 * obj, the word of the hint's type, then data0's image or, for a column hint, its number from
	 * 1, then data1's image for a "between" hint.
	 */
	public LinearLayout hintView(int hintId) {
		Level.Hint hint = gl.getHint(hintId);
		LinearLayout ll = new LinearLayout(this);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.addView(image(hint.objGroup, hint.objId, hintSize));
		ll.addView(text(hintTypes[hint.type - 1]));
		// For an exact hint dataId is a column, shown counting from 1: dataId 2 reads as 3.
		if (gl.isHintExact(hintId))
			ll.addView(text("" + (hint.dataId + 1)));
		else
			ll.addView(image(hint.dataGroup, hint.dataId, hintSize));
		if (gl.isHintBetween(hintId))
			ll.addView(image(hint.data1Group, hint.data1Id, hintSize));
		return ll;
	}

	public TextView text(String s) {
		TextView tv = new TextView(this);
		tv.setText(s);
		tv.setPadding(hintSize / 4, 0, hintSize / 4, 0);
		return tv;
	}

	/** Image idx of group g is the drawable img<g><idx>. */
	public ImageView image(int group, int idx, int size) {
		ImageView iv = new ImageView(this);
		// The drawable is found by name at run time, e.g. group 1, image 3 looks up img13.
		iv.setImageResource(getResources().getIdentifier("img" + group + idx, "drawable", getPackageName()));
		iv.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		return iv;
	}

	public void redraw() {
		for (int id = 0; id < cells * cells; id++)
			drawCell(id);
		// The chooser shows the selected cell's group; images that are no longer candidates are
		// dimmed.
		LinearLayout chooser = (LinearLayout)findViewById(R.id.chooser);
		chooser.removeAllViews();
		if (gl.isSelected()) {
			int cell = gl.getSelectedCell();
			for (int i = 0; i < cells; i++) {
				// cell / cells is the selected cell's group, so the chooser offers that group's
				// images at full cell size.
				ImageView iv = image(cell / cells, i, cellSize);
				iv.setId(i + IMAGE_ID_OFFSET);
				iv.setAlpha(gl.gs.cellStates[cell].images[i] ? 1f : DIMMED);
				iv.setOnClickListener(this);
				// A long click toggles the candidate instead of setting it.
				iv.setOnLongClickListener(this);
				chooser.addView(iv);
			}
		}
		for (int h = 0; h < gl.getHintsCount(); h++)
			findViewById(h + HINT_ID_OFFSET).setAlpha(gl.isHintActive(h) ? 1f : DIMMED);
		btUndo.setEnabled(gl.hasUndo());
		tvTime.setText(MainActivity.getTimerValue(gl.gs.ticks));
	}

	/** A set cell shows its image large, an unset one its candidates small. */
	public void drawCell(int id) {
		LinearLayout cell = (LinearLayout)findViewById(id + CELL_ID_OFFSET);
		cell.removeAllViews();
		cell.setBackgroundColor(gl.isSelected() && gl.getSelectedCell() == id ? COLOR_SELECTED : COLOR_CELL);
		int group = id / cells;
		if (gl.isCellSet(id)) {
			cell.addView(image(group, gl.getSetCellIdx(id), smallSize * 2));
			return;
		}
		LinearLayout row = null;
		// n counts shown candidates only, so a new row starts at every third one: five candidates
		// give rows of 3 and 2, four give 3 and 1.
		for (int i = 0, n = 0; i < cells; i++) {
			// Struck candidates leave no gap; with none left the cell stays empty.
			if (!gl.gs.cellStates[id].images[i])
				continue;
			if (n++ % SMALL_PER_ROW == 0) {
				row = new LinearLayout(this);
				row.setGravity(Gravity.CENTER);
				cell.addView(row);
			}
			row.addView(image(group, i, smallSize));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Undo is checked first, since resource ids are large numbers that would otherwise fall
		// into the hint range.
		if (id == R.id.undo)
			gl.undo();
		else if (id >= HINT_ID_OFFSET) {
			showHint(id - HINT_ID_OFFSET);
			return;
		} else if (id >= IMAGE_ID_OFFSET) {
			gl.setCell(gl.getSelectedCell(), id - IMAGE_ID_OFFSET);
			gl.deselectAll();
			afterMove();
			return;
		} else
			gl.selectCell(id - CELL_ID_OFFSET);
		redraw();
	}

	/** Removes a candidate or brings it back; the last candidate left is set. */
	@Override
	public boolean onLongClick(View v) {
		// Only chooser images have this listener, so a cell is selected here.
		int cell = gl.getSelectedCell();
		gl.toggleSmallImage(cell, v.getId() - IMAGE_ID_OFFSET);
		// Any value but -1 is set as the cell's image.
		int last = gl.getLastImageIdx(cell);
		if (last != -1)
			gl.setCell(cell, last);
		afterMove();
		// Returning true consumes the long click, so no click follows on the same image.
		return true;
	}

	/** A solved board stores the time, opens the next level and closes to the level table. */
	public void afterMove() {
		// The board is redrawn first so the last move is visible while the toast shows.
		redraw();
		if (gl.checkForWin()) {
			MainActivity.levelCompleted(this, level, gl.gs.ticks);
			Toast.makeText(this, getString(R.string.solved, MainActivity.getTimerValue(gl.gs.ticks)), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/** While the dialog is open the state holds MODAL_HINT, so a rebuilt screen opens it again. */
	public void showHint(final int hintId) {
		// Recorded before the dialog shows, so a pause while it is open saves it.
		gl.setModalId(MODAL_HINT, hintId);
		// Captured at opening: the button label and whether it hides or restores stay as they were
		// then.
		final boolean active = gl.isHintActive(hintId);
		dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.hint)
			.setView(hintView(hintId))
			.setPositiveButton(active ? R.string.hide : R.string.restore, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					if (active)
						gl.removeHint(hintId);
					else
						gl.restoreHint(hintId);
					redraw();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface d) {
					// Runs whenever the dialog closes: by either button, back, or the dismiss in
					// onDestroy, which comes after onPause has saved.
					gl.setModalId(0, 0);
				}
			})
			.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first tick comes a second after showing; removing it in onPause keeps only one timer
		// queued.
		handler.postDelayed(timer, TICK);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(timer);
		// Saved on every pause, so leaving or rebuilding the screen keeps moves, time and an open
		// hint.
		saveState();
	}

	@Override
	public void onDestroy() {
		// The state is saved already, so closing the dialog here keeps it for a rebuilt screen.
		if (dialog != null)
			dialog.dismiss();
		super.onDestroy();
	}

	public GameState loadState() {
		try (FileInputStream fis = openFileInput(GAME_STATE);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			// A missing or unreadable file gives null, which makes GameLogic start fresh.
			return (GameState)ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}

	public void saveState() {
		try {
			ObjectOutputStream os = new ObjectOutputStream(openFileOutput(GAME_STATE, MODE_PRIVATE));
			os.writeObject(gl.gs);
			os.close();
		} catch (IOException e) {}
	}

	/** The lowercase hex MD5 of the UTF-8 bytes of text followed by key. */
	static String md5(String text, String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((text + key).getBytes(StandardCharsets.UTF_8));
			// BigInteger with signum 1 reads the digest as positive and %032x keeps leading zeros,
			// so the result is 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
