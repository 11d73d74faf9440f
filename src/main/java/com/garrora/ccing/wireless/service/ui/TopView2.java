/*
 * Base for floating overlay windows that are scaled against a fixed 1600x960 reference layout and
 * placed in screen pixels. The constructor stores the display size long side first, in static
 * fields shared by every instance, and pixel metrics in per-instance fields. Subclasses build
 * LayoutParams with getWindowManagerLayoutParameter, scale their view from the top-left, call
 * setMaxPosition once the view has a size, then snap or clamp the position and apply it with
 * updateView. maxX, maxY, centerX and centerY are static, so the last setMaxPosition call from any
 * instance sets the bounds for all instances.
 */
package com.garrora.ccing.wireless.service.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.garrora.ccing.wireless.service.util.ProtocolLog;

public abstract class TopView2 {
    public abstract void createView();
    public abstract void removeView();

    /**
     * Reference layout size; every scale getter divides the display size by these at call time, so
     * changing them changes all later scale factors.
     */
    public static int RESOLUTION_WIDTH = 1600;
    public static int RESOLUTION_HEIGHT = 960;

    /**
     * Long and short display side from the most recent constructor; each new instance overwrites
     * them for all.
     */
    protected static float mWidth;
    protected static float mHeight;

    /**
     * Stay -1 until setMaxPosition runs; with -1, optimizePosition pulls a positive x down to -1
     * and then up to 0, pinning the window to the top-left corner.
     */
    protected static int maxX = -1;
    protected static int maxY = -1;

    protected static int centerX = -1;
    protected static int centerY = -1;

    /**
     * On-screen size of this view, read by checkRange and by both sides of the overlap checks; 0
     * unless assigned.
     */
    public int mScaledWidth;
    public int mScaledHeight;

    protected OnMoveListener mListener;
    public void setOnMoveListener(OnMoveListener listener){
        mListener = listener;
    }

    private Context mContext;
    private WindowManager mWindowManager;
    protected WindowManager.LayoutParams mLayoutParams;

    public TopView2(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        Point point = new Point();
        mWindowManager.getDefaultDisplay().getSize(point);
        ProtocolLog.LOGD("TopView]] point.x = " + point.x);
        ProtocolLog.LOGD("TopView]] point.y = " + point.y);

        // Puts the longer side in mWidth whatever the rotation, e.g. a 1080x2280 portrait size
        // gives mWidth 2280 and mHeight 1080; equal sides give the same result through the else
        // branch.
        if(point.x > point.y) {
            mWidth = point.x;
            mHeight = point.y;
        }else{
            mWidth = point.y;
            mHeight = point.x;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        ProtocolLog.LOGD("TopView]] metrics.widthPixels = " + metrics.widthPixels);
        ProtocolLog.LOGD("TopView]] metrics.heightPixels = " + metrics.heightPixels);
        if(metrics.widthPixels > metrics.heightPixels) {
            mWidthPixels = metrics.widthPixels;
            mHegithPixels = metrics.heightPixels;
        }else{
            mWidthPixels = metrics.heightPixels;
            mHegithPixels = metrics.widthPixels;
        }
    }

    public View resizedView(View view, int orientation) {
        // Any orientation other than landscape, including undefined, gets portrait scaling; the
        // same view is returned, scaled in place.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resizeLandscapeLayout(view);
        }else {
            resizePortraitLayout(view);
        }
        return view;
    }

    private void resizeLandscapeLayout(View view) {
        // Pivot 0,0 makes the scale grow from the top-left corner, matching the window's TOP|START
        // gravity, so the origin stays at x,y.
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(getLandscapeScaleX());
        view.setScaleY(getLandscapeScaleY());
    }

    private void resizePortraitLayout(View view) {
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(getPortraitScaleX());
        view.setScaleY(getPortraitScaleY());
    }

    /**
     * Reads the display size again on each call, unlike the cached mWidth/mHeight; on 2280x1080
     * the portrait pair is 1080/960 = 1.125 and 2280/1600 = 1.425, and the landscape getters give
     * the same two numbers swapped.
     */
    public float getPortraitScaleX() {
        Point point = new Point();
        mWindowManager.getDefaultDisplay().getSize(point);

        if(point.x < point.y) {
            return (float) point.x / TopView2.RESOLUTION_HEIGHT;
        }else{
            return (float) point.y / TopView2.RESOLUTION_HEIGHT;
        }
    }

    public float getPortraitScaleY() {
        Point point = new Point();
        mWindowManager.getDefaultDisplay().getSize(point);

        if(point.x < point.y) {
            return (float) point.y / TopView2.RESOLUTION_WIDTH;
        }else{
            return (float) point.x / TopView2.RESOLUTION_WIDTH;
        }
    }

    public float getLandscapeScaleX() {
        Point point = new Point();
        mWindowManager.getDefaultDisplay().getSize(point);

        if(point.x > point.y) {
            return (float) point.x / TopView2.RESOLUTION_WIDTH;
        }else{
            return (float) point.y / TopView2.RESOLUTION_WIDTH;
        }
    }

    public float getLandscapeScaleY() {
        Point point = new Point();
        mWindowManager.getDefaultDisplay().getSize(point);

        if(point.x > point.y) {
            return (float) point.y / TopView2.RESOLUTION_HEIGHT;
        }else{
            return (float) point.x / TopView2.RESOLUTION_HEIGHT;
        }
    }

    protected Context getContext() {
        return mContext;
    }

    protected WindowManager getWindowManager(){
        if(mWindowManager != null)
            return mWindowManager;
        else
            return null;
    }

    public void setScaleView(View view, float scaleX, float scaleY){
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
    }

    /**
     * Same ratio as getLandscapeScaleX but from the size captured at construction, so it does not
     * follow later display changes.
     */
    public float getScaledX() {
       return mWidth / (TopView2.RESOLUTION_WIDTH * 1.0F);
    }

    /**
     * Float division, so a valueX of 0 yields Infinity rather than throwing.
     */
    public float getScaledX(int valueX) {
        return mWidth / (valueX * 1.0F);
    }

    public float getScaledY() {
        return mHeight / (TopView2.RESOLUTION_HEIGHT * 1.0F);
    }

    public float getScaledY(int valueY) {
        return mHeight / (valueY * 1.0F);
    }

    /**
     * Uses the view's layout size, which setScaleX/setScaleY do not change; before layout getWidth
     * is 0, so maxX is the full width. Example: 2280 wide with a 200-wide view gives maxX 2080 and
     * centerX 1040.
     */
    public void setMaxPosition(final View view) {
        if(view == null) return;
        maxX = mWidthPixels - view.getWidth();
        maxY = mHegithPixels - view.getHeight();
        centerX = maxX/2;
        centerY = maxY/2;

        ProtocolLog.LOGD("TopView]] setMaxPosition :: maxX = " + maxX);
        ProtocolLog.LOGD("TopView]] setMaxPosition :: maxY = " + maxY);
        ProtocolLog.LOGD("TopView]] setMaxPosition :: centerX = " + centerX);
    }

    int mWidthPixels = 0;
    int mHegithPixels = 0;
    // Snaps the view to the nearer horizontal edge.
    public void setXPositionView(WindowManager.LayoutParams params) {
        ProtocolLog.LOGD("TopView]] setXPositionView :: centerX = " + centerX);

        ProtocolLog.LOGD("TopView]] setXPositionView :: params.x 1 = " + params.x);
        ProtocolLog.LOGD("TopView]] setXPositionView :: maxX = " + maxX);
        // Ties go left: with centerX 1040, x = 1040 becomes 0 and x = 1041 becomes mWidthPixels.
        if(centerX >= params.x) {
            params.x = 0;
        }else{
            params.x = mWidthPixels;
        }
        ProtocolLog.LOGD("TopView]] setXPositionView :: parmas.y 2 = " + params.y);
    }

    // Snaps the view to the nearer vertical edge.
    public void setYPositionView(WindowManager.LayoutParams params) {
        ProtocolLog.LOGD("TopView]] setYPositionView :: centerY = " + centerY);

        ProtocolLog.LOGD("TopView]] setYPositionView :: params.y 1 = " + params.y);
        ProtocolLog.LOGD("TopView]] setYPositionView :: maxY = " + maxY);
        // A 200-high view on a 960 display gives maxY 760 and centerY 380; y = 380 goes to 0 and y
        // = 381 goes to 760.
        if(centerY >= params.y) {
            params.y = 0;
        }else{
            params.y = maxY;
        }
        ProtocolLog.LOGD("TopView]] setYPositionView :: parmas.y 2 = " + params.y);
    }

    /**
     * Clamps x into 0..maxX and y into 0..maxY, upper bound first, so a negative bound (view
     * larger than the screen, or bounds unset) yields 0; x = 2500 with maxX 2080 becomes 2080.
     */
    public void optimizePosition(WindowManager.LayoutParams param) {
        ProtocolLog.LOGD("TopView]] optimizePosition :: params.x 1= " + param.x);
        ProtocolLog.LOGD("TopView]] optimizePosition :: params.y 1= " + param.y);
        ProtocolLog.LOGD("TopView]] optimizePosition :: maxX = " + maxX);
        ProtocolLog.LOGD("TopView]] optimizePosition :: maxY = " + maxY);

        if(param.x > maxX) {
            param.x = maxX;
        }

        if(param.y > maxY) {
            param.y = maxY;
        }

        if(param.x < 0) {
            param.x = 0;
        }

        if(param.y < 0) {
            param.y = 0;
        }

        ProtocolLog.LOGD("TopView]] optimizePosition :: params.x 2= " + param.x);
        ProtocolLog.LOGD("TopView]] optimizePosition :: params.y 2= " + param.y);
    }

    protected void updateView(final View view, final WindowManager.LayoutParams params){
        if(params != null) {
            ProtocolLog.LOGW("TopView]] updateView :: params.x = " + params.x);
            ProtocolLog.LOGW("TopView]] updateView :: params.y = " + params.y);
            // Does nothing if params, view or window manager is null; an exception from
            // updateViewLayout is swallowed, so a failed move leaves the window in place with no
            // signal to the caller.
            if((mWindowManager != null) && (view != null)){
                try {
                    mWindowManager.updateViewLayout(view, params);
                } catch (Exception e) {}
            }
        }
    }

    protected void setVisibility(final View view, final int visibility){
        if(view != null) {
            // Posted to the view's queue, so it applies later on the UI thread; an immediate
            // getVisibility may still return the old value.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(visibility);
                }
            });
        }
    }

    protected int getVisibility(final View view){
        if(view != null) {
            return view.getVisibility();
        }
        return View.GONE;
    }

    protected WindowManager.LayoutParams getWindowManagerLayoutParameter(int w, int h){
        // Overlay type from API O on, system-alert type before; the window never takes focus, so
        // key input stays with what is behind it.
        final int windowType = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                w,
                h,
                windowType, /*move this outer window to top*/
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | /* use full screen layout ( pixel base ) */
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,   /* open hardware accelerated to enable alpha effect*/
                PixelFormat.TRANSLUCENT
        );
        // Makes x and y offsets from the screen's top-left, the frame maxX, maxY and
        // optimizePosition use.
        params.gravity = (Gravity.START|Gravity.TOP);
        return params;
    }

    protected float getViewCenterXPosition(int w){
        // centerX minus half the scaled width, e.g. 1040 - (400 * 1.425) / 2 = 755; gives wrong
        // results until setMaxPosition has set centerX.
        return centerX - ((w * getScaledX()) / 2.0F);
    }

    protected float getViewCenterYPosition(int h){
        return centerY - ((h * getScaledY()) / 2.0F);
    }

    public WindowManager.LayoutParams getLayoutParams() { return mLayoutParams; }

    /**
     * Tests each integer point of the other rectangle, edges included, against this view's
     * rectangle (mLayoutParams must be set) and returns true at the first shared point, so
     * touching edges count; with no overlap it makes (w+1)*(h+1) checks, and a negative w or h
     * makes none and returns false.
     */
    public boolean checkRange(WindowManager.LayoutParams layoutParams, int w, int h) {
        if(layoutParams != null) {
            for(int x=layoutParams.x; x<=(layoutParams.x + w); x++) {
                for(int y=layoutParams.y; y<=(layoutParams.y + h); y++) {
                    if(((mLayoutParams.x <= x) && ((mLayoutParams.x + mScaledWidth) >= x)) &&
                            ((mLayoutParams.y <= y) && ((mLayoutParams.y + mScaledHeight) >= y))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean checkOverlapTo(TopView2 topView2) {
        if(topView2 != null) {
            // A null view gives false, but a view with null layout params gives true, since the
            // private overload then skips every test.
            return checkOverlapTo(topView2.getLayoutParams(), topView2.mScaledWidth, topView2.mScaledHeight);
        }
        return false;
    }

    /**
     * Returns false once any separation test holds, otherwise true. Side-by-side rectangles
     * sharing an edge count as overlapping (this at x 0..100, other starting at x 100 gives true),
     * while stacked rectangles sharing an edge do not, because tests 3 and 4 use >= and <=.
     */
    private boolean checkOverlapTo(WindowManager.LayoutParams layoutParams, int w, int h) {
        if(layoutParams != null) {
            int left = layoutParams.x;
            int right = layoutParams.x + w;
            int top = layoutParams.y;
            int bottom = layoutParams.y + h;

            int left_ = mLayoutParams.x;
            int right_ = mLayoutParams.x + mScaledWidth;
            int top_ = mLayoutParams.y;
            int bottom_ = mLayoutParams.y + mScaledHeight;

            ProtocolLog.LOGI("####", "baseLeft = " + left);
            ProtocolLog.LOGI("####", "baseRight = " + right);
            ProtocolLog.LOGI("####", "baseTop = " + top);
            ProtocolLog.LOGI("####", "baseBottom = " + bottom);

            ProtocolLog.LOGE("####", "left = " + left_);
            ProtocolLog.LOGE("####", "right = " + right_);
            ProtocolLog.LOGE("####", "top = " + top_);
            ProtocolLog.LOGE("####", "bottom = " + bottom_);

            if(left > left_ && left > right_) {     // baseViewRect's left is toward the right.
                ProtocolLog.LOGV("####", "checkInRange 1 ");
                return false;
            } else if(right < left_ && right < right_) {    // baseViewRect's right is toward the left.
                ProtocolLog.LOGV("####", "checkInRange 2 ");
                return false;
            } else if(top > top_ && top >= bottom_) {       // baseViewRect's top is toward the bottom.
                ProtocolLog.LOGV("####", "checkInRange 3 ");
                return false;
            } else if(bottom <= top_ && bottom < bottom_) { // baseViewRect's bottom is toward the top.
                ProtocolLog.LOGV("####", "checkInRange 4 ");
                return false;
            } else if(left_ > left && left_ > right) {     // curViewRect's left is toward the right.
                ProtocolLog.LOGV("####", "checkInRange 5 ");
                return false;
            } else if(right_ < left && right_ < right) {    // curViewRect's right is toward the left.
                ProtocolLog.LOGV("####", "checkInRange 6 ");
                return false;
            } else if(top_ > top && top_ > bottom) {       // curViewRect's top is toward the bottom.
                ProtocolLog.LOGV("####", "checkInRange 7 ");
                return false;
            } else if(bottom_ < top && bottom_ < bottom) { // curViewRect's bottom is toward the top.
                ProtocolLog.LOGV("####", "checkInRange 8 ");
                return false;
            }
        }

        return true;
    }
}
