/*
 * Wraps one private SharedPreferences file with typed put and getValue pairs for string, boolean
 * and long values. Each call looks the file up again through the application context, so every
 * instance reads and writes the same store.
 */
package com.garrora.ccing.wireless.launcher.manager;

import android.content.Context;
import android.content.SharedPreferences;

class SettingPreference {

    private static final String PREF_NAME = "com.bndent.ponincar.wireless.launcher.pref";

    public static final String PREF_MEDIAROUTE_TYPE = "pref_mediaroute_type";
    public static final String PREF_MIRACAST_DEVICE_NAME = "pref_miracast_device_name";

    private Context mContext;

    public SettingPreference(Context context) {
        mContext = context;
    }

    /**
     * commit writes synchronously and returns whether the change was saved; a value of another
     * type under the same key is replaced.
     */
    public boolean put(String key, String value) {
        Context ctx = mContext.getApplicationContext();
        SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * getString throws ClassCastException when the key holds another type, and this returns the
     * default instead: after put(key, true), getValue(key, "x") gives "x".
     */
    public String getValue(String key, String defaultValue) {
        Context ctx = mContext.getApplicationContext();
        SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            return pref.getString(key, defaultValue);
        } catch(Exception e) {
            return defaultValue;
        }
    }

    public boolean put(String key, boolean value) {
        Context ctx = mContext.getApplicationContext();
        SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * Same fallback as the string getter; a key stored as a string or long also gives the default.
     */
    public boolean getValue(String key, boolean defaultValue) {
        Context ctx = mContext.getApplicationContext();
        SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            return pref.getBoolean(key, defaultValue);
        } catch(Exception e) {
            return defaultValue;
        }
    }

    /**
     * Also replaces any string or boolean stored under this key.
     */
    public boolean put(String key, long value) {
        Context ctx = mContext.getApplicationContext();
        SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * Same fallback; a key stored as a string or boolean gives the default.
     */
    public long getValue(String key, long defaultValue) {
        Context ctx = mContext.getApplicationContext();
        SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            return pref.getLong(key, defaultValue);
        } catch(Exception e) {
            return defaultValue;
        }
    }
}
