/*
 * Shows a floating overlay with answer and hang-up buttons that can be dragged around the screen.
 * createView scales the base button size, inflates the layout, wires click, touch and long-click
 * listeners to the buttons and background, and adds the frame to the window manager hidden;
 * setVisibility then shows or hides it. A long press arms dragging, after which onTouch moves the
 * window by the finger's raw offset until release. Hang-up reaches the telephony service through
 * reflection, while answering hands off to an activity. removeView detaches the window and clears
 * the frame so createView can rebuild it.
 */
package com.garrora.ccing.wireless.service.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.internal.telephony.ITelephony;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.garrora.ccing.wireless.service.util.ProtocolLog;
import com.lorrilia.ponincar.R;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallEndView extends TopView2 implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {
    
    /**
     * Unscaled size of the button area in pixels; setScaleSize multiplies it by the scale factors,
     * and getSavedPosition centers on these unscaled values.
     */
    private static final int BUTTON_WIDTH = 569;
    private static final int BUTTON_HEIGHT = 148;

    private Context mContext;
    private WindowManager.LayoutParams mCallEndButtonParams;
    
    private FrameLayout mTopButtonView;    
    private View mCallView;
    
    private Button mCallStartButton;
    private Button mCallEndButton;    
    private LinearLayout mBackgroud;
    
    private int  mCallEndButtonScaledWidth;
    private int  mCallEndButtonScaledHeight;
    private boolean isCreated;
    
    /**
     * Drag states: a long click sets READY, the first ACTION_MOVE turns it into MOVING, and
     * ACTION_UP sets STOP, so moves are ignored until the next long click. The field starts at 0,
     * which matches none of them.
     */
    private static final int STATE_MOVE_READY_QUICK_BUTTON = 10;
    private static final int STATE_MOVEING_QUICK_MENU = 11;
    private static final int STATE_MOVE_STOP_QUICK_MENU = 12;
    
    private int mViewMoveState;
    /**
     * Window position and raw touch point captured at ACTION_DOWN; each move adds the finger's
     * offset from startX/startY to prevX/prevY.
     */
    private int prevX, prevY;
    private float startX , startY;
    
    public static String[] CALL_END_VISIBABLE_MODEL = {
    	"LG-F510",
    };
    
    private AudioManager mAudioManager;
    private final String MANUFACTURER_HTC = "HTC";
    
    /**
     * Called when adding the overlay window throws; register it before createView, since that is
     * the only place it is read.
     */
    private OnPermissionListener mOnPermissionListener;
    
    public interface OnPermissionListener{
    	public void disableOverlayLayout();
    }
    
    public void registerPermissionListener(OnPermissionListener listener){
    	mOnPermissionListener = listener;
    }
    
    
    public CallEndView(Context context )
    {
        super( context );

        mContext = context ;
        isCreated = false;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }
 
    @Override
    public void createView()
    {
        SmartBoxLog.i("####", "CallEndView]] createView :: start");

        isCreated = true;
        
        // The scaled size must be ready before the window parameters are built below.
        setScaleSize();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        mCallView = inflater.inflate( R.layout.call_end_button, null );
    
        setScaleView(mCallView, getScaledX(), getScaledY());
        mCallView.invalidate();
        
        mBackgroud = (LinearLayout)mCallView.findViewById(R.id.callpopup_backgroud);
        mCallStartButton = (Button)mCallView.findViewById(R.id.call_start_button);
        mCallEndButton = (Button)mCallView.findViewById(R.id.call_end_button);        
        
        mCallStartButton.setOnClickListener(this);
        mCallEndButton.setOnClickListener(this);        
        
        // The touch listeners drive dragging; onTouch returns false, so clicks and long clicks
        // still fire on the same views.
        mCallStartButton.setOnTouchListener(this);
        mCallEndButton.setOnTouchListener(this);        
        mBackgroud.setOnTouchListener(this);
                
        mCallStartButton.setOnLongClickListener(this);
        mCallEndButton.setOnLongClickListener(this);       
        mBackgroud.setOnLongClickListener(this);
                
        // The frame is built only when none exists; removeView nulls it so the next createView
        // makes a fresh one.
        if (mTopButtonView == null)
        {
            mTopButtonView = new FrameLayout( getContext() );
            mTopButtonView.addView(mCallView);
        }
        
        mCallEndButtonParams = getWindowManagerLayoutParameter(mCallEndButtonScaledWidth, mCallEndButtonScaledHeight);
        
        setMaxPosition(mTopButtonView);
        
        // Sets the window's starting x/y, so it must run after mCallEndButtonParams is created.
        getSavedPosition();
        
        // Added hidden; callers show it through setVisibility.
        mTopButtonView.setVisibility(View.GONE);

        try {
            // When the window manager rejects the view, the listener is told and the view stays
            // detached while isCreated remains true.
            getWindowManager().addView( mTopButtonView, mCallEndButtonParams );
        } catch (Exception e) {
        	if (mOnPermissionListener != null) {
        		mOnPermissionListener.disableOverlayLayout();
            }
        }        
        
        
		
        SmartBoxLog.i("####", "CallEndView]] createView :: end");
    }
    
    @Override
    public void removeView()
    {
        // Failures from removeView are ignored so teardown always finishes by clearing the frame
        // and the created flag.
        try {
        	if (mTopButtonView != null) {
        		getWindowManager().removeView( mTopButtonView );        		
        	}
            
        } catch (Exception e) {            
        }
        mTopButtonView = null;
        
        isCreated = false;
    }
    
    public boolean isCreated(){
    	return isCreated;
    }

    private void setScaleSize()
    {
        // Example: with a scale of 1.5 on both axes the window is 853 by 222 pixels, since 569 ×
        // 1.5 = 853.5 is truncated by the int cast.
        mCallEndButtonScaledWidth = (int)((BUTTON_WIDTH * getScaledX()));
        mCallEndButtonScaledHeight = (int)((BUTTON_HEIGHT * getScaledY()));
    }
    
    public void setVisibility(int visibility)
    {
    	  
    	// Showing the overlay brings back the answer button that setGoneCallButton hid after the
    	// last answer tap.
    	if(visibility == View.VISIBLE){
    		if(mCallStartButton != null && mCallStartButton.getVisibility() == View.GONE)
    			mCallStartButton.setVisibility(View.VISIBLE);
    	}    	
    	super.setVisibility(mTopButtonView, visibility);
    	// Pushes the current layout parameters to the window after the visibility change.
    	updateView( mTopButtonView, mCallEndButtonParams );
    }

    public int getVisibility()
    {
        return super.getVisibility(mTopButtonView);
    }
   
    @Override
    public void onClick(View v)
    {    	
    	// Hang-up ends the call directly; answer starts AcceptCallActivity as a new task kept out
    	// of history, then hides the answer button so only hang-up remains.
    	if(v == mCallEndButton){
    		callEnd();
    	}else if(v == mCallStartButton){
    		Intent acceptCallIntent = null;
        	acceptCallIntent = new Intent();
        	acceptCallIntent.setClassName("com.lorrilia.ponincar",
        		"com.garrora.ccing.wireless.service.ui.AcceptCallActivity");
    			acceptCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			acceptCallIntent
    					.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    			getContext().startActivity(acceptCallIntent);
    			setGoneCallButton();
    	}    
    }
    
    /**
     * 수신버튼을 안보이게 한다.
     */
    public void setGoneCallButton(){
    	if(mCallStartButton != null)
    		mCallStartButton.setVisibility(View.GONE);
    }


    @Override
    public boolean onLongClick(View v) {
    	// Arms dragging; returning true stops a click from also firing when the finger lifts after
    	// the long press.
    	mViewMoveState = STATE_MOVE_READY_QUICK_BUTTON;
    	
    	return true;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {

    	ProtocolLog.LOGD("onTouch getAction = " + event.getAction());
    	
		// Raw screen coordinates are used so the offset stays correct while the window itself
		// moves under the finger.
		switch(event.getAction()) {
		
			case MotionEvent.ACTION_DOWN:
			   
			     startX = event.getRawX();
			     startY = event.getRawY();
		      
			     ProtocolLog.LOGD("startX = " + startX + " startY = " + startY);
			     ProtocolLog.LOGE("v = " + v);
			 
			     // Only the three overlay views record the window position as the drag origin.
			     if(v == mCallEndButton || v == mCallStartButton || v == mBackgroud) {
			 	    prevX = mCallEndButtonParams.x;  
				    prevY = mCallEndButtonParams.y;
				  
				    ProtocolLog.LOGD("ACTION_DOWN mControllerParams.x = "+mCallEndButtonParams.x + " mBackButtonParams.y = " + mCallEndButtonParams.y);
			     }
			     break;

			case MotionEvent.ACTION_UP:
				// Ends a drag: the final position is pushed to the window and logged through
				// savePosition.
				if(mViewMoveState == STATE_MOVE_READY_QUICK_BUTTON || mViewMoveState == STATE_MOVEING_QUICK_MENU){
	
					mViewMoveState = STATE_MOVE_STOP_QUICK_MENU;
					updateView( mTopButtonView, mCallEndButtonParams );
					
					savePosition(mCallEndButtonParams);
				}
				break;

			case MotionEvent.ACTION_MOVE:

				if(mViewMoveState == STATE_MOVE_READY_QUICK_BUTTON || mViewMoveState == STATE_MOVEING_QUICK_MENU){
	
					mViewMoveState = STATE_MOVEING_QUICK_MENU;
					// Example: a touch down at raw (100, 200) with the window at (50, 60), then a
					// move to (130, 190), gives an offset of (30, -10) and places the window at
					// (80, 50).
					int x = (int) (event.getRawX() - startX);
					int y = (int) (event.getRawY() - startY);
	
					ProtocolLog.LOGI("ACTION_MOVE centerX = "+ centerX +" *** x = "+ x + "/y = " + y);
					ProtocolLog.LOGE("v = " + v);
					if(v == mCallEndButton || v == mCallStartButton || v == mBackgroud) {
					   
						mCallEndButtonParams.x = prevX+x;
						mCallEndButtonParams.y = prevY+y;
						
						ProtocolLog.LOGI("ACTION_MOVE mControllerParams.x = "+(prevX+x) + " *** prevX = " + prevX + "/x = " + x);
						ProtocolLog.LOGI("ACTION_MOVE mControllerParams.y = "+(prevY+y) + " *** prevY = " + prevY + "/y = " + y);
					}
	
					updateView( mTopButtonView, mCallEndButtonParams );
				}
				break;
				
		}

		// Returning false leaves the event to the view, so taps still reach onClick and
		// onLongClick.
		return false;    	
    }

    private void callEnd() {
        TelephonyManager telMag = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        ITelephony telService = null;
        Method getTelephony;
        
        try {
            // Looks up the hidden getITelephony method on the TelephonyManager instance's class,
            // then calls endCall on its result, both through reflection; the caught reflection
            // failures are only printed, so the call can stay up with nothing shown to the user.
            getTelephony = Class.forName(telMag.getClass().getName()).getDeclaredMethod("getITelephony");
            getTelephony.setAccessible(true);
            telService = (ITelephony) getTelephony.invoke(telMag);
            telService.getClass().getMethod("endCall").invoke(telService);
        } catch (ClassNotFoundException e) {            
            e.printStackTrace();
        } catch (IllegalArgumentException e) {            
            e.printStackTrace();
        } catch (IllegalAccessException e) {            
            e.printStackTrace();
        } catch (InvocationTargetException e) {            
            e.printStackTrace();
        } catch (NoSuchMethodException e) {            
            e.printStackTrace();
        }
    }
    
    /**
     * 현재 위치 값을 로그로 남긴다.
     * @param layoutParams 현재 보여지고 있는 뷰의 레이아웃 값
     */
    private void savePosition( WindowManager.LayoutParams layoutParams )
    {
        ProtocolLog.LOGI("topview", "BackButtonTopView]] savePosition :: x = " + layoutParams.x);
        ProtocolLog.LOGI("topview", "BackButtonTopView]] savePosition :: y = " + layoutParams.y);
    }

    /**
     * 기본 위치 값을 설정한다.
     */
    private void getSavedPosition()
    {
        // A fresh Position is read here; when either coordinate is -1 the window falls back to the
        // horizontal center and to the vertical center for the unscaled height, shifted down by
        // the Y scale factor plus 295 pixels.
        Position position = new Position();
        int x = position.x;                  
        int y = position.y;        
        
        ProtocolLog.LOGD("CallEndView]] getSavedPosition :: x1 = " + x);
        ProtocolLog.LOGD("CallEndView]] getSavedPosition :: y1 = " + y); 
        if ((x == -1) || (y == -1))
        {
        	x = (int)getViewCenterXPosition(BUTTON_WIDTH);
            y = (int)((int)getViewCenterYPosition(BUTTON_HEIGHT)  + (getScaledY() + 295));
        }  

        ProtocolLog.LOGD("CallEndView]] getSavedPosition :: x2 = " + x);
        ProtocolLog.LOGD("CallEndView]] getSavedPosition :: y2 = " + y);        
        
        mCallEndButtonParams.x = x;
        mCallEndButtonParams.y = y;
    }
    
    private void acceptCall(){
		boolean bHtcModel = false;
		// On HTC devices without a wired headset, a headset-unplugged broadcast is sent before and
		// after the key injection.
		if (MANUFACTURER_HTC.equalsIgnoreCase(Build.MANUFACTURER) && !mAudioManager.isWiredHeadsetOn()) {
			bHtcModel = true;
		}
		if (bHtcModel) {
			broadcastHeadsetConnected(false);
		}
		
		try{
			// Tries a shell keyevent command first; only if exec throws IOException does it fall
			// back to ordered media-button broadcasts of a headset-hook press and release, limited
			// to receivers holding CALL_PRIVILEGED.
			String command = "input keyevent " + Integer.toString(KeyEvent.KEYCODE_HOME);
			Runtime.getRuntime().exec(command);
		}catch (IOException e) {
			Intent btnDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_HEADSETHOOK));
			Intent btnUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_HEADSETHOOK));

			getContext().sendOrderedBroadcast(btnDown, "android.permission.CALL_PRIVILEGED");
			getContext().sendOrderedBroadcast(btnUp, "android.permission.CALL_PRIVILEGED");
		} finally {
			if (bHtcModel) {
				broadcastHeadsetConnected(false);
			}			
		}		
	}    
        
    private void broadcastHeadsetConnected( boolean connected )
    {
        // Sends an ordered headset-plug broadcast to dynamically registered receivers only, with
        // state 1 for connected and 0 otherwise; failures are printed and ignored.
        Intent i = new Intent( Intent.ACTION_HEADSET_PLUG );
        i.addFlags( Intent.FLAG_RECEIVER_REGISTERED_ONLY );
        i.putExtra( "state", connected ? 1 : 0 );
        i.putExtra( "name", "mysms" );
        try {
            getContext().sendOrderedBroadcast( i, null );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
 
}
