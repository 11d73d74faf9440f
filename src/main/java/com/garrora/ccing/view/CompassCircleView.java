/*
 * Draws a compass bitmap rotated by the negative of a stored angle in degrees. setCurrentAngle
 * stores the angle and invalidates the view, and onDraw builds a fresh matrix each time that turns
 * the bitmap about its own centre. The bitmap is decoded once in the three-argument constructor,
 * which the shorter constructors reach by chaining.
 */
package com.garrora.ccing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.lorrilia.ponincar.R;

public class CompassCircleView extends View {

    private Bitmap mCompassBitmap;
    private float mCurrentAngle;

    public CompassCircleView(Context context) {
        this(context, null);
    }

    public CompassCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompassCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCompassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_compass);
    }

    public void setCurrentAngle(float currentAngle){
        mCurrentAngle = currentAngle;
        // Schedules onDraw with the new angle; like any invalidate call it has to run on the UI
        // thread.
        invalidate();
    }

    public float getCurrentAngle(){
        return mCurrentAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Matrix matrix = new Matrix();
        // Integer division happens before the value becomes a float, so an odd width of 201 gives
        // a pivot of 100.
        float pivotX = mCompassBitmap.getWidth()/2;
        float pivotY = mCompassBitmap.getHeight()/2;
        // The centre is moved to the origin, rotated, then moved back, so the turn happens about
        // the bitmap centre and the image stays at the view's top-left; the negated angle turns it
        // counterclockwise for a positive value.
        matrix.postTranslate(-mCompassBitmap.getWidth()/2, -mCompassBitmap.getHeight()/2);
        matrix.postRotate(-mCurrentAngle);
        matrix.postTranslate(pivotX, pivotY);
        canvas.drawBitmap(mCompassBitmap, matrix, null);
    }
}
