/*
 * Polls the default display's rotation and the front app on a background thread created by start.
 * A rotation change is posted to a Handler, which updates mOrientation and calls the orientation
 * listener on the handler's thread. The front-launcher listener is called from the polling thread
 * once a home-screen package has matched three times. stop ends the loop, drops pending rotation
 * messages and interrupts the thread.
 */
package com.garrora.ccing.wireless.service.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.garrora.ccing.wireless.launcher.util.WiFiDisplayUtil;
import com.garrora.ccing.wireless.service.util.ProtocolLog;

import java.util.Iterator;
import java.util.List;

public class StateManager {

	/**
	 * These equal Surface.ROTATION_0 and ROTATION_90, so they compare directly with mOrientation,
	 * which stores raw rotation values and can also hold 3 for ROTATION_270.
	 */
	public static final int PORTARIT = 0;
	public static final int LANDSCAPE = 1;

	private boolean isChecking;
	private boolean isThredStop;

	private int mOrientation;

	private Context mContext;
	private Display mDisplay;
	private Thread mThread;
	private OnChangedOrientationListener mOrientationListener;
	private OnFrontDefaltLauncherListener mFrontPackageListener;
	private ActivityManager mActivityManager;

	private PackageManager mPackageManager;
	private String mPackageName;

	private boolean isExectedApp;
	private DisplayManager mDisplayManager;
	private WiFiDisplayUtil mWiFiDisplayUtil;

	public StateManager(Context context) {
		mContext = context;

		WindowManager window = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		mActivityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);

		mDisplay = window.getDefaultDisplay();
		mOrientation = PORTARIT;

		mPackageManager = mContext.getPackageManager();
		isExectedApp = false;

		mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);

		mWiFiDisplayUtil = WiFiDisplayUtil.getWiFiDisplayUtil(mContext);

	}

	public void setOnChangedOrientationListener(OnChangedOrientationListener l) {
		mOrientationListener = l;
	}

	public void setOnFrontDefaltLauncherListener(OnFrontDefaltLauncherListener l) {
		mFrontPackageListener = l;
	}

	public int getOrientation() {
		return mOrientation;
	}

	/**
	 * Each call resets the match count and starts a new thread that runs mRunnable.
	 */
	public void start() {
		count = 0;
		isThredStop = false;
		isChecking = true;
		mThread = new Thread(mRunnable);

		mThread.start();
	}

	public boolean isAliveThread() {
		if(mThread != null)
			return mThread.isAlive();

		return false;
	}

	/**
	 * The flags are set before the interrupt; an interrupted sleep is caught inside the loop, so
	 * the thread finishes its current pass and then sees isThredStop. Rotation is still checked
	 * once during that pass, but checkLanucher is skipped.
	 */
	public void stop() {
		isChecking = false;
		isThredStop = true;

		if(mHandler.hasMessages(0))
			mHandler.removeMessages(0);

		if(mThread != null)
			mThread.interrupt();
		count = 0;
	}

	/**
	 * A message is sent only when the rotation differs from the last delivered orientation, and
	 * ROTATION_180 is never sent. Example: the display reports 1 while mOrientation is 0, so 1 is
	 * sent; once the handler stores 1, later polls send nothing.
	 */
	private void checkRotation() {
		int rotation = mDisplay.getRotation();

		ProtocolLog.LOGV("rotation", "Rotation = "+rotation);
		if (Surface.ROTATION_0 == rotation) {
			// rotation = 0
			if(mOrientation != rotation) {
				sendHandler(rotation);
			}	
		} else if (Surface.ROTATION_180 == rotation) {
			// rotation = 2
			ProtocolLog.LOGV("rotation", "Rotation = ROTATION_180");
		} else if (Surface.ROTATION_90 == rotation) {
			// rotation = 1
			ProtocolLog.LOGV("rotation", "Rotation = ROTATION_90 LANDSCAPE");
			if(mOrientation != rotation) {
				sendHandler(rotation);
			}
		} else if (Surface.ROTATION_270 == rotation) {
			// rotation = 3
			ProtocolLog.LOGV("rotation", "Rotation = ROTATION_270");
			if(mOrientation != rotation) {
				ProtocolLog.LOGE("rotation", "Rotation = ROTATION_270");
				sendHandler(rotation);
			}
		} 
	}


	/**
	 * Handler(Callback) binds to the looper of the thread that builds the StateManager, so
	 * construction must happen on a looper thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			ProtocolLog.LOGV("rotation", "handleMessage msg.arg1 = "+msg.arg1);
			mOrientation = msg.arg1;
			if(mOrientationListener != null)
				mOrientationListener.onChangedOrientation(mOrientation);

			return false;
		}
	});

	/**
	 * Returns the package that resolves the HOME intent by default and logs every HOME candidate.
	 */
	private String getDefaultLauncherPackageName() {
		List<ResolveInfo> resolveList;
		String activityName;

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		activityName = mPackageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
		resolveList = mPackageManager.queryIntentActivities(intent, 0);
		for(ResolveInfo res : resolveList) {
			ProtocolLog.LOGE("getDefaultLauncherPackageName :: packageName = " + res.activityInfo.packageName);
		}

		return activityName;
	}

	/**
	 * Each HOME package matching in a poll adds one. Matching stops while isChecking is false. At
	 * 3 the listener fires and the count resets, so a launcher staying in front is reported every
	 * third match, about every 2.4 s. Passes where another app is in front do not reset it.
	 */
	private int count;
	private void checkLanucher() {
		if(isChecking) {
			String topActivity = null;
			String currentProcess = null;

			List<ActivityManager.RunningAppProcessInfo> applist = mActivityManager.getRunningAppProcesses();    
			// The first entry of the running-process list is taken as the current process.
			currentProcess = applist.get(0).processName;

			List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager.getRunningTasks(1); 
			if(runningTasks != null && runningTasks.size() > 0) {
				ActivityManager.RunningTaskInfo task = runningTasks.get(0);
				topActivity = task.topActivity.getPackageName();
			}

			Intent intent = new Intent("android.intent.action.MAIN"); 
			intent.addCategory("android.intent.category.HOME"); 

			List<ResolveInfo> resolveInfos = mPackageManager.queryIntentActivities(intent,0);
			Iterator<ResolveInfo> iterator = resolveInfos.iterator();
			while (iterator.hasNext()) {
				ResolveInfo resolveInfo = iterator.next();
				mPackageName = resolveInfo.activityInfo.packageName;
				// The Settings package is never counted, even when it is listed as a HOME handler.
				if(mPackageName != null
						&&!mPackageName.equalsIgnoreCase("com.android.settings")) {
					if(mPackageName.equalsIgnoreCase(currentProcess)
							|| mPackageName.equalsIgnoreCase(topActivity)) {
						// Report the launcher after it has been seen in front three times
						count++;
						if(count == 3) {
							if(mFrontPackageListener != null)
								mFrontPackageListener.onFrontDefaltLauncherListener(mPackageName, currentProcess);
							count = 0;
						}

					}
				}
			}
		}
	}

	private int isMultiDisplay = -1;
	private int setWiFiDisplayCount = -1;
	private int stopCount = 0;
	Runnable mRunnable = new Runnable() { 

		@Override
		public void run() {
			// Each pass sleeps 10 ms, runs both checks, then sleeps 800 ms, so polling happens
			// roughly every 810 ms plus the time the checks take.
			while(!isThredStop){
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				checkRotation();
				checkLanucher();

				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public boolean isExecutedApp() {
		return isExectedApp;
	}

	private void sendHandler(int orentation) {
		Message msg = new Message();
		// What 0 is the message code that stop removes from the handler queue.
		msg.what = 0;
		msg.arg1 = orentation;

		mHandler.sendMessage(msg);
	}

	public interface OnChangedOrientationListener {
		void onChangedOrientation(int orientation);
	}

	public interface OnStatedMusicActiveListener {
		void onStatedMusicActive(boolean active);
	}

	public interface OnFrontDefaltLauncherListener {
		void onFrontDefaltLauncherListener(String packageName, String processName);
	}

}
