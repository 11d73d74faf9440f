/*
 * Plain holder pairing a name with a number, both package-visible.
 */
package com.garrora.ccing.phone;

public class ItemsOfCursor {
	String name;
	String number;
}
