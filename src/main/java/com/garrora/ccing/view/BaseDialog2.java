/*
 * Scales a dialog's content view so that a layout designed at 1600 by 960 fills the current
 * display. setContentView measures the display, takes its longer side as the width, derives a
 * scale factor for each axis and applies them to the view before handing it to Dialog. The factors
 * are static, so every instance and subclass shares them, and each setContentView call overwrites
 * them. The layout and attach callbacks only log the content view's bounds, and the focus callback
 * does nothing.
 */
package com.garrora.ccing.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;

public class BaseDialog2 extends Dialog implements View.OnLayoutChangeListener, View.OnAttachStateChangeListener, View.OnFocusChangeListener{
    private static final String TAG = "BaseDialog";

    /**
     * Horizontal and vertical scale factors set in setContentView; subclasses can read them, and a
     * later setContentView on any instance replaces them.
     */
    protected static float mScaleX;
    protected static float mScaleY;


    /**
     * Display size with width forced to be the longer side; used only to derive the scale factors.
     */
    private static float mScreenWidth;
    private static float mScreenHeight;
    public BaseDialog2(Context context) {
        super(context);
        // A window feature must be requested before any content is set, which is why this happens
        // in the constructor.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }


    // 기준 layout은 1600 * 960
    @Override
    public void setContentView(View view){
        SmartBoxLog.d(TAG, "BaseDialog]] setContentView :: view = " + view);
        // Registers this dialog for layout and attach callbacks, which here only log the view's
        // bounds.
        view.addOnLayoutChangeListener(this);
        view.addOnAttachStateChangeListener(this);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        SmartBoxLog.d(TAG, "BaseDialog]] setContentView :: x = " + size.x);
        SmartBoxLog.d(TAG, "BaseDialog]] setContentView :: y = " + size.y);

        // The reported size follows the current rotation, so the sides are swapped when needed: a
        // 1080 by 1920 portrait display becomes width 1920 and height 1080.
        if(size.x > size.y){
            mScreenWidth = size.x;
            mScreenHeight = size.y;
        }else {
            mScreenWidth = size.y;
            mScreenHeight = size.x;
        }

        SmartBoxLog.d(TAG, "BaseDialog]] setContentView :: mScreenWidth = " + mScreenWidth);
        SmartBoxLog.d(TAG, "BaseDialog]] setContentView :: mScreenHeight = " + mScreenHeight);

        // Float division per axis: 1920 by 1080 gives scaleX 1.2 and scaleY 1.125, so the aspect
        // ratio is not kept unless the display is 5:3.
        mScaleX = mScreenWidth / 1600;
        mScaleY = mScreenHeight / 960;

        SmartBoxLog.d(TAG, "BaseDialog]] setContentView :: scaleX = " + mScaleX);
        SmartBoxLog.d(TAG, "BaseDialog]] setContentView :: scaleY = " + mScaleY);

        // A top-left pivot makes the scaled view grow right and down from its origin instead of
        // around its centre.
        view.setPivotX(0);
        view.setPivotY(0);

        // Scaling is applied at draw time: the view is still measured and laid out at its unscaled
        // size.
        view.setScaleX(mScaleX);
        view.setScaleY(mScaleY);

        super.setContentView(view);

        // The view has not been laid out yet at this point, so these sizes are 0.
        SmartBoxLog.d(TAG, "BaseDialog]] setContentView :: Width = " + view.getWidth());
        SmartBoxLog.d(TAG, "BaseDialog]] setContentView :: Height = " + view.getHeight());

        SmartBoxLog.d(TAG, "BaseDialog]] setContentView :: mScaleX = " + (int)(378 * mScaleX));
        SmartBoxLog.d(TAG, "BaseDialog]] setContentView :: mScaleY = " + (int)(179 * mScaleY));
    }


    /**
     * Sizes the dialog window itself; no scale factor is applied, so the pixel values are used as
     * given.
     */
    protected void setLayoutToWidow(int width, int height){
        SmartBoxLog.d(TAG, "BaseDialog]] setLayout :: width = " + width);
        SmartBoxLog.d(TAG, "BaseDialog]] setLayout :: height = " + height);
        getWindow().setLayout(width, height);
    }

    protected void setBackgroundDrawableToWindow(Drawable drawable){
        getWindow().setBackgroundDrawable(drawable);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        SmartBoxLog.d(TAG, "BaseDialog]] onLayoutChange :: v = " + v);
        SmartBoxLog.d(TAG, "BaseDialog]] onLayoutChange :: left = " + left);
        SmartBoxLog.d(TAG, "BaseDialog]] onLayoutChange :: top = " + top);
        SmartBoxLog.d(TAG, "BaseDialog]] onLayoutChange :: right = " + right);
        SmartBoxLog.d(TAG, "BaseDialog]] onLayoutChange :: bottom = " + bottom);
        SmartBoxLog.d(TAG, "BaseDialog]] onLayoutChange :: oldLeft = " + oldLeft);
        SmartBoxLog.d(TAG, "BaseDialog]] onLayoutChange :: oldTop = " + oldTop);
        SmartBoxLog.d(TAG, "BaseDialog]] onLayoutChange :: oldRight = " + oldRight);
        SmartBoxLog.d(TAG, "BaseDialog]] onLayoutChange :: oldBottom = " + oldBottom);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        SmartBoxLog.d(TAG, "BaseDialog]] onViewAttachedToWindow :: v = " + v);
        SmartBoxLog.d(TAG, "BaseDialog]] onViewAttachedToWindow :: v width = " + v.getWidth());
        SmartBoxLog.d(TAG, "BaseDialog]] onViewAttachedToWindow :: v height = " + v.getHeight());
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        SmartBoxLog.d(TAG, "BaseDialog]] onViewDetachedFromWindow :: v = " + v);
        SmartBoxLog.d(TAG, "BaseDialog]] onViewDetachedFromWindow :: v widht = " + v.getWidth());
        SmartBoxLog.d(TAG, "BaseDialog]] onViewDetachedFromWindow :: v height = " + v.getHeight());
    }

    /**
     * Focus changes are ignored, and this class never registers itself as a focus listener.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }
}
