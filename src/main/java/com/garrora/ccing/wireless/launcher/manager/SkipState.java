/*
 * Holds one process-wide boolean skip flag, false at start, next to public action and extra name
 * strings.
 */
package com.garrora.ccing.wireless.launcher.manager;

public class SkipState {

    public static String ACTION_SKIP_STATE = "com.garrora.ccing.skipstate.ACTION_SKIP_STATE";

    public static String EXTRA_SKIP_STATE = "com.garrora.ccing.skipstate.EXTRA_SKIP_STATE";

    private static volatile SkipState mUniqueInstance;

    private boolean mSkipState = false;

    /**
     * A fresh instance after release starts with the flag false.
     */
    public static SkipState getInstance() {
        if (mUniqueInstance == null) {
            synchronized (SkipState.class) {
                mUniqueInstance = new SkipState();
            }
        }
        return mUniqueInstance;
    }

    public void setSkipState(boolean flag) {
        mSkipState = flag;
    }

    public boolean getSkipState() {
        return mSkipState;
    }

    /**
     * Drops the shared instance and clears the flag on it; code still holding the old object reads
     * false, and the next getInstance returns a new one, also false.
     */
    public void release() {
        mUniqueInstance = null;
        mSkipState = false;
    }
}
