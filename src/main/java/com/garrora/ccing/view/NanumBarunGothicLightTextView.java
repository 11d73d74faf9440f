/*
 * A TextView whose constructors each set the typeface to the one
 * FontUtils.getNanumBarunGothicLight returns, whether the view is built in code or inflated from a
 * layout.
 */
package com.garrora.ccing.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrora.ccing.wireless.launcher.util.FontUtils;

public class NanumBarunGothicLightTextView extends TextView {
    /**
     * The font is set after the superclass constructor, so it replaces any typeface from the
     * layout attributes.
     */
    public NanumBarunGothicLightTextView(Context context) {
        super(context);
        Typeface nanumBarunGothicLight = FontUtils.getNanumBarunGothicLight(context);
        setTypeface(nanumBarunGothicLight);
    }

    public NanumBarunGothicLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface nanumBarunGothicLight = FontUtils.getNanumBarunGothicLight(context);
        setTypeface(nanumBarunGothicLight);
    }

    public NanumBarunGothicLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface nanumBarunGothicLight = FontUtils.getNanumBarunGothicLight(context);
        setTypeface(nanumBarunGothicLight);
    }
}
