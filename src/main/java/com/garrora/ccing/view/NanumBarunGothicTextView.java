/*
 * A TextView whose constructors each set the typeface to the one FontUtils.getNanumBarunGothic
 * returns, whether the view is built in code or inflated from a layout.
 */
package com.garrora.ccing.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrora.ccing.wireless.launcher.util.FontUtils;

public class NanumBarunGothicTextView extends TextView {
    /**
     * The font is set after the superclass constructor, so it replaces any typeface from the
     * layout attributes.
     */
    public NanumBarunGothicTextView(Context context) {
        super(context);
        Typeface nanumBarunGothic = FontUtils.getNanumBarunGothic(context);
        setTypeface(nanumBarunGothic);
    }

    public NanumBarunGothicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface nanumBarunGothic = FontUtils.getNanumBarunGothic(context);
        setTypeface(nanumBarunGothic);
    }

    public NanumBarunGothicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface nanumBarunGothic = FontUtils.getNanumBarunGothic(context);
        setTypeface(nanumBarunGothic);
    }
}
