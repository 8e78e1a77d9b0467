/*
 * One undo step: its type, its records, the write position and the committed record count.
 */
package ru.pelvivan.shr;

import java.io.Serializable;

@SuppressWarnings("serial")
class HistState implements Serializable {
	int type;
	HistElemState[] elStates;
	int idx;
	int length;
}
