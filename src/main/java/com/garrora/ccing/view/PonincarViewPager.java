/*
 * A ViewPager that takes a touch gesture away from its children once the finger has moved more
 * than 10 pixels sideways from where it went down.
 */
package com.garrora.ccing.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PonincarViewPager extends ViewPager {
    private static final int minSwipeDistance = 10;
    private float mTouchX;

    public PonincarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PonincarViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // super runs first so the pager's own drag tracking still sees each event.
        boolean intercept = super.onInterceptTouchEvent(ev);
        float touchX = ev.getX();

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = touchX;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at x=100 and a move to x=112 gives 12 > 10, so the pager
                // intercepts. Vertical movement is ignored.
                float distanceX = Math.abs(touchX - mTouchX);

                if (distanceX > minSwipeDistance) {
                    intercept = true;
                }
                break;
        }
        return intercept;
    }
}
