/*
 * Locks the screen orientation through an empty overlay window and dims or brightens the display
 * depending on which input device touches it. makeOrientationLayout adds the window locked to
 * sensor landscape, updateOrinetationLayout switches it between landscape and portrait, and
 * removeOrientationLayout releases the lock and removes the window. setAutoDimmingEnable chooses
 * whether touches are watched, and the handler then applies darkness, a timed brightness that dims
 * again after the delay, or constant brightness through ScreenBrightnessManager. Each brightness
 * change runs as a handler message, so removal can cancel pending ones.
 */
package com.garrora.ccing.wireless.service.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.garrora.ccing.wireless.service.manager.ScreenBrightnessManager;
import com.garrora.ccing.wireless.service.util.ProtocolLog;

import java.util.Locale;

public class ScreenOrientationView implements View.OnTouchListener {	
	
	private Context mContext;
	private WindowManager mWindowManager;
	
	private LinearLayout mOrientationLayout;
	    
	/**
	 * Modes for setAutoDimmingEnable, separate from the handler message codes below.
	 */
	public static final int TYPE_DARKNESS = 0;
	public static final int TYPE_SMARTPHONE_INPUT = 1;
	public static final int TYPE_SMARTPHONE_INPUT_2 = 11;
	public static final int TYPE_ALWAYS_BRIGHTNESS = 2;
	

    private static final int WHAT_DARKNESS = 0;
	private static final int WHAT_BRIGHTNESS = 1;
	private static final int WHAT_ALWAYS_BRIGHTNESS = 2;
	
	private TelephonyManager mTelePhonyManager;
	private ScreenBrightnessManager mScreenBrightness;
	private WindowManager.LayoutParams wmParams;
	/**
	 * Milliseconds before a touch-triggered brightness turns dark again, 5000 by default; it is
	 * static, so a value set through setAutoDimmingDelayTime applies to every instance.
	 */
	private static int AUTO_DIMMING_DELAY_TIME = 5000;
	
    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds this
     * object, which must have one.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			SmartBoxLog.i("####", "what = " + msg.what);
			// Darkness is applied only while the call state is idle, but auto mode is re-enabled
			// either way.
			if (msg.what == WHAT_DARKNESS) {
				mScreenBrightness.setAlwaysBrightnessMode(false);
				mScreenBrightness.setEnalbe(true);
				SmartBoxLog.i("####", "getCallState = " + mTelePhonyManager.getCallState());
				if (mTelePhonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)
					mScreenBrightness.setScreenDarkness();
			}else if (msg.what == WHAT_BRIGHTNESS) {
				// Brightens now and restarts the dark timer, so repeated touches keep the screen
				// bright for the full delay after the last one: with 5000 ms and touches at 0 and
				// 3000 ms, it dims at 8000 ms.
				mScreenBrightness.setAlwaysBrightnessMode(false);
				mScreenBrightness.setEnalbe(true);
				mScreenBrightness.setScreenBrightness();
				mScreenBrightness.setEnalbe(false);
				
				if (mHandler.hasMessages(WHAT_DARKNESS))
					mHandler.removeMessages(WHAT_DARKNESS);
				
				mHandler.sendEmptyMessageDelayed(WHAT_DARKNESS, AUTO_DIMMING_DELAY_TIME);
			} else if (msg.what == WHAT_ALWAYS_BRIGHTNESS) {
				// Same brightening with no dark timer; the pending dark message is cancelled
				// before always-bright mode is turned on.
				mScreenBrightness.setAlwaysBrightnessMode(false);
				mScreenBrightness.setEnalbe(true);
				mScreenBrightness.setScreenBrightness();
				mScreenBrightness.setEnalbe(false);
				
				if (mHandler.hasMessages(WHAT_DARKNESS))
					mHandler.removeMessages(WHAT_DARKNESS);
				
				mScreenBrightness.setAlwaysBrightnessMode(true);
			}						
			return false;
		}
	});
    
	public ScreenOrientationView(Context context) {
		mContext = context;
		mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		mTelePhonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mScreenBrightness = ScreenBrightnessManager.getInstance(context);
	}
		
		public void makeOrientationLayout() {			
			ProtocolLog.LOGV("makeOrientationLayout start");
			// Builds and adds the window only once; if addView throws, the layout is reset to null
			// so a later call can try again and the other methods treat it as absent.
			if(mOrientationLayout == null)
			{
				mOrientationLayout = new LinearLayout( mContext );
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			                                                                     LinearLayout.LayoutParams.MATCH_PARENT, 
			                                                                     LinearLayout.LayoutParams.MATCH_PARENT );
			    mOrientationLayout.setLayoutParams( params );
			    mOrientationLayout.setOrientation( LinearLayout.HORIZONTAL );
			    
			    wmParams = getWindowManagerParams();
			    // Landscape is locked from the start; the sensor still chooses between the two
			    // landscape directions.
			    wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			    
			      
			    try {
			    	mWindowManager.addView( mOrientationLayout, wmParams );
			    } catch (Exception e) { mOrientationLayout = null; }  
			}    	
	    }
		
		public void updateOrinetationLayout(boolean isLandscape) {
			ProtocolLog.LOGV("updateOrinetationLayout start");
			// Does nothing until makeOrientationLayout has added the window, which is also where
			// wmParams is first set.
			if(mOrientationLayout != null){
				if(isLandscape) {
					ProtocolLog.LOGV("SCREEN_ORIENTATION_LANDSCAPE");
					wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				} else {
					ProtocolLog.LOGV("SCREEN_ORIENTATION_PORTRAIT3");					
					wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;					
				}
				try {
					mWindowManager.updateViewLayout(mOrientationLayout, wmParams);
				} catch(Exception e) {}
			}
			
		}
		
	    private WindowManager.LayoutParams getWindowManagerParams() {
	    	// Android O and later require the application overlay type for windows drawn over
	    	// other apps.
	    	int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	        // The window never takes focus, lets touches outside it pass to other windows while
	        // reporting them as outside events, and keeps the screen on while attached.
	        return new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
	        									  WindowManager.LayoutParams.WRAP_CONTENT,
	        									  windowType,
	        									  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
	        									  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
	        									  | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
	        									  | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
	        									  PixelFormat.TRANSLUCENT);
	        
	    }
	    
	    public void setAutoDimmingDelayTime(int time) {
	    	AUTO_DIMMING_DELAY_TIME = time;
	    }
	    
	    public void setAutoDimmingEnable(int type) {
	    	// INPUT watches touches without changing brightness now; INPUT_2 also watches and dims
	    	// at once; DARKNESS stops watching and dims; ALWAYS_BRIGHTNESS stops watching and
	    	// keeps the screen bright. Other values do nothing, and listeners are set only when
	    	// the layout exists.
	    	if (type == TYPE_SMARTPHONE_INPUT) {
	    		if (mOrientationLayout != null) 
	    			mOrientationLayout.setOnTouchListener(this);
	    	} else if(type == TYPE_SMARTPHONE_INPUT_2) {
	    		if (mOrientationLayout != null) 
	    			mOrientationLayout.setOnTouchListener(this);
	    		mHandler.sendEmptyMessage(WHAT_DARKNESS);	    		
	    	} else if (type == TYPE_DARKNESS) {
	    		if (mOrientationLayout != null) 
	    			mOrientationLayout.setOnTouchListener(null);
	    		mHandler.sendEmptyMessage(WHAT_DARKNESS);	    		
	    	} else if (type == TYPE_ALWAYS_BRIGHTNESS) {
	    		if (mOrientationLayout != null) 
	    			mOrientationLayout.setOnTouchListener(null);
	    		mHandler.sendEmptyMessage(WHAT_ALWAYS_BRIGHTNESS);	    		
	    	}
	    }
	        
	    public void removeOrientationLayout() {
	    	if (mOrientationLayout != null) {
	    		// The orientation is reset to unspecified before the window is removed below.
	    		wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	    		try {
	    			mWindowManager.updateViewLayout(mOrientationLayout, wmParams);
	    		} catch (Exception e) { e.printStackTrace(); }
			} 	    	
                       
            // Pending brightness messages are dropped so none fire after teardown.
            if(mHandler.hasMessages(WHAT_DARKNESS))
            	mHandler.removeMessages(WHAT_DARKNESS);
        			
            if(mHandler.hasMessages(WHAT_BRIGHTNESS))
			    mHandler.removeMessages(WHAT_BRIGHTNESS);
            
            if(mHandler.hasMessages(WHAT_ALWAYS_BRIGHTNESS))
			    mHandler.removeMessages(WHAT_ALWAYS_BRIGHTNESS);
			    
            try {
				if(mOrientationLayout != null && mContext != null) {
					mWindowManager.removeView(mOrientationLayout);
					mOrientationLayout = null;
				}
			} catch (Exception e) {}
			
	    }

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			SmartBoxLog.i("####","MotionEvent = " + event.getAction());
			
			// A touch with no known device dims the screen.
			InputDevice inputDevice = event.getDevice();
			
			if (inputDevice == null) {				
				mHandler.sendEmptyMessage(WHAT_DARKNESS);
				return true;
			}
			SmartBoxLog.i("####", "getName = " + inputDevice.getName());
			SmartBoxLog.i("####", "getSources = " + inputDevice.getSources());			
			SmartBoxLog.i("####", "getId = " + inputDevice.getId());
			SmartBoxLog.i("####", "getDeviceIds = " + InputDevice.getDeviceIds());
						
			if (inputDevice != null) {
				String deviceName = inputDevice.getName();
				if (deviceName != null) {
					// Device names containing PONINCAR, QWERTY or CCING in any case dim the
					// screen; any other named device brightens it and starts the dark timer. A
					// device with no name changes nothing.
					if (deviceName.toUpperCase(Locale.ROOT).contains("PONINCAR") ||
							deviceName.toUpperCase(Locale.ROOT).contains("QWERTY") ||
							deviceName.toUpperCase(Locale.ROOT).contains("CCING")) {
						mHandler.sendEmptyMessage(WHAT_DARKNESS);
					} else {
						mHandler.sendEmptyMessage(WHAT_BRIGHTNESS);
					}
				}
			}
			// The event is consumed on every path.
			return true;
		}
}
