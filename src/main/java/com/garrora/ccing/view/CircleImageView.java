/*
 * Image view that clips its drawing to a rounded rectangle with the set corner radius; a radius of
 * zero or less draws the image unclipped. setRadius invalidates the view, so the next onDraw uses
 * the new clip.
 */
package com.garrora.ccing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    private int mRadius;
    private final Path mClipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        mRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRadius > 0) {
            // The same Path is reused on every draw, so it must be reset or each frame would add
            // another rectangle to it.
            mClipPath.reset();
            mClipPath.addRoundRect(0, 0, getWidth(), getHeight(), mRadius, mRadius, Path.Direction.CW);
            canvas.clipPath(mClipPath);
        }
        super.onDraw(canvas);
    }
}
