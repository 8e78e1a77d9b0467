/*
 * Checks every bundled level file: it loads with the size of its difficulty and a full solution,
 * each hint holds for that solution, and LevelMaker's reasoning from the hints alone fixes every
 * image. A second test packs a changed copy of level 1 into a temporary APK and expects Level to
 * refuse it with id 0 and no hints, while an unchanged copy loads.
 */
package ru.pelvivan.shr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {

	/** What each hint type says (../shared/hints.md), with obj in column a, data0 in or naming column b, data1 in c. */
	static boolean holds(int type, int a, int b, int c) {
		// E.g. a between hint with obj, data0 and data1 in columns 1, 2 and 3 holds: |1 - 2| = 1
		// and 3 - 2 = 2 - 1.
		switch (type) {
		case GameLogic.TYPE_NEXT_TO: return Math.abs(a - b) == 1;
		case GameLogic.TYPE_NOT_NEXT_TO: return Math.abs(a - b) != 1;
		case GameLogic.TYPE_IN: case GameLogic.TYPE_EXACT: return a == b;
		case GameLogic.TYPE_NOT_IN: case GameLogic.TYPE_NOT_EXACT: return a != b;
		case GameLogic.TYPE_LEFT: case GameLogic.TYPE_BEFORE: return a < b;
		case GameLogic.TYPE_BETWEEN: return Math.abs(a - b) == 1 && c - b == b - a;
		case GameLogic.TYPE_UNK_BETWEEN: return Math.abs(a - b) == 2;
		case GameLogic.TYPE_AFTER: return a > b;
		default: return false;
		}
	}

	@Test
	public void everyLevelLoadsAndItsHintsFixItsSolution() {
		for (int id = 1; id <= MainActivity.MAX_LEVEL; id++) {
			Level level = new Level(RuntimeEnvironment.getApplication(), id);
			// Sizes rise by one every 50 levels: level 51 is 5, level 101 is 6.
			int s = 4 + (id - 1) / MainActivity.LEVELS_PER_DIFFICULTY;
			assertEquals(id, level.id);
			assertEquals(s, level.cells);
			assertEquals(s * s, level.solution.length);
			assertTrue(level.hints.length > 0);
			int[] col = new int[s * s]; // col[group*s + image]: its column in the solution
			for (int cell = 0; cell < s * s; cell++)
				col[cell / s * s + level.solution[cell] % s] = cell % s;
			List<int[]> hints = new ArrayList<>();
			for (Level.Hint h : level.hints) {
				// From TYPE_EXACT on, dataId names a column, not an image.
				boolean exact = h.type >= GameLogic.TYPE_EXACT;
				int b = exact ? h.dataId : col[h.dataGroup * s + h.dataId];
				// data1 is looked up for every hint; holds reads c only for between hints.
				assertTrue("level " + id, holds(h.type, col[h.objGroup * s + h.objId], b, col[h.data1Group * s + h.data1Id]));
				hints.add(new int[] {h.type, h.objGroup, h.objId, h.dataGroup, h.dataId, h.data1Group, h.data1Id});
			}
			// The maker's reasoning from the hints alone leaves one column for every image.
			assertEquals("level " + id, s * s, LevelMaker.freedom(s, hints));
		}
	}

	@Test
	public void aChangedFileIsRefused() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String text;
		// The real level 1 text is the base of the changed copy.
		try (InputStream in = app.getAssets().open("data/1.data")) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		File apk = File.createTempFile("changed", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/data/1.data"));
			// Only the size changes; the stored digest stays that of the original text.
			zip.write(text.replaceFirst("\"s\": 4", "\"s\": 5").getBytes(StandardCharsets.UTF_8));
			// An unchanged copy under another name shows that the APK itself loads and that the id
			// comes from the number asked for.
			zip.putNextEntry(new ZipEntry("assets/data/2.data"));
			zip.write(text.getBytes(StandardCharsets.UTF_8));
		}
		AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		final Resources resources = new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
		// Level reads its assets through getResources, so this context points it at the temporary
		// APK.
		Context context = new ContextWrapper(app) {
			@Override
			public Resources getResources() { return resources; }
		};
		assertEquals(2, new Level(context, 2).id);
		Level changed = new Level(context, 1);
		assertEquals(0, changed.id);
		assertNull(changed.hints);
	}
}
