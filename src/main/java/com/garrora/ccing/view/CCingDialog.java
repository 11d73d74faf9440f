/*
 * Scales views laid out for a 1600 by 960 landscape reference to the real screen. getLandscapeSize
 * reads the display size and orders it so x holds the longer side; the scale getters and
 * resizedView divide that size by the reference sides.
 */
package com.garrora.ccing.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

// 기준 layout은 1600 * 960
public class CCingDialog extends BaseDialog2 {

    public CCingDialog(Context context) {
        super(context);
    }

    private Point getLandscapeSize() {
        Point size = new Point();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        // A portrait reading of 1080 by 1920 is swapped to 1920 by 1080, so callers get the same
        // size in either orientation.
        return size.x > size.y ? size : new Point(size.y, size.x);
    }

    public float getLandscapeScaleX() {
        return getLandscapeSize().x / 1600f;
    }

    public float getLandscapeScaleY() {
        return getLandscapeSize().y / 960f;
    }

    public View resizedView(View view, int orientation) {
        Point size = getLandscapeSize();
        // Pivot at the top-left so scaling grows the view right and down from its origin instead
        // of around its centre.
        view.setPivotX(0);
        view.setPivotY(0);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.setScaleX(size.x / 1600f);
            view.setScaleY(size.y / 960f);
        } else {
            // In portrait the factors swap axes: a 1920 by 1080 screen gives scaleX 1080/960 =
            // 1.125 and scaleY 1920/1600 = 1.2.
            view.setScaleX(size.y / 960f);
            view.setScaleY(size.x / 1600f);
        }
        return view;
    }
}
