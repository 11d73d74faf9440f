/*
 * A TextView that applies the typeface from FontUtils.getQuickSandBold in all three of its
 * constructors.
 */
package com.garrora.ccing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrora.ccing.wireless.launcher.util.FontUtils;

public class QuickSandBoldTextView extends TextView {

    public QuickSandBoldTextView(Context context) {
        super(context);
        // Set after super, so it replaces any typeface that XML attributes or a style applied.
        setTypeface(FontUtils.getQuickSandBold(context));
    }

    public QuickSandBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontUtils.getQuickSandBold(context));
    }

    public QuickSandBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontUtils.getQuickSandBold(context));
    }
}
