/*
 * Caches at construction whether Settings.canDrawOverlays lets the app draw over others; the value
 * is not re-read, changing only through setPermission or release, which sets it false.
 */
package com.garrora.ccing.wireless.service;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether the app may draw its overlays over other apps.
 */
public class NotificationInformation {
    private boolean mIsPermission;

    public NotificationInformation(Context context) {
        mIsPermission = Settings.canDrawOverlays(context);
    }

    public boolean getIsPermission() {
        return mIsPermission;
    }

    public void setPermission(boolean permission) {
        mIsPermission = permission;
    }

    public void release() {
        mIsPermission = false;
    }
}
