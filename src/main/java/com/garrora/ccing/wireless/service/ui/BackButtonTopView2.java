/*
 * Shows a back button in a floating overlay window, lets the user drag it, and turns a tap into a
 * broadcast. createView inflates and scales the button, restores the saved position and adds a
 * hidden wrapper to the window manager, while removeView detaches it. A drag moves the window only
 * after a long click puts the view into the ready state. On release the position is snapped and
 * saved through SharedDataManager. updateView(TopView2) places the button just above or below
 * another overlay, and each tap first goes to TopViewManager, which can consume it.
 */
package com.garrora.ccing.wireless.service.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.wireless.service.BackButtonService;
import com.garrora.ccing.wireless.service.manager.TopViewManager;
import com.garrora.ccing.wireless.service.util.ProtocolLog;
import com.lorrilia.ponincar.R;

public class BackButtonTopView2 extends TopView2 implements View.OnClickListener, View.OnTouchListener, View.OnLayoutChangeListener, OverlapView {

    /**
     * Size in unscaled units; setScaleSize multiplies it by the scale factors into mScaledWidth
     * and mScaledHeight, while the inflated view's own layout params keep the raw 146.
     */
    private static final int BUTTON_WIDTH = 146;
    private static final int BUTTON_HEIGHT = 146;
    /**
     * Drag states: a long click sets READY, the first ACTION_MOVE switches to MOVING and ACTION_UP
     * sets STOP; any other value, including the initial 0, makes MOVE and UP ignore the drag.
     */
    private static final int STATE_MOVE_READY_QUICK_BUTTON = 10;                    // 움직일 준비가 된 상태
    private static final int STATE_MOVEING_QUICK_MENU = 11;                            // 버튼을 움직이고 잇는 상태
    private static final int STATE_MOVE_STOP_QUICK_MENU = 12;                        // 버튼이 이동을 끝낸상태

    private View mBackButtonView;
    private FrameLayout mTopButtonView;
    private Button mBackButton;
    /**
     * prevX and prevY hold the window position at ACTION_DOWN, and startX and startY hold the raw
     * touch point; each move adds the touch offset to prevX and prevY.
     */
    private int prevX;
    private int prevY;
    private float startX;
    private float startY;
    private TopViewManager mTopViewManager;
    private int mViewMoveState;
    /**
     * True only between a createView whose addView succeeded and the next removeView.
     */
    private boolean isCreated;

    /**
     * Substrings matched against Build.MODEL by supportESCBackEvent.
     */
    private String[] escBackEvent = {"LG-F320"};

    @Override
    public void createView() {
        // Set before the addView attempt; the catch block clears it again if adding fails.
        isCreated = true;

        // Must run before getWindowManagerLayoutParameter below, which reads mScaledWidth and
        // mScaledHeight.
        setScaleSize();
        mBackButtonView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.back_button2, null);

        setScaleView(mBackButtonView, getScaledX(), getScaledY());

        mBackButtonView.invalidate();
        mBackButtonView.setLayoutParams(new RelativeLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT));

        mBackButton = mBackButtonView.findViewById(R.id.back_button);
        mBackButton.addOnLayoutChangeListener(this);
        mBackButton.setOnClickListener(this);
        mBackButton.setOnTouchListener(this);
        mBackButton.setOnLongClickListener(mOnLongClickListener);
        setMinAlpha();

        // The click sound is enabled only when checkNavigationBar reports a navigation bar.
        if (!checkNavigationBar()) {
            mBackButton.setSoundEffectsEnabled(false);
        } else {
            mBackButton.setSoundEffectsEnabled(true);
        }

        // The wrapper is built once; removeView nulls it, so a later createView builds a fresh
        // one.
        if (mTopButtonView == null) {
            mTopButtonView = new FrameLayout(getContext());
            mTopButtonView.addView(mBackButtonView);
        }

        mLayoutParams = getWindowManagerLayoutParameter(mScaledWidth, mScaledHeight);

        // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        setMaxPosition(mTopButtonView);
        // Needs mLayoutParams from the line above, since it writes x and y straight into it;
        // setXPositionView then adjusts the restored x.
        getSavedPosition();
        setXPositionView(mLayoutParams);

        // Added hidden; it appears only once setVisibility is called.
        mTopButtonView.setVisibility(View.GONE);

        // If addView throws, the wrapper is dropped and isCreated reset, so createView can be
        // called again.
        try {
            getWindowManager().addView(mTopButtonView, mLayoutParams);
        } catch (Exception ex) {
            mTopButtonView = null;
            isCreated = false;
        }
    }

    private boolean checkNavigationBar() {
        boolean isNav;

        // Before API 17, a device without a permanent menu key counts as having a navigation bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            boolean hasMenuKey = ViewConfiguration.get(getContext()).hasPermanentMenuKey();

            if (!hasMenuKey) {
                isNav = true;
            } else {
                isNav = false;
            }
        } else {
            Display d = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // Real size larger than usable size means something takes screen space, e.g. real
            // 1080x1920 against usable 1080x1794 gives a height gap of 126, so this returns true.
            if ((realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0)
                isNav = true;
            else
                isNav = false;
        }

        return isNav;
    }

    public BackButtonTopView2(Context context) {
        super(context);
        isCreated = false;
    }

    public BackButtonTopView2(Context context, TopViewManager topViewManager) {
        super(context);
        mTopViewManager = topViewManager;
        isCreated = false;
    }

    private void setScaleSize() {
        mScaledWidth = (int) (BUTTON_WIDTH * getScaledX());
        mScaledHeight = (int) (BUTTON_HEIGHT * getScaledY());
    }

    /**
     * Moves this button next to topView and saves the position; a null topView does nothing. If
     * this button's top is above topView's middle, it goes directly above topView, or below when
     * above would go past 0. Otherwise it goes below, or above when below would pass
     * mHegithPixels. Example: topView y=500, height 200, this height 146 gives baseY 600; at endY
     * 400 the button moves to y=354.
     */
    public void updateView(TopView2 topView) {
        ProtocolLog.LOGI("####", "mHegithPixels = " + mHegithPixels);
        ProtocolLog.LOGI("####", "mWidthPixels = " + mWidthPixels);
        if (topView != null) {
            int viewY = topView.getLayoutParams().y;
            int y = topView.mScaledHeight / 2;
            int baseY = viewY + y;
            int endY = mLayoutParams.y;
            ProtocolLog.LOGI("####", "endY = " + endY);
            ProtocolLog.LOGI("####", "viewY = " + viewY);
            ProtocolLog.LOGI("####", "mScaledHeight = " + topView.mScaledHeight);
            ProtocolLog.LOGI("####", "baseY = " + baseY);
            if (endY < baseY) {
                int topY = topView.getLayoutParams().y - mScaledHeight;
                ProtocolLog.LOGI("####", "topY = " + topY);

                if (topY >= 0) {
                    mLayoutParams.y = topY;
                    updateView(mTopButtonView, mLayoutParams);
                    savePosition(mLayoutParams);
                } else {
                    int bottomY = topView.getLayoutParams().y + topView.mScaledHeight;
                    mLayoutParams.y = bottomY;
                    updateView(mTopButtonView, mLayoutParams);
                    savePosition(mLayoutParams);
                }
            } else {
                // Bottom edge if placed under topView, e.g. 500+200+146=846; on a 1920 screen it
                // fits and y becomes 846-146=700.
                int bottomY = viewY + topView.mScaledHeight + mScaledHeight;
                ProtocolLog.LOGI("####", "bottomY = " + bottomY);
                if (bottomY <= mHegithPixels) {
                    mLayoutParams.y = bottomY - mScaledHeight;
                    updateView(mTopButtonView, mLayoutParams);
                    savePosition(mLayoutParams);
                } else {
                    int topY = topView.getLayoutParams().y - mScaledHeight;
                    mLayoutParams.y = topY;
                    updateView(mTopButtonView, mLayoutParams);
                    savePosition(mLayoutParams);
                }
            }
        }
    }

    @Override
    protected void updateView(View topView, WindowManager.LayoutParams params) {
        super.updateView(topView, params);
    }

    @Override
    public void removeView() {
        try {
            if (mTopButtonView != null) {
                // The layout listener is removed before detaching; any exception is swallowed, and
                // the state below is reset either way.
                mBackButton.removeOnLayoutChangeListener(this);
                getWindowManager().removeView(mTopButtonView);
            }
        } catch (Exception ex) {
        }
        mTopButtonView = null;
        isCreated = false;
    }

    public boolean isCreated() {
        return isCreated;
    }

    @Override
    public void onClick(View v) {
        // When TopViewManager consumes the back key, no broadcast is sent.
        boolean isUsing = mTopViewManager.processBackKey();
        if (isUsing) {
            ProtocolLog.LOGI("####", "BackButtonTopView onClick isUsing = " + isUsing);
            return;
        }

        if (v == mBackButton) {
            ProtocolLog.LOGE("TEST", ">>>> BackButtonTopView onClick send ACTION_BACK_BUTTON_CLICKED");
            Context context = getContext();
            Intent intent = new Intent(BackButtonService.ACTION_BACK_BUTTON_CLICKED);
            context.sendBroadcast(intent);
        }
    }

    private boolean supportESCBackEvent() {
        boolean isSupprot = false;

        for (String esc : escBackEvent) {
            if (Build.MODEL.contains(esc)) {
                isSupprot = true;
                break;
            }
        }
        return isSupprot;
    }

    /**
     * Always returns false so the click and long-click listeners still get the events, which is
     * how a long press during this gesture sets the ready state.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                setMaxAlpha();

                startX = event.getRawX();
                startY = event.getRawY();
                ProtocolLog.LOGD("startX = " + startX + " startY = " + startY);
                ProtocolLog.LOGE("v = " + v);
                if (v == mBackButton) {
                    // Limits are refreshed at the start of every gesture, before the window
                    // position is captured.
                    setMaxPosition(mTopButtonView);
                    prevX = mLayoutParams.x;
                    prevY = mLayoutParams.y;

                    ProtocolLog.LOGD("mBtnQuickMenu mBackButtonParams.x = " + mLayoutParams.x + " mBackButtonParams.y = " + mLayoutParams.y);
                }

                if (mListener != null) {
                    mListener.onStart(this);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Ignored unless a long click has set READY, so a plain press never moves the
                // button.
                if (mViewMoveState == STATE_MOVE_READY_QUICK_BUTTON
                        || mViewMoveState == STATE_MOVEING_QUICK_MENU) {

                    mViewMoveState = STATE_MOVEING_QUICK_MENU;

                    // Offset from the down point, e.g. down at rawX 900 and now at 850 gives
                    // x=-50.
                    int x = (int) (event.getRawX() - startX);
                    int y = (int) (event.getRawY() - startY);
                    ProtocolLog.LOGI("centerX = " + centerX + " *** x = " + x + "/y = " + y);

                    ProtocolLog.LOGE("v = " + v);

                    if (v == mBackButton) {
                        // With prevX 900, x -50 and centerX 540, centerX is below prevX, so x
                        // becomes 900-50-90=760; with centerX 1000 it would be 850.
                        if (centerX >= prevX) {
                            mLayoutParams.x = prevX + x;
                        } else {
                            mLayoutParams.x = prevX + x - 90;
                        }
                        ProtocolLog.LOGI("Home mHomeKeyParams.x = " + (prevX + x) + " *** prevX = " + prevX + "/x = " + x);
                        ProtocolLog.LOGI("Home mHomeKeyParams.y = " + (prevY + y) + " *** prevY = " + prevY + "/y = " + y);
                    }

                    // y follows the finger on every branch, unlike the 90 correction on x.
                    mLayoutParams.y = prevY + y;

                    // Position is passed through optimizePosition before being pushed to the
                    // window.
                    optimizePosition(mLayoutParams);

                    updateView(mTopButtonView, mLayoutParams);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Opacity returns to the minimum on every release, dragged or not.
                setMinAlpha();
                if (mViewMoveState == STATE_MOVE_READY_QUICK_BUTTON
                        || mViewMoveState == STATE_MOVEING_QUICK_MENU) {

                    // STOP means the next drag needs another long click first.
                    mViewMoveState = STATE_MOVE_STOP_QUICK_MENU;

                    // The final position is snapped by setXPositionView, then applied and saved.
                    setXPositionView(mLayoutParams);
                    updateView(mTopButtonView, mLayoutParams);
                    savePosition(mLayoutParams);
                }

                if (mListener != null) {
                    mListener.onEnd(this);
                }
                break;
            }
        }
        return false;
    }

    // [QuickMenu] 버튼의 이미지가 좌우의 어디에 있는가에 따라서 버튼의 마진을 조절함.
    private void setButtonMargin(WindowManager.LayoutParams params) {
        // Acts only on this view's own params: no margin while moving, otherwise a left margin of
        // -10 or 10 depending on whether centerX is at least x.
        if (mLayoutParams == params) {
            if (mViewMoveState == STATE_MOVEING_QUICK_MENU) {  // 이동중일 때.
                setButtonLayoutParameter(0, 0);
            } else {
                ProtocolLog.LOGI("QuickMenuView]] setButtonMargin :: centerX = " + centerX);

                if (mLayoutParams != null && centerX >= mLayoutParams.x) {
                    setButtonLayoutParameter(-10, 0);
                } else {
                    setButtonLayoutParameter(10, 0);
                }
            }
        }
    }

    private void setButtonLayoutParameter(int leftMargin, int rightMargin) {
        // The cast below expects the button to sit in a RelativeLayout.
        if (mBackButton == null)
            return;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBackButton.getLayoutParams();

        ProtocolLog.LOGE("setButtonLayoutParameter :: leftMargin1 = " + layoutParams.leftMargin);
        ProtocolLog.LOGE("setButtonLayoutParameter :: rightMargin1 = " + layoutParams.rightMargin);

        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;

        ProtocolLog.LOGE("setButtonLayoutParameter :: leftMargin2 = " + layoutParams.leftMargin);
        ProtocolLog.LOGE("setButtonLayoutParameter :: rightMargin2 = " + layoutParams.rightMargin);

        mBackButton.setLayoutParams(layoutParams);
    }

    /**
     * Visibility goes on the wrapper, then the current params are pushed again.
     */
    public void setVisibility(int visibility) {
        super.setVisibility(mTopButtonView, visibility);
        updateView(mTopButtonView, mLayoutParams);
    }

    public int getVisibility() {
        return super.getVisibility(mTopButtonView);
    }

    private void savePosition(WindowManager.LayoutParams params) {
        Position position = new Position(params.x, params.y);
        SharedDataManager.getInstance().setBackButtonPosition(getContext(), position);
        ProtocolLog.LOGI("topview", "BackButtonTopView]] savePosition :: x = " + params.x);
        ProtocolLog.LOGI("topview", "BackButtonTopView]] savePosition :: y = " + params.y);
    }

    /**
     * A negative coordinate means nothing usable was saved. The default x is the screen width
     * minus the button width, e.g. 1080-146=934. The default y sits 65 scaled units above the
     * bottom, e.g. 1920-146-65=1709 at scale 1.
     */
    private void getSavedPosition() {
        Position position = SharedDataManager.getInstance().getBackButtonPosition(getContext());

        ProtocolLog.LOGI("topview", "BackButtonTopView]] getSavedPosition :: position2 = " + position.x);
        ProtocolLog.LOGI("topview", "BackButtonTopView]] getSavedPosition :: position2 = " + position.y);

        int x = position.x;
        int y = position.y;

        if (x < 0) {
            mLayoutParams.x = (mWidthPixels - mScaledWidth);
        } else {
            mLayoutParams.x = x;
        }

        if (y < 0) {
            mLayoutParams.y = (mHegithPixels - mScaledHeight) - ((int) (65 * getScaledY()));
        } else {
            mLayoutParams.y = y;
        }

        ProtocolLog.LOGI("topview", "BackButtonTopView]] getSavedPosition :: x = " + mLayoutParams.x);
        ProtocolLog.LOGI("topview", "BackButtonTopView]] getSavedPosition :: y = " + mLayoutParams.y);
    }

    /**
     * Limits are recomputed whenever the button's layout changes.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ProtocolLog.LOGD("####", "BackButtonTopView onLayoutChange");
        setMaxPosition(mTopButtonView);
    }

    /**
     * Values come from OpacityState: minimum when idle, maximum while pressed.
     */
    public void setMinAlpha() {
        if (mBackButton != null) {
            float minAlpha = OpacityState.getInstance(getContext()).getMinAlpha();
            mBackButton.setAlpha(minAlpha);
        }
    }

    public void setMaxAlpha() {
        if (mBackButton != null) {
            float maxAlpha = OpacityState.getInstance(getContext()).getMaxAlpha();
            mBackButton.setAlpha(maxAlpha);
        }
    }

    /**
     * Returns true so the long press is consumed and onClick does not also fire.
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            mViewMoveState = STATE_MOVE_READY_QUICK_BUTTON;
            return true;
        }
    };
}
