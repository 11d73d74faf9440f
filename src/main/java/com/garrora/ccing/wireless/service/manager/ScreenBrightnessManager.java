/*
 * Saves the system screen brightness and brightness mode when the single instance is created, and
 * keeps a copy through SharedDataManager. A later instance started after an abnormal exit reuses
 * that copy instead of the current, possibly darkened, settings. setScreenDarkness writes
 * brightness 0, switching automatic mode to manual first, and setScreenBrightness writes the saved
 * values back. Both do nothing while always-brightness mode is on or the manager is disabled.
 * release restores the settings, clears the stored copy and drops the instance so the next
 * getInstance reads the settings again. These methods take the same class lock as getInstance.
 */
package com.garrora.ccing.wireless.service.manager;

import android.content.Context;
import android.provider.Settings;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.wireless.service.util.ProtocolLog;

public class ScreenBrightnessManager {

	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built instance; release
	 * sets it back to null.
	 */
	private static volatile ScreenBrightnessManager uniqueInstance = null;

	private Context mContext;
	/**
	 * -1 means no saved value, and the set methods then skip writing that setting; both stay -1 if
	 * reading the settings throws SettingNotFoundException.
	 */
	private int mPreviousMode = -1;
	private int mPreviousBrightness = -1;
	private boolean mEnable = true;
	private boolean mAlwaysMode;

	private ScreenBrightnessManager(Context context) {
		mContext = context;
		try {

			// Brightness is backuped in previous app. (In case of exiting app abnormally)
			// Brightness need not to be back upped.
			if(SharedDataManager.getInstance().isBrightnessBackup(context)){
				mPreviousBrightness = SharedDataManager.getInstance().getBrightnessValue(context);
				mPreviousMode = SharedDataManager.getInstance().getBrightnessMode(context);
			}
			// Brightness need to be back upped.
			else{
				mPreviousBrightness = Settings.System.getInt(mContext.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
				SharedDataManager.getInstance().setBrightnessValue(context, mPreviousBrightness);

				mPreviousMode = Settings.System.getInt(mContext.getContentResolver(), 
						Settings.System.SCREEN_BRIGHTNESS_MODE);
				SharedDataManager.getInstance().setBrightnessMode(context, mPreviousMode);

				// The flag is written last, so if reading the mode throws, the flag stays unset
				// and the next instance reads the settings again.
				SharedDataManager.getInstance().setBrightnessBackup(context, true);
			}

			ProtocolLog.LOGI("MainActivity", "ScreenBrightnessManager]] mPreviousBrightness = " + mPreviousBrightness);
			ProtocolLog.LOGI("MainActivity", "ScreenBrightnessManager]] mPreviousMode = " + mPreviousMode);
		} catch (Settings.SettingNotFoundException e) {
			ProtocolLog.LOGE(e.toString());
		}
	}

	/**
	 * The context is used only by the call that creates the instance; later calls ignore it until
	 * release clears the instance.
	 */
	public static ScreenBrightnessManager getInstance(Context context) {
		// Singleton implementation

		if(uniqueInstance == null) {
			synchronized (ScreenBrightnessManager.class) {
				if(uniqueInstance == null) {
					uniqueInstance = new ScreenBrightnessManager(context);
				}
			}
		}      
		return uniqueInstance;
	}

	public void setScreenDarkness() {
		synchronized (ScreenBrightnessManager.class) {

			ProtocolLog.LOGI("MainActivity", "ScreenBrightnessManager]] setScreenDarkness::");
			ProtocolLog.LOGI("MainActivity", "ScreenBrightnessManager]] setScreenDarkness:: enable = " + mEnable);

			try {
				if(!mAlwaysMode && mEnable) {
					ProtocolLog.LOGI("MainActivity", "ScreenBrightnessManager]] setScreenDarkness:: mPreviousMode = " + mPreviousMode);
					// The mode is forced to manual only when the saved mode was automatic;
					// setScreenBrightness later writes the saved mode back.
					if(mPreviousMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC && mPreviousMode != -1)
						Settings.System.putInt(mContext.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

					ProtocolLog.LOGI("MainActivity", "ScreenBrightnessManager]] setScreenDarkness:: mPreviousBrightness = " + mPreviousBrightness);
					if(mPreviousBrightness != -1){

						boolean result = Settings.System.putInt(mContext.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS, 0);
						ProtocolLog.LOGI("MainActivity", "ScreenBrightnessManager]] setScreenDarkness:: result = " + result);
					}
				}
			} catch(Exception  e) {

			}
		}
	}

	public void setScreenBrightness() {
		synchronized (ScreenBrightnessManager.class) {

			ProtocolLog.LOGI("MainActivity", "ScreenBrightnessManager]] setScreenBrightness::");
			ProtocolLog.LOGI("MainActivity", "ScreenBrightnessManager]] setScreenBrightness:: enable = " + mEnable);

			try {
				if(!mAlwaysMode && mEnable) {
					ProtocolLog.LOGI("MainActivity", "ScreenBrightnessManager]] setScreenBrightness:: mPreviousMode = " + mPreviousMode);
					ProtocolLog.LOGI("MainActivity", "ScreenBrightnessManager]] setScreenBrightness:: mPreviousBrightness = " + mPreviousBrightness);

					// The mode is restored before the brightness value is written.
					if(mPreviousMode != -1)
						Settings.System.putInt(mContext.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS_MODE, mPreviousMode);

					if(mPreviousBrightness != -1){
						boolean result = Settings.System.putInt(mContext.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS, mPreviousBrightness);
						ProtocolLog.LOGI("MainActivity", "ScreenBrightnessManager]] setScreenBrightness:: result = " + result);
					}
				}
			} catch(Exception  e) {

			}
		}
	}

	/**
	 * When disabled, both set methods write nothing, and release also skips restoring.
	 */
	public void setEnalbe(boolean enable){
		mEnable = enable;
	}

	/**
	 * Restoring runs first and follows the same always-mode and enable checks; the nested lock in
	 * setScreenBrightness is reentrant. The stored copy is then reset to -1 and unflagged, so the
	 * next instance takes a fresh backup.
	 */
	public void release() {
		synchronized (ScreenBrightnessManager.class) {

			ProtocolLog.LOGI("MainActivity", "ScreenBrightnessManager]] release::");
			setScreenBrightness();
			SharedDataManager.getInstance().setBrightnessMode(mContext, -1);
			SharedDataManager.getInstance().setBrightnessValue(mContext, -1);
			SharedDataManager.getInstance().setBrightnessBackup(mContext, false);

			mPreviousMode = -1;
			mPreviousBrightness = -1;
			uniqueInstance = null;
		}
	}

	/**
	 * While true, darkening and restoring are both skipped, including the restore inside release.
	 */
	public void setAlwaysBrightnessMode(boolean mode){
		mAlwaysMode = mode;
	}

	public boolean getAlwaysBrightnessMode(){
		return mAlwaysMode;
	}
}
