package com.garrora.ccing.wireless.launcher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.garrora.ccing.wireless.service.manager.TopViewManager;

/**
 * Base activity that lays out subclass content at a design size (screenWidth x screenHeight) and
 * scales it to the real display (mWidth x mHeight). Subclasses configure it before calling
 * super.onCreate.
 */
public class ScalingActivity extends FragmentActivity {

    /**
     * These are static, so a design size set by one activity stays in effect for every later one
     * unless it is overwritten.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    public static float mWidth;
    public static float mHeight;

    private RelativeLayout KeyboardLayout;

    private FrameLayout.LayoutParams contentParams;
    private boolean mFullScreenDisplay = false;
    private boolean mOriginDisplay = false;

    private int mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    private int mRequestedFlagScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
    private int mRequestedClearFlagScreen = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;

    private FrameLayout main;
    private FrameLayout mainLayout;
    private LinearLayout screen;
    private ViewGroup content;
    private LayoutInflater mLayoutInflater;
    private Window mWindow;
    private WindowManager windowManager;
    private PowerManager mPm;
    private PowerManager.WakeLock mDimming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmartBoxLog.v("onCreate==>"+this);
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // On recreation the saved values replace the fields, so orientation and window flags match
        // the previous instance.
        if (savedInstanceState != null) {
            mRequestedOrientation = savedInstanceState.getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            SmartBoxLog.v("mRequestedOrientation==>"+mRequestedOrientation);

            mRequestedFlagScreen = savedInstanceState.getInt("setflag", WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mRequestedClearFlagScreen = savedInstanceState.getInt("clearflag", WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mOriginDisplay = savedInstanceState.getBoolean("origindisplay", false);
        }
        // A window feature must be requested before content is set. The window's real content is
        // only attached later, in addNormalView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWindow = getWindow();
        mWindow.clearFlags(mRequestedClearFlagScreen);
        mWindow.addFlags(mRequestedFlagScreen);

        setRequestedOrientation(mRequestedOrientation);


        mLayoutInflater = LayoutInflater.from(this);
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        // In landscape mode the longer side becomes the width whatever the current rotation. For
        // example, a 1080x1920 reading gives mWidth 1920 and mHeight 1080. Original mode takes the
        // shorter side as the width.
        if (!mOriginDisplay) {
            if (screenSize.x > screenSize.y) {
                mWidth = screenSize.x;
                mHeight = screenSize.y;
            } else {
                mWidth = screenSize.y;
                mHeight = screenSize.x;
            }

        } else if (mOriginDisplay) {

            if (screenSize.y > screenSize.x) {
                mWidth = screenSize.x;
                mHeight = screenSize.y;
            } else {
                mWidth = screenSize.y;
                mHeight = screenSize.x;
            }
        }

        // Outside fullscreen the status bar takes part of the height.
        if (mRequestedFlagScreen != WindowManager.LayoutParams.FLAG_FULLSCREEN ) {
            mHeight = mHeight - getStatusBarHeight();
        }

        // Zero means no design size was set, so the real size is used and the scale is 1.
        if (screenWidth == 0) screenWidth = (int)mWidth;
        if (screenHeight == 0) screenHeight = (int)mHeight;

        // Turns the design size to match the orientation chosen above.
        if (!mOriginDisplay) {
            if (screenWidth < screenHeight) {
                int w = screenWidth;
                int h = screenHeight;
                screenWidth = h;
                screenHeight = w;
            }
        } else if (mOriginDisplay) {
            if (screenWidth > screenHeight) {
                int w = screenWidth;
                int h = screenHeight;
                screenWidth = h;
                screenHeight = w;
            }
        }

        content = new FrameLayout(this);
        contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Scale the layout from the design resolution to the real display size
        if (mWidth != screenWidth || mHeight != screenHeight) {

            // The pivot is at the top-left so scaled content stays anchored at the origin. For
            // example, 1600x960 on 1920x1080 scales by 1.2 horizontally and 1.125 vertically.
            content.setPivotX(0);
            content.setPivotY(0);

            content.setScaleX(mWidth / screenWidth);
            content.setScaleY(mHeight / screenHeight);

            // Children are measured in design units and only drawn scaled.
            contentParams.width = screenWidth;
            contentParams.height = screenHeight;

            content.setLayoutParams(contentParams);
        }


        // The hierarchy is content > screen > mainLayout, which holds main with KeyboardLayout
        // layered above it. Subclass views go into main.
        screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams screenLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        screen.setLayoutParams(screenLayout);

        mainLayout = new FrameLayout(this);

        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayoutParams.weight = 1.0f;
        mainLayout.setLayoutParams(mainLayoutParams);

        KeyboardLayout = new RelativeLayout(this);

        FrameLayout.LayoutParams KeyboardLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        main = new FrameLayout(this);
        FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mainLayout.addView(main,mainParams);
        mainLayout.addView(KeyboardLayout,KeyboardLayoutParams);

        screen.addView(mainLayout, mainLayoutParams);
        content.addView(screen, screenLayout);

        setPowerManager();

    }

    /**
     * Attaches content to the window once; later resumes find a parent and skip.
     */
    private void addNormalView() {
        ViewGroup parent = (ViewGroup) content.getParent();
        if (parent == null) {
            super.setContentView(content, contentParams);
        }
    }

    /**
     * The search runs on content because it is not attached to the window until the first
     * onResume.
     */
    @Override
    public View findViewById(int id) {
        return content.findViewById(id);
    }


    private int getStatusBarHeight() {
        int result = 0;
        // Returns 0 when the platform has no such dimension.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("orientation", mRequestedOrientation);
        outState.putInt("setflag", mRequestedFlagScreen);
        outState.putInt("clearflag", mRequestedClearFlagScreen);
        outState.putBoolean("origindisplay", mOriginDisplay);
    }

    private void setPowerManager() {
        mPm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is held only between onResume and onPause.
        mDimming = mPm.newWakeLock(
                (PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "smart box");
    }

    @Override
    protected void onResume()
    {
        SmartBoxLog.v("onResume==>" + this);
        // Hides the orientation-change button while this activity is in front; onPause shows it
        // again.
        Intent naviBarIntent = new Intent("com.garrora.ccing.ACTION_SET_VISIBILITY");
        naviBarIntent.putExtra("type", TopViewManager.CCING_VIEW_TYPE_ORIENTATION_CHANGE_BUTTON);
        naviBarIntent.putExtra("visible", View.GONE);
        sendBroadcast(naviBarIntent);
        int displayRotation = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Only rotations 0 and 180 announce landscape mode; other rotations send nothing.
        if(displayRotation==Surface.ROTATION_0||displayRotation==Surface.ROTATION_180) {

            Intent landscapeModeIntent = new Intent("com.garrora.ccing.ACTION_SET_LANDSCAPE_MODE");
            landscapeModeIntent.putExtra("value", true);
            sendBroadcast(landscapeModeIntent);
        }
        super.onResume();
        addNormalView();
        if(mDimming!=null){
            mDimming.acquire();
        }
    }

    @Override
    protected void onPause() {
        SmartBoxLog.v("onPause==>" + this);
        Intent naviBarIntent = new Intent("com.garrora.ccing.ACTION_SET_VISIBILITY");
        naviBarIntent.putExtra("type", TopViewManager.CCING_VIEW_TYPE_ORIENTATION_CHANGE_BUTTON);
        naviBarIntent.putExtra("visible", View.VISIBLE);
        sendBroadcast(naviBarIntent);

        super.onPause();
        if(mDimming!=null){
            // Releasing a lock that is not held throws, hence the check.
            if(mDimming.isHeld()){
                mDimming.release();
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Replaces only the children of main, keeping the scaling wrappers and the keyboard layer.
        // main exists only after onCreate.
        main.removeAllViews();
        mLayoutInflater.inflate(layoutResID, main);
    }

    @Override
    public void setContentView(View view) {
        main.removeAllViews();
        main.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        main.removeAllViews();
        main.addView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        if (params == null) {
            main.addView(view);
        } else {
            main.addView(view, params);
        }
    }

    /**
     * Call before super.onCreate for the window flags to take effect. Original mode means portrait
     * without fullscreen; otherwise landscape with fullscreen.
     */
    public void setOriginalDisplay(boolean origin) {
        mOriginDisplay = origin;

        if (origin) {
            mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            mRequestedClearFlagScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            mRequestedFlagScreen = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
            setRequestedOrientation(mRequestedOrientation);
        } else {
            mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            mRequestedClearFlagScreen = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
            mRequestedFlagScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            setRequestedOrientation(mRequestedOrientation);
        }
    }

    /**
     * Writes the shared static design size used by all later activities.
     */
    public void setDisplayInfo(int displayWidth, int displayHeight) {
        screenWidth = displayWidth;
        screenHeight = displayHeight;
    }

    public void setFullScreen(boolean fullScreen) {
        mFullScreenDisplay = fullScreen;
    }

    protected boolean isShowVerticalScreen() {
        return Build.MODEL.contains("LG-F700S") || Build.MODEL.contains("LG-F600S") ;
    }
}
