/*
 * Manages a set of on-screen overlay views: a back button, a main-menu button, a quick menu and a
 * top music-info panel (each in a landscape and a portrait variant), a smart-view prevent button
 * and a badge. The constructor gathers the views and wires their listeners, createAllView builds
 * them all hidden, and removeAllView hides and removes them again. Callers drive individual views
 * through setVisibility with one of the type constants. The main-menu button and the expanded
 * panels take turns on screen, and each switch sends a SHOW_QUICK_BUTTON or HIDE_QUICK_BUTTON
 * broadcast. The display rotation decides which variant of the panels appears.
 */
package com.garrora.ccing.wireless.service.manager;

import android.content.Context;
import android.content.Intent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.view.topview.CCingBadge;
import com.garrora.ccing.view.topview.CCingMainMenuButton;
import com.garrora.ccing.view.topview.CCingQuickMenu;
import com.garrora.ccing.view.topview.CCingQuickMenuPort;
import com.garrora.ccing.view.topview.CCingSmartViewPreventButton;
import com.garrora.ccing.view.topview.CCingTopMusicInfo;
import com.garrora.ccing.view.topview.CCingTopMusicInfoPort;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.garrora.ccing.wireless.service.ui.BackButtonTopView2;
import com.garrora.ccing.wireless.service.ui.OnMoveListener;
import com.garrora.ccing.wireless.service.ui.OpacityState;
import com.garrora.ccing.wireless.service.ui.OverlapView;
import com.garrora.ccing.wireless.service.util.ProtocolLog;

public class TopViewManager implements OnMoveListener {
    private static final String TAG = "TopViewManager";

    private Context mContext;
    /**
     * Made new for each manager and given this object as its move listener, while every other view
     * below comes from a shared getInstance.
     */
    private BackButtonTopView2 mBackButtonTopView;
    private CCingTopMusicInfo mCCingTopMusicInfo;
    private CCingTopMusicInfoPort mCCingTopMusicInfoPort;
    private CCingQuickMenu mCCingQuickMenu;
    private CCingQuickMenuPort mCCingQuickMenuPort;
    private CCingMainMenuButton mCCingMainMenuButton;
    private CCingSmartViewPreventButton mCCingSmartViewPreventButton;
    private CCingBadge mCCingBadge;

    /**
     * The TYPE_ and CCING_VIEW_TYPE_ values are the type keys accepted by setVisibility. Only back
     * button, main menu, orientation-change button and badge cause any change there.
     */
    public static final int TYPE_BACK_BUTTON = 0;
    public static final int TYPE_MUSIC_CONTROLLER = 1;
    public static final int TYPE_QUICK_BUTTON = 3;
    public static final int TYPE_SPEECH_BUTTON = 4;
    public static final int TYPE_GUIDE_VIEW = 5;
    public static final int TYPE_DRIVING_REGULATION_VIEW = 6;

    public static final int CCING_VIEW_TYPE_MAIN_MENU = 12;
    public static final int CCING_VIEW_TYPE_TOP_MUSIC_INFO = 13;
    public static final int CCING_VIEW_TYPE_QUICK_MENU_INFO = 14;
    public static final int CCING_VIEW_TYPE_BADGE = 15;
    public static final int CCING_VIEW_TYPE_ORIENTATION_CHANGE_BUTTON = 16;

    /**
     * Toggles between the collapsed state (main-menu button shown) and the expanded state (quick
     * menu and music info shown). It returns without doing anything if any of the checked views is
     * null.
     */
    private CCingMainMenuButton.onMainMenuClickListener mOnMainMenuClickListener = new CCingMainMenuButton.onMainMenuClickListener() {
        @Override
        public void onMainMenuClick() {
            if (mCCingTopMusicInfo == null
                    || mCCingTopMusicInfo == null
                    || mCCingQuickMenu == null
                    || mCCingQuickMenuPort == null
                    || mCCingMainMenuButton == null){
                return;
            }

            // The button being visible means the menu is collapsed. A click hides the button,
            // broadcasts HIDE_QUICK_BUTTON and then expands the panels for the current rotation.
            if (mCCingMainMenuButton.isVisible()) {
                mCCingMainMenuButton.setVisibility(View.GONE);

                //send hide quickbutton broadcast
                mContext.sendBroadcast(new Intent(
                        "com.garrora.ccing.ui.HIDE_QUICK_BUTTON"));

                showQuickMenuAndTopMusicInfo();
            } else {
                // Otherwise the panels collapse. All four panel variants are hidden so none is
                // left over from another rotation, and SHOW_QUICK_BUTTON is broadcast.
                mCCingMainMenuButton.setVisibility(View.VISIBLE);
                mCCingTopMusicInfo.setVisibility(View.GONE);
                mCCingTopMusicInfoPort.setVisibility(View.GONE);
                mCCingQuickMenu.setVisibility(View.GONE);
                mCCingQuickMenuPort.setVisibility(View.GONE);

                //send show quickbutton broadcast
                mContext.sendBroadcast(new Intent(
                        "com.garrora.ccing.ui.SHOW_QUICK_BUTTON"));
            }
        }
    };

    /**
     * Reads the default display's rotation on each call and shows only the matching pair. For
     * example, ROTATION_0 or ROTATION_180 shows the Port quick menu and music info, while
     * ROTATION_90 or ROTATION_270 shows the landscape pair. It hides nothing, so callers hide the
     * other pair first if needed.
     */
    private void showQuickMenuAndTopMusicInfo() {
        int orientation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        switch (orientation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                mCCingQuickMenuPort.setVisibility(View.VISIBLE);
                mCCingTopMusicInfoPort.setVisibility(View.VISIBLE);
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                mCCingQuickMenu.setVisibility(View.VISIBLE);
                mCCingTopMusicInfo.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Closing the landscape music info returns to the collapsed state. It shows the main-menu
     * button, hides this panel and both quick-menu variants, and broadcasts SHOW_QUICK_BUTTON.
     */
    private CCingTopMusicInfo.OnTopMusicInfoListener mOnTopMusicInfoListener = new CCingTopMusicInfo.OnTopMusicInfoListener() {
        @Override
        public void onClose() {
            mCCingMainMenuButton.setVisibility(View.VISIBLE);
            mCCingTopMusicInfo.setVisibility(View.GONE);
            mCCingQuickMenu.setVisibility(View.GONE);
            mCCingQuickMenuPort.setVisibility(View.GONE);

            //send show quickbutton broadcast
            mContext.sendBroadcast(new Intent(
                    "com.garrora.ccing.ui.SHOW_QUICK_BUTTON"));
        }
    };

    /**
     * Same collapse as the landscape listener, except that it hides the portrait music info in
     * place of the landscape one.
     */
    private CCingTopMusicInfoPort.OnTopMusicInfoListener mOnTopMusicInfoListenerPort = new CCingTopMusicInfoPort.OnTopMusicInfoListener() {
        @Override
        public void onClose() {
            mCCingMainMenuButton.setVisibility(View.VISIBLE);
            mCCingTopMusicInfoPort.setVisibility(View.GONE);
            mCCingQuickMenu.setVisibility(View.GONE);
            mCCingQuickMenuPort.setVisibility(View.GONE);

            //send show quickbutton broadcast
            mContext.sendBroadcast(new Intent(
                    "com.garrora.ccing.ui.SHOW_QUICK_BUTTON"));
        }
    };

    /**
     * Closing the landscape quick menu shows the main-menu button, hides both music-info variants
     * and this menu, and broadcasts SHOW_QUICK_BUTTON.
     */
    private CCingQuickMenu.OnQuickMenuListener mCCingQuickMenuListener = new CCingQuickMenu.OnQuickMenuListener() {
        @Override
        public void OnQuickMenuClose() {
            mCCingMainMenuButton.setVisibility(View.VISIBLE);
            mCCingTopMusicInfo.setVisibility(View.GONE);
            mCCingTopMusicInfoPort.setVisibility(View.GONE);
            mCCingQuickMenu.setVisibility(View.GONE);

            //send show quickbutton broadcast
            mContext.sendBroadcast(new Intent(
                    "com.garrora.ccing.ui.SHOW_QUICK_BUTTON"));
        }

        // Selecting any quick-menu entry hides the badge.
        @Override
        public void OnQuickMenuSelected() {
            mCCingBadge.setVisibility(View.GONE);
        }
    };

    /**
     * Portrait counterpart of the quick-menu listener: it hides the portrait menu in place of the
     * landscape one.
     */
    private CCingQuickMenuPort.OnQuickMenuListener mCCingQuickMenuPortListener = new CCingQuickMenuPort.OnQuickMenuListener() {
        @Override
        public void OnQuickMenuClose() {
            mCCingMainMenuButton.setVisibility(View.VISIBLE);
            mCCingTopMusicInfo.setVisibility(View.GONE);
            mCCingTopMusicInfoPort.setVisibility(View.GONE);
            mCCingQuickMenuPort.setVisibility(View.GONE);

            //send show quickbutton broadcast
            mContext.sendBroadcast(new Intent(
                    "com.garrora.ccing.ui.SHOW_QUICK_BUTTON"));
        }

        @Override
        public void OnQuickMenuSelected() {
            mCCingBadge.setVisibility(View.GONE);
        }
    };

    /**
     * The views are only gathered here; none is on screen until createAllView runs.
     */
    public TopViewManager(Context context) {
        this.mContext = context;

        // Applies the stored quick-button opacity step to the shared OpacityState before any view
        // is built.
        int displayQuickButtonOpacity = SharedDataManager.getInstance().getDisplayQuickButtonOpacity(context);
        OpacityState.getInstance(context).setStep(displayQuickButtonOpacity);

        mBackButtonTopView = new BackButtonTopView2(context, this);
        mBackButtonTopView.setOnMoveListener(this);

        mCCingMainMenuButton = CCingMainMenuButton.getInstance(context);
        mCCingMainMenuButton.setOnMainMenuClickListener(mOnMainMenuClickListener);

        mCCingTopMusicInfo = CCingTopMusicInfo.getInstance(context);
        mCCingTopMusicInfo.setOnTopMusicInfoListener(mOnTopMusicInfoListener);

        mCCingTopMusicInfoPort = CCingTopMusicInfoPort.getInstance(context);
        mCCingTopMusicInfoPort.setOnTopMusicInfoListener(mOnTopMusicInfoListenerPort);

        mCCingQuickMenu = CCingQuickMenu.getInstance(context);
        mCCingQuickMenu.setOnQuickMenuListener(mCCingQuickMenuListener);

        mCCingQuickMenuPort = CCingQuickMenuPort.getInstance(context);
        mCCingQuickMenuPort.setOnQuickMenuListener(mCCingQuickMenuPortListener);

        mCCingSmartViewPreventButton = CCingSmartViewPreventButton.getInstance(context);

        mCCingBadge = CCingBadge.getInstance(context);
    }

    /**
     * Creates each panel only if it is non-null and not yet created, then hides it. Calling this
     * again leaves existing views untouched.
     */
    public void createQuickMenuAndTopMusicInfo() {
        if (mCCingQuickMenu != null && !mCCingQuickMenu.isCreated()) {
            mCCingQuickMenu.createView();
            mCCingQuickMenu.setVisibility(View.GONE);
        }
        if (mCCingQuickMenuPort != null && !mCCingQuickMenuPort.isCreated()) {
            mCCingQuickMenuPort.createView();
            mCCingQuickMenuPort.setVisibility(View.GONE);
        }
        if (mCCingTopMusicInfo != null && !mCCingTopMusicInfo.isCreated()) {
            mCCingTopMusicInfo.createView();
            mCCingTopMusicInfo.setVisibility(View.GONE);
        }
        if (mCCingTopMusicInfoPort != null && !mCCingTopMusicInfoPort.isCreated()) {
            mCCingTopMusicInfoPort.createView();
            mCCingTopMusicInfoPort.setVisibility(View.GONE);
        }
    }

    /**
     * Builds every view hidden. A view that is already created is skipped, so a repeat call does
     * not recreate it. The isCreated checks in setVisibility depend on this having run.
     */
    public void createAllView() {
        ProtocolLog.LOGI(TAG, TAG + "]] createAllView ::  ");

        if (mBackButtonTopView != null && !mBackButtonTopView.isCreated()) {
            mBackButtonTopView.createView();
            mBackButtonTopView.setVisibility(View.GONE);
        }

        createQuickMenuAndTopMusicInfo();

        if (mCCingMainMenuButton != null
                && !mCCingMainMenuButton.isCreated()) {
            ProtocolLog.LOGI(TAG, TAG + "]] mCCingMainMenuButton.createView() ::  ");
            mCCingMainMenuButton.createView();
            mCCingMainMenuButton.setVisibility(View.GONE);
        }

        if (mCCingSmartViewPreventButton != null && !mCCingSmartViewPreventButton.isCreated()) {
            mCCingSmartViewPreventButton.createView();
            mCCingSmartViewPreventButton.setVisibility(View.GONE);
        }

        if (mCCingBadge != null && !mCCingBadge.isCreated()) {
            mCCingBadge.createView();
            mCCingBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the call and always returns false.
     */
    public boolean processBackKey() {
        ProtocolLog.LOGI(TAG, TAG + "]] processBackKey ::  ");
        return false;
    }

    /**
     * Hides each non-null view before removing it. Unlike the create path, no isCreated check is
     * made first.
     */
    public void removeAllView() {
        if (mBackButtonTopView != null) {
            mBackButtonTopView.setVisibility(View.GONE);
            mBackButtonTopView.removeView();
        }

        if (mCCingMainMenuButton != null) {
            mCCingMainMenuButton.setVisibility(View.GONE);
            mCCingMainMenuButton.removeView();
        }

        if (mCCingSmartViewPreventButton != null) {
            mCCingSmartViewPreventButton.setVisibility(View.GONE);
            mCCingSmartViewPreventButton.removeView();
        }

        removeQuickMenuAndTopMusicInfo();

        if (mCCingBadge != null) {
            mCCingBadge.setVisibility(View.GONE);
            mCCingBadge.removeView();
        }
    }

    /**
     * Tears down both variants of the quick menu and the music info, hiding each before removal.
     */
    public void removeQuickMenuAndTopMusicInfo() {
        if (mCCingQuickMenu != null) {
            mCCingQuickMenu.setVisibility(View.GONE);
            mCCingQuickMenu.removeView();
        }
        if (mCCingQuickMenuPort != null) {
            mCCingQuickMenuPort.setVisibility(View.GONE);
            mCCingQuickMenuPort.removeView();
        }

        if (mCCingTopMusicInfo != null) {
            mCCingTopMusicInfo.setVisibility(View.GONE);
            mCCingTopMusicInfo.removeView();
        }
        if (mCCingTopMusicInfoPort != null) {
            mCCingTopMusicInfoPort.setVisibility(View.GONE);
            mCCingTopMusicInfoPort.removeView();
        }
    }

    /**
     * Routes a visibility request to the view named by type. Unknown types and the no-op types
     * fall through with no effect beyond the log line.
     */
    public void setVisibility(int type, int visibility) {
        ProtocolLog.LOGI(TAG, TAG + "]] setVisibility :: " + "type = " + type + " ,visibility : " + visibility);

        switch (type) {
            case TYPE_BACK_BUTTON:
                if (mBackButtonTopView != null) {
                    ProtocolLog.LOGI(TAG, TAG + "]] setVisibility :: TYPE_BACK_BUTTON " + "visibility = " + visibility);
                    // The back button changes visibility only when the back-button add-on is
                    // enabled in shared data. When it is disabled, the request is dropped.
                    boolean isBackButtonEnable = SharedDataManager.getInstance().getAddonsBackButtonEnable(mContext);
                    if (isBackButtonEnable) {
                        mBackButtonTopView.setVisibility(visibility);
                    }
                }
                break;
            case TYPE_MUSIC_CONTROLLER:
            case TYPE_QUICK_BUTTON:
            case TYPE_SPEECH_BUTTON:
            case TYPE_DRIVING_REGULATION_VIEW:
            case TYPE_GUIDE_VIEW:
                break;
            case CCING_VIEW_TYPE_MAIN_MENU:
                SmartBoxLog.d("TEST", "CCING_VIEW_TYPE_MAIN_MENU" + " mCCingMainMenuButton :: " + mCCingMainMenuButton);
                if (mCCingMainMenuButton.isCreated()) {  //Safety
                    // VISIBLE collapses the menu: the button is shown, all four panels are hidden
                    // and SHOW_QUICK_BUTTON is broadcast.
                    if (visibility == View.VISIBLE) {
                        mCCingMainMenuButton.setVisibility(View.VISIBLE);
                        mCCingTopMusicInfo.setVisibility(View.GONE);
                        mCCingTopMusicInfoPort.setVisibility(View.GONE);
                        mCCingQuickMenu.setVisibility(View.GONE);
                        mCCingQuickMenuPort.setVisibility(View.GONE);
                        mContext.sendBroadcast(new Intent("com.garrora.ccing.ui.SHOW_QUICK_BUTTON"));
                    } else if (visibility == View.GONE) {
                        mCCingMainMenuButton.setVisibility(View.GONE);
                    } else {
                        mCCingMainMenuButton.setVisibility(View.GONE);
                        mContext.sendBroadcast(new Intent("com.garrora.ccing.ui.HIDE_QUICK_BUTTON"));
                        showQuickMenuAndTopMusicInfo();
                    }
                }
                break;
            case CCING_VIEW_TYPE_ORIENTATION_CHANGE_BUTTON:
                // Passes the value unchanged to the main-menu button's orientation-change control,
                // and only once the button has been created.
                if (mCCingMainMenuButton.isCreated()) {  //Safety
                    mCCingMainMenuButton.setVisibilityOrientationChangeButton(visibility);
                }
                break;
            case CCING_VIEW_TYPE_TOP_MUSIC_INFO:
            case CCING_VIEW_TYPE_QUICK_MENU_INFO:
                break;
            case CCING_VIEW_TYPE_BADGE:
                // Applies the badge visibility only after the badge view exists.
                if (mCCingBadge.isCreated()) {
                    mCCingBadge.setVisibility(visibility);
                }
                break;
        }
    }

    public void getVisibility(int type) {
        switch (type) {
            case TYPE_BACK_BUTTON:
                mBackButtonTopView.getVisibility();
                break;
        }

    }

    /**
     * The OnMoveListener callbacks only log when the moving view is the back button; they change
     * no state.
     */
    @Override
    public void onStart(OverlapView view) {
        if (view instanceof BackButtonTopView2) {
            ProtocolLog.LOGD("####", "TopViewManager onStart BackButtonTopView ");
        }
    }

    @Override
    public void onEnd(OverlapView view) {
        if (view instanceof BackButtonTopView2) {
            ProtocolLog.LOGD("####", "TopViewManager onEnd BackButtonTopView ");
        }
    }

    /**
     * Maps the flag to VISIBLE or GONE on the smart-view prevent button, if that button exists.
     */
    public void setSmartViewVisible(boolean isVisible) {
        if (mCCingSmartViewPreventButton != null) {
            if (isVisible) {
                mCCingSmartViewPreventButton.setVisibility(View.VISIBLE);
            } else {
                mCCingSmartViewPreventButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes the background value through to the smart-view prevent button when present.
     */
    public void setSmartViewBackground(int background) {
        if (mCCingSmartViewPreventButton != null) {
            mCCingSmartViewPreventButton.setSmartViewBackground(background);
        }
    }

    /**
     * Passes the flag through to the smart-view prevent button, which decides whether a touch
     * listener is attached.
     */
    public void setSmartViewButtonTouchListener(boolean isSetOnTouchListener) {
        if (mCCingSmartViewPreventButton != null) {
            mCCingSmartViewPreventButton.setSmartViewButtonTouchListener(isSetOnTouchListener);
        }
    }

    /**
     * Passes the x and y coordinates through to the smart-view prevent button unchanged.
     */
    public void setSmartViewPreventButtonLocation(int x, int y) {
        if (mCCingSmartViewPreventButton != null) {
            mCCingSmartViewPreventButton.setSmartViewPreventButtonLocation(x, y);
        }
    }

    /**
     * Calls setMinAlpha on the back button and the main-menu button, skipping either one if it is
     * null.
     */
    public void refreshQuickButtonAlpha() {
        if (mBackButtonTopView != null) {
            mBackButtonTopView.setMinAlpha();
        }
        if (mCCingMainMenuButton != null) {
            mCCingMainMenuButton.setMinAlpha();
        }
    }
}
