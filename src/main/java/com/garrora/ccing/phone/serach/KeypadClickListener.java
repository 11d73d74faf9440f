/*
 * Callback for a keypad key press, with the key's tag and the keypad's language.
 */
package com.garrora.ccing.phone.serach;

public interface KeypadClickListener {
    public void onClick(String value, int language);
}
