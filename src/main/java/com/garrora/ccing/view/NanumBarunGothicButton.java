/*
 * A Button whose constructors each set the typeface to the one FontUtils.getNanumBarunGothic
 * returns, whether the button is built in code or inflated from a layout.
 */
package com.garrora.ccing.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.garrora.ccing.wireless.launcher.util.FontUtils;

public class NanumBarunGothicButton extends Button {
    /**
     * The font is set after the superclass constructor, so it replaces any typeface from the
     * layout attributes.
     */
    public NanumBarunGothicButton(Context context) {
        super(context);
        Typeface nanumBarunGothic = FontUtils.getNanumBarunGothic(context);
        setTypeface(nanumBarunGothic);
    }

    public NanumBarunGothicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface nanumBarunGothic = FontUtils.getNanumBarunGothic(context);
        setTypeface(nanumBarunGothic);
    }

    public NanumBarunGothicButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface nanumBarunGothic = FontUtils.getNanumBarunGothic(context);
        setTypeface(nanumBarunGothic);
    }
}
