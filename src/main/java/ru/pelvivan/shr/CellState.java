/*
 * Serializable record for one cell: whether it is set, its on/off flag per image, and its own
 * index.
 */
package ru.pelvivan.shr;

import java.io.Serializable;

class CellState implements Serializable {
	public CellState(int idx) { this.idx = idx; }

	boolean isSet;
	boolean[] images;
	int idx;
}
