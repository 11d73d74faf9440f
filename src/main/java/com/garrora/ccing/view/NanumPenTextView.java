/*
 * A TextView whose constructors each set the typeface that FontUtils.getNanumPen returns, in code
 * or from a layout.
 */
package com.garrora.ccing.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrora.ccing.wireless.launcher.util.FontUtils;

public class NanumPenTextView extends TextView {
    /**
     * The font is set after the superclass constructor, so it replaces any typeface from the
     * layout attributes.
     */
    public NanumPenTextView(Context context) {
        super(context);
        Typeface font = FontUtils.getNanumPen(context);
        setTypeface(font);
    }

    public NanumPenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = FontUtils.getNanumPen(context);
        setTypeface(font);
    }

    public NanumPenTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface font = FontUtils.getNanumPen(context);
        setTypeface(font);
    }
}
