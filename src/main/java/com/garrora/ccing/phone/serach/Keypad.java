/*
 * Builds an English and a Korean on-screen keypad and shows one of them at a time inside a given
 * container. The constructor inflates both layouts and looks up their buttons by generated id
 * names. Each button found gets a click handler that reads the button's tag and passes it, with
 * the keypad's language constant, to a single listener. setKeyPadLanguage swaps which keypad sits
 * in the container, and the enable methods switch buttons on or off in bulk or from a boolean
 * array indexed like the button arrays.
 */
package com.garrora.ccing.phone.serach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorrilia.ponincar.R;

public class Keypad {
    /**
     * These values are passed to the listener and are the only ones setKeyPadLanguage attaches a
     * keypad for.
     */
    public static final int KOREAN = 0, ENGLISH = 1;
    private ViewGroup parents;
    private View englishKeypad, koreanKeypad;
    private Button[] englishButtonList, koreanButtonList;
    private KeypadClickListener listener;
    /**
     * Defaults to 0, which equals KOREAN, even though no keypad is in the container until
     * setKeyPadLanguage is first called.
     */
    private int language;

    /**
     * Both keypads are built eagerly here, but neither is added to keypadLayout yet.
     */
    public Keypad(Context context, ViewGroup keypadLayout) {
        parents = keypadLayout;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initEnglish(context, inflater);
        initKorean(context, inflater);
    }

    private void initEnglish(Context context, LayoutInflater inflater) {
        // Inflated without a parent so that setKeyPadLanguage can attach it later with addView.
        englishKeypad = inflater.inflate(R.layout.keypad_english, null);
        englishButtonList = new Button[26];

        // Slot i maps to the letter keyId[i], so slot 0 looks for an id named key_english_a and
        // slot 25 for key_english_z.
        String[] keyId = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
        for (int i = 0; i < englishButtonList.length; i++) {
            // If no view matches, findViewById returns null and the slot stays null.
            englishButtonList[i] = (Button) englishKeypad.findViewById(Util.getAndroidId(context, "key_english_" + keyId[i]));
        }

        for (int i = 0; i < englishButtonList.length; i++) {
            if (englishButtonList[i] != null) {
                englishButtonList[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button button = (Button) v;
                        // The value sent is the button's tag, not its label, so each key needs a
                        // tag in its layout.
                        String value = button.getTag().toString();
                        // The listener field is read at click time, so it may be set after
                        // construction; clicks made while it is null are dropped.
                        if (listener != null) {
                            listener.onClick(value, ENGLISH);
                        }
                    }
                });
            }
        }
    }

    private void initKorean(Context context, LayoutInflater inflater) {
        koreanKeypad = inflater.inflate(R.layout.keypad_korean, null);
        // Slots 0 to 18 look for ids named key_korea_0 through key_korea_18.
        koreanButtonList = new Button[19];

        for (int i = 0; i < koreanButtonList.length; i++) {
            koreanButtonList[i] = (Button) koreanKeypad.findViewById(Util.getAndroidId(context, "key_korea_" + i));
        }

        for (int i = 0; i < koreanButtonList.length; i++) {
            if (koreanButtonList[i] != null) {
                koreanButtonList[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button button = (Button) v;
                        String value = button.getTag().toString();
                        if (listener != null) {
                            listener.onClick(value, KOREAN);
                        }
                    }
                });
            }
        }
    }

    public void setKeypadClickListener(KeypadClickListener listener) {
        this.listener = listener;
    }

    public View getEnglishKeypadView() {
        return englishKeypad;
    }

    public Button[] getEnglishButtonList() {
        return englishButtonList;
    }

    public View getKoreanKeypadView() {
        return koreanKeypad;
    }

    public Button[] getKoreanhButtonList() {
        return koreanButtonList;
    }

    public int getKeyPadLanguage() {
        return language;
    }

    public void setKeyPadLanguage(int language) {
        // Clearing first keeps at most one keypad in the container; any other value leaves it
        // empty but is still stored.
        parents.removeAllViews();
        if (language == KOREAN) {
            parents.addView(koreanKeypad);
        } else if (language == ENGLISH) {
            parents.addView(englishKeypad);
        }
        this.language = language;
    }

    /**
     * Returns false only when the list is null, which cannot happen after the constructor. Unlike
     * the click setup, this loop does not skip null slots, so every button must exist in the
     * layout.
     */
    public boolean AllKoreanButtonSetEnable() {
        if (koreanButtonList != null) {
            for (int i = 0; i < koreanButtonList.length; i++) {
                koreanButtonList[i].setEnabled(true);
            }
        } else{
            return false;
        }
        return true;
    }

    public boolean AllKoreanButtonSetDisable() {
        if (koreanButtonList != null) {
            for (int i = 0; i < koreanButtonList.length; i++) {
                koreanButtonList[i].setEnabled(false);
            }
        } else{
            return false;
        }
        return true;
    }

    public boolean AllEnglishButtonSetEnable() {
        if (englishButtonList != null) {
            for (int i = 0; i < englishButtonList.length; i++) {
                englishButtonList[i].setEnabled(true);
            }
        } else{
            return false;
        }
        return true;
    }

    public boolean AllEnglishButtonSetDisable() {
        if (englishButtonList != null) {
            for (int i = 0; i < englishButtonList.length; i++) {
                englishButtonList[i].setEnabled(false);
            }
        } else{
            return false;
        }
        return true;
    }

    /**
     * The array must have exactly one entry per Korean button (19); value[i] applies to
     * key_korea_i. If the length differs, it returns false and no button changes.
     */
    public boolean setKoreanButtonEnabled(boolean[] value) {
        if (koreanButtonList == null || value == null)
            return false;

        if (koreanButtonList.length != value.length){
            return false;
        } else{
            for (int i = 0; i < koreanButtonList.length; i++) {
                koreanButtonList[i].setEnabled(value[i]);
            }
        }
        return true;
    }

    /**
     * The array must have 26 entries: value[0] sets the a key and value[25] the z key. Any other
     * length returns false and leaves all buttons as they were.
     */
    public boolean setEnglishButtonEnabled(boolean[] value) {
        if (englishButtonList == null || value == null)
            return false;

        if (englishButtonList.length != value.length){
            return false;
        } else{
            for (int i = 0; i < englishButtonList.length; i++) {
                englishButtonList[i].setEnabled(value[i]);
            }
        }
        return true;
    }
}
