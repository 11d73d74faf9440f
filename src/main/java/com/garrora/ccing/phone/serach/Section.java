/*
 * Holds a section key and the list index where that section starts.
 */
package com.garrora.ccing.phone.serach;

public class Section {
	public int key;
	public int position;
}
