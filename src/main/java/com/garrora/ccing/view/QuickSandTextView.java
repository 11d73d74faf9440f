/*
 * A TextView that applies the typeface from FontUtils.getQuickSand in each of its three
 * constructors, so inflated and code-built instances look the same.
 */
package com.garrora.ccing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrora.ccing.wireless.launcher.util.FontUtils;

public class QuickSandTextView extends TextView {

    public QuickSandTextView(Context context) {
        super(context);
        // Applied after super, so it overrides a typeface from XML attributes or styles.
        setTypeface(FontUtils.getQuickSand(context));
    }

    public QuickSandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontUtils.getQuickSand(context));
    }

    public QuickSandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontUtils.getQuickSand(context));
    }
}
