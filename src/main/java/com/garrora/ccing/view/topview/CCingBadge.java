/*
 * Shows a small draggable badge in its own overlay window and reports taps to a listener.
 * getInstance keeps one shared instance. createView adds the window hidden, setVisibility shows it
 * only when the stored display-badge setting allows, and removeView takes the window down and
 * clears the shared instance. A touch listener tells a tap from a drag with a delayed handler
 * message: once the finger has been down for one second a long-click flag is set, moves then drag
 * the window, and the release stores the new position in SharedDataManager, where the next
 * creation reads it back.
 */
package com.garrora.ccing.view.topview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.wireless.service.ui.Position;
import com.garrora.ccing.wireless.service.ui.TopView2;
import com.lorrilia.ponincar.R;

public class CCingBadge extends TopView2 {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // CCingBadge 관련 변수.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // BadgeButton 관련 인스턴스.
    private static CCingBadge mInstance;

    // BadgeButton 관련 레이아웃.
    private LinearLayout mLayoutCCingBadge;
    /**
     * Layout parameters of the badge window; the touch listener changes x and y in place and
     * passes this same object to updateViewLayout, so it always holds the window's current
     * position.
     */
    private WindowManager.LayoutParams mCCingBadgeParams;
    private ImageView mImageViewCCingBadge;

    // BadgeButton 레이아웃 사이즈.
    private static final int LAYOUT_WIDTH = 92;
    /**
     * Base size of the badge window, multiplied by the landscape scale factors in
     * addCCingBadgeLayout.
     */
    private static final int LAYOUT_HEIGHT = 168;

    // 크킹 터치 시, 좌표 값을 계산하기 위한 변수.
    private int mCCingBadgeStartX = 0;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; every move is measured as an offset
     * from this point.
     */
    private int mCCingBadgeStartY = 0;
    private int mCCingBadgePrevParamX = 0;
    /**
     * Window position at the moment the finger went down; the drag position is this value plus the
     * finger offset, so the window keeps its distance to the finger.
     */
    private int mCCingBadgePrevParamY = 0;
    /**
     * Set by the handler one second after ACTION_DOWN; while it is false, moves are ignored and a
     * release counts as a tap.
     */
    private boolean mCCingBadgeLongClick = false;

    // CCingBadge 롱클릭 메시지 정의.
    private static final int CHANGE_LONK_CLICK = 1;
    // CCingBadge 반투명 메시지 정의.
    private static final int CHANGE_BUTTON_NON_ACTIVE = 2;
    // CCingBadge 롱클릭 메시지 딜레이 시간.
    private static final int CHANGE_LONK_CLICK_TIME = 1000;
    // CCingBadge 반투명 메시지 딜레이 시간.
    private static final int CHANGE_BUTTON_NON_ACTIVE_TIME = 3000;

    public interface OnCCingBadgeClickListener {
        void onCCingBadgeClick();
    }
    //public 메소드에 사용되는 변수.
    private boolean isCreated;
    private OnCCingBadgeClickListener mOnCCingBadgeClickListener;

    /**
     * Java runs field initializers after the super(context) call, so this lookup happens once
     * TopView2's constructor has finished.
     */
    private LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // CCingBadge public 메소드.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public CCingBadge(Context context) {
        super(context);
    }

    /**
     * Returns false both when the window has not been added and when it is INVISIBLE or GONE.
     */
    public boolean isVisible() {
        if (mLayoutCCingBadge != null) return mLayoutCCingBadge.getVisibility() == View.VISIBLE;
        else return false;
    }
    public void setOnCCingBadgeClickListener(OnCCingBadgeClickListener onCCingBadgeClickListener) {
        mOnCCingBadgeClickListener = onCCingBadgeClickListener;
    }

    /**
     * Marks the view as created before adding the window; addCCingBadgeLayout returns at once if
     * the window already exists, so a second call adds nothing.
     */
    @Override
    public void createView() {
        isCreated = true;
        addCCingBadgeLayout();
    }

    /**
     * Clears isCreated after removal; removeCCingBadgeLayout also resets the shared instance, so a
     * later getInstance builds a new object.
     */
    @Override
    public void removeView() {
        removeCCingBadgeLayout();
        isCreated = false;
    }

    public boolean isCreated() {
        return isCreated;
    }

    /**
     * Does nothing when the stored display-badge setting is off, which leaves the window in its
     * current state, GONE right after creation.
     */
    public void setVisibility(int state) {
        if (SharedDataManager.getInstance().getDisplayBadge(getContext())) {
            super.setVisibility(mLayoutCCingBadge, state);
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // CCingBadge 레이아웃 메소드.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static CCingBadge getInstance(Context context) {
        // Lazy singleton without synchronization; the first caller's context is the one kept until
        // removeCCingBadgeLayout resets mInstance.
        if (mInstance == null) mInstance = new CCingBadge(context);
        return mInstance;
    }

    public void removeCCingBadgeLayout() {
        // Acts only if the window was added, so a second call or a call before creation does
        // nothing.
        if (mLayoutCCingBadge != null) {
            getWindowManager().removeView(mLayoutCCingBadge);
            mLayoutCCingBadge = null;
            // Dropping the shared instance makes the next getInstance return a fresh object; any
            // reference still held to this one sees a null layout.
            mInstance = null;
        }
    }

    // 배지 창을 구성하기 위한 메소드.
    private void addCCingBadgeLayout() {
        // Keeps the window from being added more than once per instance.
        if (mLayoutCCingBadge != null) return;

        // Scale factors from TopView2 adapt the base size; with 1.5 in both directions the window
        // becomes 138 by 252, and the int cast cuts off any fraction.
        final int width = (int) (LAYOUT_WIDTH * getLandscapeScaleX());
        final int height = (int) (LAYOUT_HEIGHT * getLandscapeScaleY());
        // From Android O on, apps must use TYPE_APPLICATION_OVERLAY for such windows; older
        // versions get TYPE_SYSTEM_ERROR.
        final int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // FLAG_NOT_FOCUSABLE leaves key input with the window below, while touches on the badge
        // still reach it.
        mCCingBadgeParams = new WindowManager.LayoutParams(width, height, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, which
        // the drag arithmetic relies on.
        mCCingBadgeParams.gravity = Gravity.LEFT | Gravity.TOP;

        Position position = SharedDataManager.getInstance().getBadgePosition(getContext());
        // A stored position of (-1, -1) is treated as no saved position, and the badge then starts
        // at (36, 154).
        if (position.x == -1 && position.y == -1) {
            mCCingBadgeParams.x = 36;
            mCCingBadgeParams.y = 154;
        } else {
            mCCingBadgeParams.x = position.x;
            mCCingBadgeParams.y = position.y;
        }

        mLayoutCCingBadge = new LinearLayout(getContext());
        // Inflated without a parent; the result is resized and then wrapped in the LinearLayout
        // container.
        RelativeLayout layout = (RelativeLayout) mLayoutInflater.inflate(R.layout.layout_ccing_badge, null);
        mImageViewCCingBadge = layout.findViewById(R.id.ccing_badge);

        mImageViewCCingBadge.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A new touch removes any pending CHANGE_BUTTON_NON_ACTIVE message.
                    if (mTouchHandler.hasMessages(CHANGE_BUTTON_NON_ACTIVE)) {
                        mTouchHandler.removeMessages(CHANGE_BUTTON_NON_ACTIVE);
                    }
                    mCCingBadgeLongClick = false;
                    mImageViewCCingBadge.setPressed(true);
                    mCCingBadgeStartX = (int) event.getRawX();
                    mCCingBadgeStartY = (int) event.getRawY();
                    if (mCCingBadgeParams != null) {
                        mCCingBadgePrevParamX = mCCingBadgeParams.x;
                        mCCingBadgePrevParamY = mCCingBadgeParams.y;
                    }
                    // If the finger stays down for 1000 ms, the handler sets mCCingBadgeLongClick;
                    // an earlier ACTION_UP or ACTION_CANCEL removes this message, so the flag
                    // stays false.
                    mTouchHandler.sendEmptyMessageDelayed(CHANGE_LONK_CLICK, CHANGE_LONK_CLICK_TIME);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (mCCingBadgeLongClick) {
                        // Example: the finger goes down at raw (500, 300) with the window at (36,
                        // 154); a move to (540, 280) gives an offset of (40, -20) and places the
                        // window at (76, 134).
                        int x = (int) (event.getRawX() - mCCingBadgeStartX);
                        int y = (int) (event.getRawY() - mCCingBadgeStartY);
                        if (mCCingBadgeParams != null && mLayoutCCingBadge != null) {
                            mCCingBadgeParams.x = mCCingBadgePrevParamX + x;
                            mCCingBadgeParams.y = mCCingBadgePrevParamY + y;
                            getWindowManager().updateViewLayout(mLayoutCCingBadge, mCCingBadgeParams);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Removing the pending long-click message first keeps the flag from turning
                    // true after the finger has lifted.
                    if (mTouchHandler.hasMessages(CHANGE_LONK_CLICK)) {
                        mTouchHandler.removeMessages(CHANGE_LONK_CLICK);
                    }
                    mImageViewCCingBadge.setPressed(false);
                    // A release before the one-second mark is a tap and goes to the listener, if
                    // one is set.
                    if (!mCCingBadgeLongClick) {
                        if (mOnCCingBadgeClickListener != null) {
                            mOnCCingBadgeClickListener.onCCingBadgeClick();
                        }
                    } else {
                        int x = (int) (event.getRawX() - mCCingBadgeStartX);
                        int y = (int) (event.getRawY() - mCCingBadgeStartY);
                        if (mCCingBadgeParams != null && mLayoutCCingBadge != null) {
                            mCCingBadgeParams.x = mCCingBadgePrevParamX + x;
                            mCCingBadgeParams.y = mCCingBadgePrevParamY + y;
                        }
                        // Stores the final position, so the next addCCingBadgeLayout restores the
                        // badge where it was dropped.
                        Position position = new Position(mCCingBadgeParams.x, mCCingBadgeParams.y);
                        SharedDataManager.getInstance().setBadgePosition(getContext(), position);
                        mTouchHandler.sendEmptyMessageDelayed(CHANGE_BUTTON_NON_ACTIVE, CHANGE_BUTTON_NON_ACTIVE_TIME);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A cancel clears the pending long-click and the pressed state, but it neither
                    // notifies the listener nor saves a position.
                    mTouchHandler.removeMessages(CHANGE_LONK_CLICK);
                    mImageViewCCingBadge.setPressed(false);
                }
                // Consuming every event keeps the rest of the gesture coming to this listener.
                return true;
            }
        });
        // The window is added as GONE, so the badge stays hidden until setVisibility shows it.
        mLayoutCCingBadge.addView(resizedView(layout, Configuration.ORIENTATION_LANDSCAPE));
        mLayoutCCingBadge.setVisibility(View.GONE);
        getWindowManager().addView(mLayoutCCingBadge, mCCingBadgeParams);
        mTouchHandler.sendEmptyMessageDelayed(CHANGE_BUTTON_NON_ACTIVE, CHANGE_BUTTON_NON_ACTIVE_TIME);
    }

    /**
     * CCingBadge 롱클릭 구현을 위한 핸들러.
     */
    private Handler mTouchHandler = new Handler() {
        // Built with the no-argument constructor, so messages run on the looper of the thread that
        // created this instance, and the long-click flag is set there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_LONK_CLICK:
                    mCCingBadgeLongClick = true;
                    break;
            }
        }
    };
}
