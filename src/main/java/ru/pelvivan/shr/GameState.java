/*
 * Serializable snapshot of one game: cell states, selection, hidden hints, modal, ticks,
 * completion, the history ring with its next-write index, and the level id.
 */
package ru.pelvivan.shr;

import java.io.Serializable;

@SuppressWarnings("serial")
class GameState implements Serializable {	
	CellState[] cellStates;
	boolean isSelected;
	int selectedCell;
	boolean[] hintsHidden;
	int modalId;
	
	int modalData;
	
	int ticks;
	boolean isCompleted;
	
	HistState[] hs;
	int hsIdx;
	
	int levelId;
}
