/*
 * One undo record: its kind, a cell or hint id, an image index and the old value.
 */
package ru.pelvivan.shr;

import java.io.Serializable;

@SuppressWarnings("serial")
class HistElemState implements Serializable {
	int elType;
	int data0;
	int data1;
	boolean value;
}
