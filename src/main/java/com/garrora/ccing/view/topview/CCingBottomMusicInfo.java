/*
 * Shows a music-info strip in an overlay window anchored to the bottom of the screen. getInstance
 * keeps one shared instance. createView inflates the layout, caches its album-art, title and
 * artist views, and adds the window. removeView takes the window down and clears the shared
 * instance. Visibility can be set directly, forced on, or toggled.
 */
package com.garrora.ccing.view.topview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrora.ccing.wireless.service.ui.TopView2;
import com.lorrilia.ponincar.R;

public class CCingBottomMusicInfo extends TopView2 {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 하단 음악 정보 View 관련 변수.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // CCing 인스턴스.
    private static CCingBottomMusicInfo mInstance;

    // 하단 음악 정보 View 관련 레이아웃.
    private WindowManager.LayoutParams mCCingBottomMusicInfoParams;
    private FrameLayout mLayoutBottomMusicInfo;
    private RelativeLayout mRelLayoutBottomMusicInfo;
    private ImageView mImageViewBottomMusicAlbumArt;
    private TextView mTextViewBottomMusicTitle;
    private TextView mTextViewBottomMusicArtist;

    // 가짜 음악 정보용 변수.
    private String mMusicTitle;
    private String mMusicArtist;

    //public 메소드에 사용되는 변수.
    private Context mContext;
    private boolean isCreated;

    private LayoutInflater mLayoutInflater;

    private CCingBottomMusicInfo(Context context) {
        super(context);

        // Fixed title and artist strings, written into the text views only by setFakeData.
        mMusicTitle = "봄 벚꽃 사랑 말고";
        mMusicArtist = "아이유";

        // The context is kept for inflating the layout and building the container.
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void createView() {
        isCreated = true;
        addBottomMusicInfoLayout();
    }

    @Override
    public void removeView() {
        removeBottomMusicInfoLayout();
        isCreated = false;
    }

    public boolean isCreated() {
        return isCreated;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 하단 음악 정보 View 레이아웃 메소드.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static CCingBottomMusicInfo getInstance(Context context) {
        // Lazy singleton, since the constructor is private; removeBottomMusicInfoLayout resets it,
        // so the next call builds a new object.
        if (mInstance == null) mInstance = new CCingBottomMusicInfo(context);
        return mInstance;
    }

    public void removeBottomMusicInfoLayout() {
        // Does nothing unless the window was added.
        if (mLayoutBottomMusicInfo != null) {
            getWindowManager().removeView(mLayoutBottomMusicInfo);
            mLayoutBottomMusicInfo = null;
            mInstance = null;
        }
    }

    public void addBottomMusicInfoLayout() {
        // Keeps the window from being added twice.
        if (mLayoutBottomMusicInfo != null) return;

        // Base size of a wide strip, scaled like the other overlays; with a scale of 0.5 it
        // becomes 800 by 79.
        int LAYOUT_WIDTH = 1600;
        int LAYOUT_HEIGHT = 158;

        final int width = (int) (LAYOUT_WIDTH * getLandscapeScaleX());
        final int height = (int) (LAYOUT_HEIGHT * getLandscapeScaleY());
        final int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        mCCingBottomMusicInfoParams = new WindowManager.LayoutParams(width, height, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        // Only vertical gravity is set, which anchors the window to the bottom edge; x and y stay
        // at zero.
        mCCingBottomMusicInfoParams.gravity = Gravity.BOTTOM;

        mLayoutBottomMusicInfo = new FrameLayout(mContext);
        RelativeLayout layout = (RelativeLayout) mLayoutInflater.inflate(R.layout.layout_ccing_bottom_music_info, null);

        // Caches the child views from the inflated layout in fields so later calls can write to
        // them.
        initializeView(layout);
        mLayoutBottomMusicInfo.addView(resizedView(layout, Configuration.ORIENTATION_LANDSCAPE));
        // Unlike the badge and the main button, this container keeps its default VISIBLE state, so
        // the strip shows as soon as it is added.
        getWindowManager().addView(mLayoutBottomMusicInfo, mCCingBottomMusicInfoParams);
    }

    private void initializeView(RelativeLayout layout) {
        initializeBottomMusicInfo(layout);
    }

    private void initializeBottomMusicInfo(RelativeLayout layout) {
        mRelLayoutBottomMusicInfo = layout.findViewById(R.id.layout_bottom_music_info);
        mImageViewBottomMusicAlbumArt = layout.findViewById(R.id.imageview_bottom_music_album_art);
        mTextViewBottomMusicTitle = layout.findViewById(R.id.textview_bottom_music_title);
        mTextViewBottomMusicArtist = layout.findViewById(R.id.textview_bottom_music_artist);
    }

    /**
     * Needs initializeBottomMusicInfo to have run first; before that, the text view fields are
     * null.
     */
    private void setFakeData() {
        mTextViewBottomMusicTitle.setText(mMusicTitle);
        mTextViewBottomMusicArtist.setText(mMusicArtist);
    }

    public void setVisibility(int state) {
        super.setVisibility(mLayoutBottomMusicInfo, state);
    }

    /**
     * Reads the container without a null check, so it needs createView to have run and removeView
     * not yet.
     */
    public boolean isVisibility() {return mLayoutBottomMusicInfo.getVisibility() == View.VISIBLE;}
    /**
     * Toggles between VISIBLE and GONE; an INVISIBLE container counts as not visible and becomes
     * VISIBLE. It has the same precondition as isVisibility.
     */
    public void showBottomNusicInfoStatusChange() {
        if (mLayoutBottomMusicInfo.getVisibility() == View.VISIBLE) mLayoutBottomMusicInfo.setVisibility(View.GONE);
        else mLayoutBottomMusicInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Same precondition as isVisibility: the window must exist.
     */
    public void showBottomMusicInfo() {
        mLayoutBottomMusicInfo.setVisibility(View.VISIBLE);
    }
}
