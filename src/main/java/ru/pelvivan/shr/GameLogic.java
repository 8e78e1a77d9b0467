/*
 * Game engine over a Level and a serializable GameState. The board is cells*cells entries grouped
 * into runs of cells, each entry holding a candidate flag per image. setCell, toggleSmallImage and
 * the hint hide/restore methods change that state, but first write the old values into a
 * HISTORY_MAX-slot ring in GameState, which undo replays. A cell move must call getCurrHistElem,
 * then the save methods, then commitHs, so the slot's length is known before undo reads it.
 * checkForWin compares the board with the level's solution.
 */
package ru.pelvivan.shr;

import android.content.Context;

public class GameLogic{
	static final int HISTORY_MAX = 30;
	
	static final int HISTORY_TYPE_NULL = 0;
	static final int HISTORY_TYPE_HINT = 1;
	static final int HISTORY_TYPE_CELL = 2;
	
	static final int HISTORY_ELTYPE_NULL = 0;
	static final int HISTORY_ELTYPE_IMAGE = 1;
	static final int HISTORY_ELTYPE_ISSET = 2;
	
	static final int TYPE_NEXT_TO = 1; 
	static final int TYPE_NOT_NEXT_TO = 2; 
	static final int TYPE_IN = 3; 
	static final int TYPE_NOT_IN = 4; 
	static final int TYPE_LEFT = 5;
	static final int TYPE_BETWEEN = 6;
	static final int TYPE_UNK_BETWEEN = 7;
	static final int TYPE_EXACT = 8;
	static final int TYPE_NOT_EXACT = 9;
	static final int TYPE_AFTER = 10;
	static final int TYPE_BEFORE = 11;
	
	Context context;
	public GameState gs; // state of game and each cell
	private Level level;
	int cells;
	public int getCells() { return cells; }
		
	/**
	 * Builds the level, then reuses the given state only if it is non-null, belongs to this
	 * levelId and is not completed; otherwise initState starts fresh. The null branch must run
	 * first because the level check below reads this.gs.
	 */
	public GameLogic(int levelId, Context context, GameState gs) {
		this.context = context;
		
		level = new Level(context, levelId);
		cells = level.cells;
		
		if (gs == null) {
			initState();
		} else {
			this.gs = gs;			
		}
		
		if (this.gs.levelId != levelId || isLevelCompleted()) {
			initState();
		}
	}
		
	/**
	 * A win needs every cell set and its flag at solution[i] % cells still on; e.g. with cells = 4
	 * a solution value of 9 checks image 1. A win also marks the state completed, so the next
	 * construction for this level restarts it. A null state never wins.
	 */
	public boolean checkForWin() {
		if (gs != null) {
			for (int i = 0; i < gs.cellStates.length; i++) 
			{					
				if (!gs.cellStates[i].isSet)
					return false;
				
				{
					int idx = level.solution[i] % cells;
					
					if (!gs.cellStates[i].images[idx])
						return false;
				}
			}
			 
			gs.isCompleted = true;			
			return true;
		} 
		
		return false;
	}
	
	public boolean isLevelCompleted() { 
		return gs.isCompleted;
	}
	
	/**
	 * Starts a new game: cells*cells entries that are all unset with every candidate on, no hidden
	 * hints, and HISTORY_MAX empty history slots, each with cells*2+2 element records for one
	 * move's changes.
	 */
	public void initState() {
		gs = new GameState();
		gs.isSelected = false;
		
		gs.hintsHidden = new boolean[level.hints.length];

		for (int i= 0; i < gs.hintsHidden.length; i++)
		{
			gs.hintsHidden[i] = false;
		}
		
		gs.cellStates = new CellState[cells*cells];
		for (int i = 0; i < gs.cellStates.length; i++) 
		{
			gs.cellStates[i] = new CellState(i);
			gs.cellStates[i].images = new boolean[cells];
			for (int j = 0; j < gs.cellStates[i].images.length; j++) 
			{
				gs.cellStates[i].images[j] = true;
			}
			gs.cellStates[i].isSet = false;
		}
		
		gs.isCompleted = false;
		gs.ticks = 0;
		gs.modalId = 0;
		gs.levelId = level.id;
		
		gs.hs = new HistState[GameLogic.HISTORY_MAX];
		gs.hsIdx = 0;
		for (int i = 0; i < GameLogic.HISTORY_MAX; i++)
		{
			gs.hs[i] = new HistState();
			gs.hs[i].type = GameLogic.HISTORY_TYPE_NULL;
			gs.hs[i].elStates = new HistElemState[cells*2+2];
			gs.hs[i].idx = 0;
			gs.hs[i].length = 0;
			for (int j = 0; j < cells*2+2; j++) 
			{
				gs.hs[i].elStates[j] = new HistElemState();
			}
		}
	}
	
	/**
	 * Counts the candidates still on and returns the index only when exactly one remains; with
	 * none or several it returns -1.
	 */
	public int getLastImageIdx(int cellId)
	{
		int sidx = -1;
		int counter = 0;
		for (int i = 0; i < cells; i++)
		{
			if (gs.cellStates[cellId].images[i])
			{
				counter++;
				sidx = i;
			}
		}
		if (counter != 1) sidx = -1;
		
		return sidx;		
	}
	
	public boolean isCellSet(int cellId) {
		return gs.cellStates[cellId].isSet;
	}
	
	/**
	 * Returns the lowest candidate still on, or -1 when none is. After setCell exactly one flag is
	 * on, so this yields the placed image.
	 */
	public int getSetCellIdx(int cellId)
	{
		for (int i = 0; i < cells; i++)
		{
			if (gs.cellStates[cellId].images[i])
				return i;
		}
		return -1;
	}
	
	/**
	 * Places image idx in cellId. The group is the run of cells entries holding cellId; e.g. cells
	 * = 4 and cellId = 6 give entries 4..7. A set entry in the group that still shows idx is
	 * unset, and idx is removed from the other entries. Then cellId keeps idx alone and becomes
	 * set. Every change is recorded in one history slot first, so a single undo reverts the whole
	 * move.
	 */
	public void setCell(int cellId, int idx)
	{		
		HistState shs = getCurrHistElem();
		
		int group = cellId / cells;
		for (int i = group*cells; i < (group+1)*cells; i++)
		{
			if (gs.cellStates[i].images[idx] && gs.cellStates[i].isSet)
			{				
				saveCellIsSetHistory(shs, i);
				gs.cellStates[i].isSet = false;
			}

			if (i != cellId) 
			{					
				saveCellHistory(shs, i, idx);
				gs.cellStates[i].images[idx] = false;
			}
		}
		
		// Records all of cellId's flags, not only the changed ones, so undo brings back its full
		// candidate list.
		for (int i = 0;i<cells;i++) 
		{
			saveCellHistory(shs, cellId, i);
			if (i == idx)
			{
				gs.cellStates[cellId].images[i] = true;
			} else {
				gs.cellStates[cellId].images[i] = false;				
			}			
		}
		
    	saveCellIsSetHistory(shs, cellId);
		gs.cellStates[cellId].isSet = true;
		
		commitHs(shs);
	}
	
	public Level.Hint getHint(int hintId) { return level.hints[hintId]; }
	
	/**
	 * Types TYPE_EXACT and above count as exact, which takes in exact, not-exact, after and
	 * before.
	 */
	public boolean isHintExact(int hintId) { return (level.hints[hintId].type >= TYPE_EXACT); }
	
	public boolean isHintBetween(int hintId) { return (level.hints[hintId].type == TYPE_BETWEEN);  }
	
	public void selectCell(int cellId) {
		gs.isSelected = true;
		gs.selectedCell = cellId;
	}
	
	/**
	 * Flips one candidate and always unsets the cell. Both the flag and isSet are recorded, so one
	 * undo reverts the pair.
	 */
	public void toggleSmallImage(int cellId, int imgId) {
		HistState hs = getCurrHistElem();
		saveCellHistory(hs, cellId, imgId);
		saveCellIsSetHistory(hs, cellId);
				
		gs.cellStates[cellId].images[imgId] =  !gs.cellStates[cellId].images[imgId]; 
		
		if (gs.cellStates[cellId].isSet) gs.cellStates[cellId].isSet = false; 
		commitHs(hs);
	}

	public void deselectAll() {
		gs.isSelected = false;
	}

	public boolean isSelected() {
		return gs.isSelected;
	}

	public int getSelectedCell() {
		return gs.selectedCell;
	}

	public int getHintsCount() {
		return level.hints.length;
	}
	
	public boolean isHintActive(int hintId) {
		return !gs.hintsHidden[hintId];
	}
	
	/**
	 * A hint visibility change takes its own history slot, so it is undone on its own, like a cell
	 * move.
	 */
	public void removeHint(int hintId) {
		saveHintHistory(hintId);
		gs.hintsHidden[hintId] = true;		
	}


	public void restoreHint(int hintId) {
		saveHintHistory(hintId);
		gs.hintsHidden[hintId] = false;		
	}
	
	public void setModalId(int id, int data) {
		gs.modalId = id;
		gs.modalData = data;
	}
	
	public int getModalData() {
		return gs.modalData;
	}
		
	/**
	 * A modalId of 0 means no modal is open.
	 */
	public boolean isModalShown() {
		return (gs.modalId != 0);
	}
	
	/**
	 * Stores the hint id and its previous hidden flag in element 0 of the current slot. Then it
	 * advances the ring index, wrapping after HISTORY_MAX-1, and sets the next slot to NULL. That
	 * NULL slot marks where undoable history ends, so at most HISTORY_MAX-1 steps can be undone.
	 */
	public void saveHintHistory(int hintId)
	{
		gs.hs[gs.hsIdx].type = GameLogic.HISTORY_TYPE_HINT;
		
		gs.hs[gs.hsIdx].elStates[0].data0 = hintId;
		gs.hs[gs.hsIdx].elStates[0].value= gs.hintsHidden[hintId];
		gs.hs[gs.hsIdx].elStates[0].elType = GameLogic.HISTORY_ELTYPE_NULL;
		
		if (gs.hsIdx == GameLogic.HISTORY_MAX-1)
		{
			gs.hsIdx = 0;
			gs.hs[gs.hsIdx].type = GameLogic.HISTORY_TYPE_NULL;
		} else {
			gs.hs[gs.hsIdx+1].type = GameLogic.HISTORY_TYPE_NULL;
			gs.hsIdx++;
		}
	}
	
	/**
	 * Appends a record at hs.idx with the cell and its isSet value before the change, so callers
	 * must call this before changing the cell.
	 */
	public void saveCellIsSetHistory(HistState hs, int cell)
	{		
		hs.elStates[hs.idx].data0 = cell;
		hs.elStates[hs.idx].elType = GameLogic.HISTORY_ELTYPE_ISSET;

		hs.elStates[hs.idx].value = gs.cellStates[cell].isSet;
		hs.idx++;
	}
	
	/**
	 * Like the isSet record, but stores one image flag as it is before the change.
	 */
	public void saveCellHistory(HistState hs, int cell, int idx)
	{		
		hs.elStates[hs.idx].data0 = cell;

		hs.elStates[hs.idx].data1 = idx;
		hs.elStates[hs.idx].elType = GameLogic.HISTORY_ELTYPE_IMAGE;

		hs.elStates[hs.idx].value = gs.cellStates[cell].images[idx];
		hs.idx++;
	}
	
	/**
	 * Claims the slot at hsIdx for a cell move and advances the index right away, so records are
	 * added to the returned slot afterwards.
	 */
	public HistState getCurrHistElem()
	{
		HistState hs = gs.hs[gs.hsIdx]; // it's a reference into the ring buffer
		hs.type = GameLogic.HISTORY_TYPE_CELL;
		hs.idx = 0;
		
		if (gs.hsIdx == GameLogic.HISTORY_MAX-1)
		{
			gs.hsIdx = 0;
			gs.hs[gs.hsIdx].type = GameLogic.HISTORY_TYPE_NULL;
		} else {
			gs.hs[gs.hsIdx+1].type = GameLogic.HISTORY_TYPE_NULL;
			gs.hsIdx++;
		}		

		return hs;
	}	
	
	/**
	 * Fixes the record count in length, which undo walks, and resets idx for the next use of the
	 * slot.
	 */
	public void commitHs(HistState hs)
	{
		hs.length = hs.idx;
		hs.idx = 0;
	}	
	
	/**
	 * Looks at the slot before hsIdx, wrapping from 0 to HISTORY_MAX-1; a NULL slot means there is
	 * nothing to undo. After the saved values are restored, hsIdx moves onto that slot and it
	 * becomes NULL. The next undo then looks one slot further back, and a new move overwrites this
	 * one.
	 */
	public void undo()
	{
		int idx = gs.hsIdx == 0 ? GameLogic.HISTORY_MAX-1 : gs.hsIdx-1;   
		
		HistState hs = gs.hs[idx]; // it's a reference into the ring buffer
								
		if (hs.type == GameLogic.HISTORY_TYPE_NULL) return;
		
		if (hs.type == GameLogic.HISTORY_TYPE_HINT) 
		{
			int d0 = hs.elStates[0].data0;
			gs.hintsHidden[d0] = hs.elStates[0].value; 
		} else if (hs.type == GameLogic.HISTORY_TYPE_CELL) {
			
			// Backwards, so a value saved twice in one move gets its oldest record last.
			for (int i = hs.length - 1; i >= 0; i--)
			{
				if (hs.elStates[i].elType == GameLogic.HISTORY_ELTYPE_IMAGE) 
				{
					int d0 = hs.elStates[i].data0;
					int d1 = hs.elStates[i].data1;
					gs.cellStates[d0].images[d1] = hs.elStates[i].value;
				} else if (hs.elStates[i].elType == GameLogic.HISTORY_ELTYPE_ISSET) {
					int d0 = hs.elStates[i].data0;
					gs.cellStates[d0].isSet = hs.elStates[i].value;						
				}
			}
	
		} else return;
		
		gs.hsIdx = idx;
		gs.hs[idx].type = GameLogic.HISTORY_TYPE_NULL;
	}
	
	/**
	 * Uses the same previous-slot lookup as undo but changes no state.
	 */
	public boolean hasUndo() {
		int idx = gs.hsIdx == 0 ? GameLogic.HISTORY_MAX-1 : gs.hsIdx-1;   
		return (gs.hs[idx].type != GameLogic.HISTORY_TYPE_NULL);
	}

}
