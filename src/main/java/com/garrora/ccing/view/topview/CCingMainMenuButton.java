/*
 * Shows a draggable floating menu button and a second button that requests an orientation change,
 * both in one overlay window. getInstance keeps a single shared instance. createView adds the
 * window hidden at the position saved in SharedDataManager, and removeView takes it down and
 * clears the instance. Touching the menu button raises it to full opacity and starts a one-second
 * long-press timer on mTouchHandler. A release before then is a click for the listener; after it,
 * moves drag the window and the release saves the new position. A delayed message fades the button
 * back to the minimum opacity from OpacityState.
 */
package com.garrora.ccing.view.topview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.wireless.service.ui.OpacityState;
import com.garrora.ccing.wireless.service.ui.Position;
import com.garrora.ccing.wireless.service.ui.TopView2;
import com.lorrilia.ponincar.R;

public class CCingMainMenuButton extends TopView2 {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 퀵 버튼 관련 변수.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 퀵 버튼 관련 인스턴스.
    private static CCingMainMenuButton mInstance;

    // 퀵 버튼 위치 관련 레이아웃.
    private LinearLayout mLayoutCCingMainMenu;
    /**
     * Layout parameters of the window; drags change x and y in place and pass this object to
     * updateViewLayout, so it always holds the window's current position.
     */
    private WindowManager.LayoutParams mMainMenuButtonParams;
    private ImageView mImageViewCCingMainMenuButton;
    /**
     * Second button in the same layout; its clicks send a landscape-mode broadcast instead of
     * going to the listener.
     */
    private ImageView mImageViewCCingMainOrientationChangeButton;

    // 퀵 버튼 레이아웃 사이즈.
    private static final int LAYOUT_WIDTH = 146;
    /**
     * Base window size, multiplied by the landscape scale factors in addCCingMainMenuLayout.
     */
    private static final int LAYOUT_HEIGHT = 302;

    // 메인 버튼 터치 시, 좌표 값을 계산하기 위한 변수.
    private int mMainMenuButtonStartX = 0;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; each move is measured as an offset from
     * here.
     */
    private int mMainMenuButtonStartY = 0;
    /**
     * Window position when the finger went down; the drag position is this value plus the finger
     * offset.
     */
    private int mMainMenuButtonPrevParamX = 0;
    private int mMainMenuButtonPrevParamY = 0;
    /**
     * Set by the handler one second after ACTION_DOWN; while it is false, moves are ignored and a
     * release is a click.
     */
    private boolean mMainMenuButtonLongClick = false;

    // 메인 버튼의 알파 변환 값 정의.
    private static final int NON_ACTIVE_ALPHA_VALUE = 65;
    private static final int ACTIVE_ALPHA_VALUE = 255;

    // 메인 버튼 롱클릭 메시지 정의.
    private static final int CHANGE_LONK_CLICK = 1;
    // 메인 버튼 반투명 메시지 정의.
    private static final int CHANGE_BUTTON_NON_ACTIVE = 2;
    // 메인 버튼 롱클릭 메시지 딜레이 시간.
    private static final int CHANGE_LONK_CLICK_TIME = 1000;
    // 메인 버튼 반투명 메시지 딜레이 시간.
    private static final int CHANGE_BUTTON_NON_ACTIVE_TIME = 3000;

    public interface onMainMenuClickListener {
        void onMainMenuClick();
    }

    //public 메소드에 사용되는 변수.
    private onMainMenuClickListener mOnMainMenuClickListener;
    private boolean isCreated;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 퀵 버튼 public 메소드.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private CCingMainMenuButton(Context context) {
        super(context);

        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public boolean isVisible() {
        if (mLayoutCCingMainMenu != null) return mLayoutCCingMainMenu.getVisibility() == View.VISIBLE;
        else return false;
    }
    public void setOnMainMenuClickListener(onMainMenuClickListener onMainMenuClickListener) {
        mOnMainMenuClickListener = onMainMenuClickListener;
    }

    @Override
    public void createView() {
        isCreated = true;
        addCCingMainMenuLayout();
    }

    @Override
    public void removeView() {
        removeCCingMainMenuLayout();
        isCreated = false;
    }

    public boolean isCreated() {
        return isCreated;
    }

    /**
     * Every visibility change also resets the menu button to minimum opacity.
     */
    public void setVisibility(int state) {
        super.setVisibility(mLayoutCCingMainMenu, state);
        setMinAlpha();
    }

    /**
     * Needs the layout to have been added, because the button field is set only in
     * addCCingMainMenuLayout.
     */
    public void setVisibilityOrientationChangeButton(int state) {
        mImageViewCCingMainOrientationChangeButton.setVisibility(state);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 퀵 버튼 레이아웃 메소드.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static CCingMainMenuButton getInstance(Context context) {
        // Lazy singleton, since the constructor is private; removeCCingMainMenuLayout resets it,
        // so the next call builds a new object with the caller's context.
        if (mInstance == null) mInstance = new CCingMainMenuButton(context);
        return mInstance;
    }

    public void removeCCingMainMenuLayout() {
        // Acts only if the window was added; a second call does nothing.
        if (mLayoutCCingMainMenu != null) {
            getWindowManager().removeView(mLayoutCCingMainMenu);
            mLayoutCCingMainMenu = null;
            mInstance = null;
        }
    }

    public void addCCingMainMenuLayout() {
        // Keeps the window from being added more than once per instance.
        if (mLayoutCCingMainMenu != null) return;

        // With a scale of 1.5 in both directions the window becomes 219 by 453; the int cast drops
        // any fraction.
        final int width = (int) (LAYOUT_WIDTH * getLandscapeScaleX());
        final int height = (int) (LAYOUT_HEIGHT * getLandscapeScaleY());
        // From Android O on, apps must use TYPE_APPLICATION_OVERLAY; older versions get
        // TYPE_SYSTEM_ERROR. With top-left gravity, x and y count from the screen's top-left
        // corner.
        final int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        mMainMenuButtonParams = new WindowManager.LayoutParams(width, height, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        mMainMenuButtonParams.gravity = Gravity.LEFT | Gravity.TOP;

        // Unlike the badge, the saved quick-button position is used as it is, with no default
        // substituted here.
        Position position = SharedDataManager.getInstance().getQuickButtonPosition(mContext);
        mMainMenuButtonParams.x = position.x;
        mMainMenuButtonParams.y = position.y;

        mLayoutCCingMainMenu = new LinearLayout(mContext);
        RelativeLayout layout = (RelativeLayout) mLayoutInflater.inflate(R.layout.layout_ccing_main_button, null);
        mImageViewCCingMainMenuButton = layout.findViewById(R.id.ccing_main_menu_button);
        mImageViewCCingMainOrientationChangeButton = layout.findViewById(R.id.ccing_main_change_button);
        // The button starts dimmed; only a touch raises it to full opacity.
        setMinAlpha();

        mImageViewCCingMainMenuButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Removing a pending fade keeps the button at full opacity while the finger is
                    // down.
                    if (mTouchHandler.hasMessages(CHANGE_BUTTON_NON_ACTIVE)) {
                        mTouchHandler.removeMessages(CHANGE_BUTTON_NON_ACTIVE);
                    }
                    mMainMenuButtonLongClick = false;
                    mImageViewCCingMainMenuButton.setPressed(true);
                    mMainMenuButtonStartX = (int) event.getRawX();
                    mMainMenuButtonStartY = (int) event.getRawY();
                    if (mMainMenuButtonParams != null) {
                        mMainMenuButtonPrevParamX = mMainMenuButtonParams.x;
                        mMainMenuButtonPrevParamY = mMainMenuButtonParams.y;
                    }
                    setMaxAlpha();
                    // If the finger stays down for 1000 ms, the handler sets the long-click flag;
                    // ACTION_UP or ACTION_CANCEL before then removes this message.
                    mTouchHandler.sendEmptyMessageDelayed(CHANGE_LONK_CLICK, CHANGE_LONK_CLICK_TIME);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (mMainMenuButtonLongClick) {
                        // Example: the finger goes down at raw (200, 400) with the window at (10,
                        // 50); a move to (260, 380) gives an offset of (60, -20) and moves the
                        // window to (70, 30).
                        int x = (int) (event.getRawX() - mMainMenuButtonStartX);
                        int y = (int) (event.getRawY() - mMainMenuButtonStartY);
                        if (mMainMenuButtonParams != null && mLayoutCCingMainMenu != null) {
                            mMainMenuButtonParams.x = mMainMenuButtonPrevParamX + x;
                            mMainMenuButtonParams.y = mMainMenuButtonPrevParamY + y;
                            getWindowManager().updateViewLayout(mLayoutCCingMainMenu, mMainMenuButtonParams);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Removing the pending long-click message first keeps the flag from turning
                    // true after the finger has lifted.
                    if (mTouchHandler.hasMessages(CHANGE_LONK_CLICK)) {
                        mTouchHandler.removeMessages(CHANGE_LONK_CLICK);
                    }
                    mImageViewCCingMainMenuButton.setPressed(false);
                    // A plain click schedules no fade here, so the button stays at full opacity
                    // until setMinAlpha is called by another path.
                    if (!mMainMenuButtonLongClick) {
                        if (mOnMainMenuClickListener != null) {
                            mOnMainMenuClickListener.onMainMenuClick();
                        }
                    } else {
                        int x = (int) (event.getRawX() - mMainMenuButtonStartX);
                        int y = (int) (event.getRawY() - mMainMenuButtonStartY);
                        if (mMainMenuButtonParams != null && mLayoutCCingMainMenu != null) {
                            mMainMenuButtonParams.x = mMainMenuButtonPrevParamX + x;
                            mMainMenuButtonParams.y = mMainMenuButtonPrevParamY + y;
                        }
                        // Saves the dropped position, so the next addCCingMainMenuLayout restores
                        // it.
                        Position position = new Position(mMainMenuButtonParams.x, mMainMenuButtonParams.y);
                        SharedDataManager.getInstance().setQuickButtonPosition(mContext, position);
                        // Fades the button back to minimum opacity three seconds after a drag
                        // ends.
                        mTouchHandler.sendEmptyMessageDelayed(CHANGE_BUTTON_NON_ACTIVE, CHANGE_BUTTON_NON_ACTIVE_TIME);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A cancel clears the long-press timer and the pressed state and schedules the
                    // fade, but it neither clicks nor saves a position.
                    mTouchHandler.removeMessages(CHANGE_LONK_CLICK);
                    mImageViewCCingMainMenuButton.setPressed(false);
                    mTouchHandler.sendEmptyMessageDelayed(CHANGE_BUTTON_NON_ACTIVE, CHANGE_BUTTON_NON_ACTIVE_TIME);
                }
                // Consuming every event keeps the rest of the gesture coming to this listener.
                return true;
            }
        });

        mImageViewCCingMainOrientationChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The broadcast carries true in the "value" extra when the display is at rotation
                // 0 or 180, and false at 90 or 270; any other value sends nothing.
                int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
                switch (displayRotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        getContext().sendBroadcast(new Intent("com.garrora.ccing.ACTION_SET_LANDSCAPE_MODE").putExtra("value", true));
                        break;
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270:
                        getContext().sendBroadcast(new Intent("com.garrora.ccing.ACTION_SET_LANDSCAPE_MODE").putExtra("value", false));
                        break;
                }
            }
        });
        mLayoutCCingMainMenu.addView(resizedView(layout, Configuration.ORIENTATION_LANDSCAPE));
        // The window is added as GONE, so the button stays hidden until setVisibility shows it.
        mLayoutCCingMainMenu.setVisibility(View.GONE);
        getWindowManager().addView(mLayoutCCingMainMenu, mMainMenuButtonParams);
        // Schedules the fade three seconds after creation, on top of the setMinAlpha call made
        // above.
        mTouchHandler.sendEmptyMessageDelayed(CHANGE_BUTTON_NON_ACTIVE, CHANGE_BUTTON_NON_ACTIVE_TIME);
    }

    /**
     * 퀵 버튼 롱클릭과, 반투명 변환을 구현을 위한 핸들러.
     */
    private Handler mTouchHandler = new Handler() {
        // CHANGE_LONK_CLICK turns on dragging and CHANGE_BUTTON_NON_ACTIVE dims the button; both
        // run on the looper of the thread that created this instance.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_LONK_CLICK:
                    mMainMenuButtonLongClick = true;
                    break;
                case CHANGE_BUTTON_NON_ACTIVE:
                    setMinAlpha();
                    break;
            }
        }
    };

    // CCing Main button opacity 적용
    public void setMinAlpha() {
        // Skipped until the layout has been built; the value from OpacityState goes straight to
        // View.setAlpha.
        if (mImageViewCCingMainMenuButton != null) {
            float minAlpha = OpacityState.getInstance(getContext()).getMinAlpha();
            mImageViewCCingMainMenuButton.setAlpha(minAlpha);
        }
    }

    public void setMaxAlpha() {
        // Mirror of setMinAlpha, applied on ACTION_DOWN so the button is fully shown while
        // touched.
        if (mImageViewCCingMainMenuButton != null) {
            float maxAlpha = OpacityState.getInstance(getContext()).getMaxAlpha();
            mImageViewCCingMainMenuButton.setAlpha(maxAlpha);
        }
    }
}
