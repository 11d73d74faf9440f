/*
 * Animates an image view as a repeating wipe: its layout width grows in fixed steps up to a target
 * width, then drops back to 0 and starts over. Each step is a handler message that changes the
 * width and posts the next message after the set interval, so the loop runs until
 * stopLoginAnimation removes the pending message. Matrix scale type draws the image unscaled from
 * its top-left, so the changing width crops the image instead of squeezing it.
 */
package com.garrora.ccing.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class LogoAnimationView extends ImageView {

    private int mImageWidth = 0;
    private final int START_ANIMATION = 1;
    private int mAnimationInterval = 0 ;
    private int mIncreaseSize = 5;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so every
     * step runs on that thread.
     */
    private Handler mAnimationControllHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ViewGroup.LayoutParams params = getLayoutParams();
            int originalSize = mImageWidth;
            // 설정된 간격마다 너비를 늘리고, 다 차면 0부터 다시 시작
            if(originalSize != params.width) {

                // A step can overshoot: with a target of 100 and a step of 30 the width goes 0,
                // 30, 60, 90, 120, the negative offset then pulls it back to 100, and the next
                // message resets it to 0.
                int offset = originalSize - params.width;
                if (offset > 0) {
                    params.width += mIncreaseSize;
                } else {
                    params.width += offset;
                }

            } else {
                params.width = 0;
            }

            setLayoutParams(params);
            setScaleType(ScaleType.MATRIX);
            mAnimationControllHandler.sendEmptyMessageDelayed(START_ANIMATION, mAnimationInterval);
        }
    };

    public LogoAnimationView(Context context) {
        super(context);
    }

    public LogoAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogoAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startLoginAnimation(){
        // Only one step is ever pending, so repeated starts do not speed up the loop.
        if(!mAnimationControllHandler.hasMessages(START_ANIMATION)) {
            mAnimationControllHandler.sendEmptyMessageDelayed(START_ANIMATION, mAnimationInterval);
        }
    }

    public void stopLoginAnimation(){
        // Stops after the current step and leaves the width where it was.
        mAnimationControllHandler.removeMessages(START_ANIMATION);
    }

    /**
     * Target width in pixels at which a cycle ends; the default of 0 keeps the width at 0.
     */
    public void setImageWidth(int width) {
        mImageWidth = width;
    }

    public void setAnimationInterval(int intervel) {
        mAnimationInterval = intervel;
    }

    public void setIcreaseSize(int size) {
        mIncreaseSize = size;
    }
}
