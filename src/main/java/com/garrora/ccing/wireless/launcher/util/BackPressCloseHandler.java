/*
 * Implements press-back-twice-to-close: a first press shows a guide toast and opens a 2000 ms
 * window, and a second press inside that window runs the listener and cancels the toast.
 */
package com.garrora.ccing.wireless.launcher.util;

import android.content.Context;
import android.widget.Toast;

import com.lorrilia.ponincar.R;

public class BackPressCloseHandler {

    private long backKeyPressedTime = 0;
    private Toast mToast;
    private Context mContext;
    //콜백
    private BackPressListener mBackPressListener;

    public interface BackPressListener{
        void onBackPress();
    }


    public BackPressCloseHandler(Context context) {
        this.mContext = context;
    }

    /**
     * The listener kept is the one passed on the first press. Example: a press at 10000 ms, then
     * one at 11500 (at most 12000) fires it; one at 12500 counts as a new first press. Because the
     * start time is 0, the first call always shows the guide, so mToast is set before cancel is
     * reached.
     */
    public void onBackPressed(BackPressListener backPressListener) {

        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {

            this.mBackPressListener = backPressListener;

            backKeyPressedTime = System.currentTimeMillis();
            showGuide();
            return;
        }
        if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            if (null != mBackPressListener) {
                //콜백
                mBackPressListener.onBackPress();
            }

            mToast.cancel();
        }
    }

    public void showGuide() {
        mToast = Toast.makeText(mContext, mContext.getString(R.string.back_close), Toast.LENGTH_SHORT);
        mToast.show();
    }
}
