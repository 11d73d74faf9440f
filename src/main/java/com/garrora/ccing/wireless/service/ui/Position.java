/*
 * Mutable x and y pair; the no-argument constructor sets both to -1.
 */
package com.garrora.ccing.wireless.service.ui;

public class Position {
    public int x;
    public int y;

    public Position() {
        this(-1, -1);
    }

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
