package ru.pelvivan.shr;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The level maker, run by the build: java tools/LevelMaker.java <assets dir> writes data/1.data ..
 * data/200.data there, the same every build. A level of size s has s groups of s images; each group
 * stands in a random order over the s columns, and true hints are added until reasoning alone
 * places every image. The tests compile it too, to check the made levels with its reasoning.
 */
public class LevelMaker {
	static final int MAX_LEVEL = 200;
	static final int LEVELS_PER_DIFFICULTY = 50;
	/** Level.HASH_KEY, which Level.load hands to Game.md5 with the text. */
	static final String HASH_KEY = "Kifzg9szSfgmMs3q";
	static final int TYPES = 11;
	static final int TYPE_BETWEEN = 6;
	static final int TYPE_EXACT = 8;

	public static void main(String[] args) throws Exception {
		Path dir = Paths.get(args[0], "data");
		Files.createDirectories(dir);
		for (int id = 1; id <= MAX_LEVEL; id++)
			Files.write(dir.resolve(id + ".data"), make(id).getBytes(StandardCharsets.UTF_8));
	}

	/** True when a hint holds with obj in column a, data0 in (or naming) column b, data1 in column c. */
	static boolean holds(int type, int a, int b, int c) {
		switch (type) {
		case 1: return Math.abs(a - b) == 1;
		case 2: return Math.abs(a - b) != 1;
		case 3: case 8: return a == b;
		case 4: case 9: return a != b;
		case 5: case 11: return a < b;
		case 6: return Math.abs(a - b) == 1 && c - b == b - a;
		case 7: return Math.abs(a - b) == 2;
		default: return a > b;
		}
	}

	static String make(int id) throws Exception {
		Random rnd = new Random(id);
		int s = 4 + (id - 1) / LEVELS_PER_DIFFICULTY;
		int[][] col = new int[s][s]; // col[g][i]: the column of image i of group g
		int[][] img = new int[s][s]; // img[g][c]: the image of group g in column c
		for (int g = 0; g < s; g++) {
			List<Integer> order = new ArrayList<>();
			for (int c = 0; c < s; c++) order.add(c);
			Collections.shuffle(order, rnd);
			for (int c = 0; c < s; c++) {
				img[g][c] = order.get(c);
				col[g][order.get(c)] = c;
			}
		}
		// A hint is {type, obj group, obj image, data0 group or 0, data0 image or column, data1 group, data1 image}.
		List<int[]> hints = new ArrayList<>();
		int left = freedom(s, hints);
		while (left > s * s) {
			int[] h = randomHint(rnd, s, col, img);
			if (h == null) continue;
			hints.add(h);
			int now = freedom(s, hints);
			if (now < left) left = now;
			else hints.remove(hints.size() - 1);
		}
		for (int k = hints.size() - 1; k >= 0; k--) {
			int[] h = hints.remove(k);
			if (freedom(s, hints) > s * s) hints.add(k, h);
		}

		StringBuilder t = new StringBuilder("{\"s\": " + s + ", \"f\": [");
		for (int cell = 0; cell < s * s; cell++)
			t.append(cell == 0 ? "" : ", ").append(cell / s * s + img[cell / s][cell % s]);
		t.append("], \"k\": [");
		for (int k = 0; k < hints.size(); k++) {
			int[] h = hints.get(k);
			t.append(k == 0 ? "" : ", ").append(String.format("{\"type\": %d, \"obj\": [%d, %d], \"data0\": [%d, %d], \"data1\": [%s]}",
					h[0], h[1], h[2], h[3], h[4], h[0] == TYPE_BETWEEN ? h[5] + ", " + h[6] : ""));
		}
		String text = t.append("]").toString();
		byte[] md5 = MessageDigest.getInstance("MD5").digest((text + "}" + HASH_KEY).getBytes(StandardCharsets.UTF_8));
		return text + ", \"q\": \"" + String.format("%032x", new BigInteger(1, md5)) + "\"}";
	}

	/** A random hint that is true for the solution, or null when the drawn images make none. */
	static int[] randomHint(Random rnd, int s, int[][] col, int[][] img) {
		int type = 1 + rnd.nextInt(TYPES);
		int[] h = {type, rnd.nextInt(s), rnd.nextInt(s), 0, rnd.nextInt(s), 0, 0};
		int a = col[h[1]][h[2]], b = h[4];
		if (type < TYPE_EXACT) {
			h[3] = rnd.nextInt(s);
			if (h[3] == h[1] && h[4] == h[2]) return null;
			b = col[h[3]][h[4]];
		}
		int c = 2 * b - a;
		if (type == TYPE_BETWEEN) {
			if (c < 0 || c >= s) return null;
			h[5] = rnd.nextInt(s);
			h[6] = img[h[5]][c];
		}
		return holds(type, a, b, c) ? h : null;
	}

	/**
	 * Reasons from the hints alone: dom[g][i] holds the columns image i of group g may still take.
	 * Returns how many (image, column) pairs are left; s * s means every image has one column.
	 */
	static int freedom(int s, List<int[]> hints) {
		int[][] dom = new int[s][s];
		for (int[] d : dom) Arrays.fill(d, (1 << s) - 1);
		boolean changed = true;
		while (changed) {
			changed = false;
			for (int[] h : hints) changed |= strike(s, dom, h);
			for (int[] d : dom) changed |= exclude(s, d);
		}
		int left = 0;
		for (int[] d : dom) for (int m : d) left += Integer.bitCount(m);
		return left;
	}

	/** Strikes the columns of a hint's images that no placement of its other images allows. */
	static boolean strike(int s, int[][] dom, int[] h) {
		boolean exact = h[0] >= TYPE_EXACT, between = h[0] == TYPE_BETWEEN;
		int da = dom[h[1]][h[2]], db = exact ? 1 << h[4] : dom[h[3]][h[4]], dc = between ? dom[h[5]][h[6]] : 1;
		int na = 0, nb = 0, nc = 0;
		for (int a = 0; a < s; a++)
			for (int b = 0; b < s; b++)
				for (int c = 0; c < s; c++)
					if ((da >> a & 1) != 0 && (db >> b & 1) != 0 && (dc >> c & 1) != 0 && holds(h[0], a, b, c)) {
						na |= 1 << a;
						nb |= 1 << b;
						nc |= 1 << c;
					}
		dom[h[1]][h[2]] = na;
		if (!exact) dom[h[3]][h[4]] = nb;
		if (between) dom[h[5]][h[6]] = nc;
		return na != da || nb != db || nc != dc;
	}

	/** Within a group: an image left with one column takes it from the rest; a column only one image can take goes to it. */
	static boolean exclude(int s, int[] d) {
		boolean changed = false;
		for (int i = 0; i < s; i++)
			for (int j = 0; j < s; j++)
				if (j != i && Integer.bitCount(d[i]) == 1 && (d[j] & d[i]) != 0) {
					d[j] &= ~d[i];
					changed = true;
				}
		for (int c = 0; c < s; c++) {
			int only = -1, n = 0;
			for (int i = 0; i < s; i++)
				if ((d[i] >> c & 1) != 0) {
					n++;
					only = i;
				}
			if (n == 1 && d[only] != 1 << c) {
				d[only] = 1 << c;
				changed = true;
			}
		}
		return changed;
	}
}
