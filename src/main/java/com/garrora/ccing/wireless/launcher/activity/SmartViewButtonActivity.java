/*
 * Runs a settings screen whose toggle switches smart-view prevention on or off, keeping its state
 * in step with other components through broadcasts. On each resume it registers a reply receiver
 * and broadcasts a state request. The reply sets the toggle, enables its click handling and
 * broadcasts a background-visibility value. A click flips the toggle, broadcasts the new value and
 * requests the state again. On pause it broadcasts an interrupt and drops the reply receiver; a
 * second receiver, live from creation to destruction, closes the screen on the application-destroy
 * action.
 */
package com.garrora.ccing.wireless.launcher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrora.ccing.wireless.service.ProtocolService;
import com.lorrilia.ponincar.R;

public class SmartViewButtonActivity extends ScalingActivity implements View.OnClickListener {

	private ImageView mImageViewBackButton;
	private ImageView mImageViewOnOffToggle;
	private TextView mTextViewSmartViewExplanation;
	
	public final static int SMARTVIEW_BACKGROUND_NONE = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartview);
		
		initSmartViewUI();
		// Registered here and released in onDestroy, so the destroy broadcast still closes the
		// activity while it is paused.
		registerProtocolReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The receiver is registered before changeSmartViewOnoff sends the request, so the reply
		// cannot arrive unheard; this registration is paired with the unregister in onPause.
		registerReceiver();
		changeSmartViewOnoff();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		sendSmartViewInterrupt();
		// Unregistering matches the onResume registration; leaving a receiver registered past its
		// pair leaks it, and unregistering one that is not registered throws
		// IllegalArgumentException.
		unregisterReceiver(mBroadcastReceiver);
		Log.d("TEST", "smartview activity onPause");
		
	}

	@Override
	protected void onDestroy() {
		Log.d("TEST", "smartview activity onDestroy");
		super.onDestroy();
		unregisterProtocolReceiver();
	}

	private void initSmartViewUI() {
		
		mImageViewBackButton = (ImageView)findViewById(R.id.imageview_smartview_back_button);
		mImageViewBackButton.setOnClickListener(this);
		
		// the toggle's click listener is set once the current state has been received
		mImageViewOnOffToggle = (ImageView)findViewById(R.id.imageview_smartview_toggle);
		
		mTextViewSmartViewExplanation = (TextView)findViewById(R.id.textview_smartview_explanation);
		// The styled text is appended after any text the layout already gives the view.
		setSmartviewPreventExplanationText();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageview_smartview_back_button: {
			finish();
		} 
		break;

		case R.id.imageview_smartview_toggle: {
			
			
			// The view's selected flag serves as the on/off value, so the toggle changes at once
			// before any reply.
			boolean isSelected = !mImageViewOnOffToggle.isSelected();
			mImageViewOnOffToggle.setSelected(isSelected);
			
			sendSmartViewPreventOnoff(isSelected);
			
			// Asking for the state again lets the reply overwrite the selection set above, so the
			// toggle ends at the value the other side reports.
			changeSmartViewOnoff();
			
		}
		break;
		default:
			break;
		}
	}

	private void sendSmartViewInterrupt() {
		sendBroadcast(new Intent("msartview.prevent.setting.interrupt"));
	}
	
	private void sendSmartViewPreventOnoff(boolean onOff) {
		Intent sendIntent = new Intent("set.smartview.onoff"); 
		sendIntent.putExtra("set.extra.smartview.onoff", onOff);
		
		sendBroadcast(sendIntent);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Log.e("TEST", "smartview button Activity mBroadcastReceiver active action");
			
			if ("reponse.smartview.prevent".equals(action)) {
				// A reply without the extra counts as off.
				boolean smartViewToggle = intent.getBooleanExtra("extra.smartview.prevent", false);
				
				sendSmartViewButtonBackground(smartViewToggle);
				
				mImageViewOnOffToggle.setSelected(smartViewToggle);
				// The toggle ignores clicks until the first reply arrives; later replies set the
				// same listener again.
				mImageViewOnOffToggle.setOnClickListener(SmartViewButtonActivity.this);
				
				Log.e("TEST", "smartview button Activity REPONSE_SMARTVIEW_PREVENT_ONOFF::"+smartViewToggle);
			}
		}
	};
	
	private void registerReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("reponse.smartview.prevent");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }
	
	private void setSmartviewPreventExplanationText() {
		String text1 = getString(R.string.ccing_setting_smartview_button_prevent_explanation1);
		String text2 = getString(R.string.ccing_setting_smartview_button_prevent_explanation2);
		String text3 = getString(R.string.ccing_setting_smartview_button_prevent_explanation3);
		String text4 = getString(R.string.ccing_setting_smartview_button_prevent_explanation4);
		
		String text = text1 + text2 + text3 + text4;
		
		// Each index locates where its segment starts in the joined text. For example, with text1
		// of 5 chars and text2 of 3 chars, index2 is 5 and the second span covers 5 to 8.
		int index2 = text.indexOf(text2);
		int index3 = text.indexOf(text3);
		int index4 = text.indexOf(text4);
		
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_000000)), 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_003471)), index2, index2+text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_df2428)), index3, index3+text3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The third segment gets an underline on top of its colour span.
		spannable.setSpan(new UnderlineSpan() , index3, index3+text3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_000000)), index4, index4+text4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mTextViewSmartViewExplanation.append(spannable);
	}
	
	private void changeSmartViewOnoff() {
		sendBroadcast(new Intent("request.smartview.prevent"));
	}
	
	private void sendSmartViewButtonBackground(boolean onOff) {
		Log.d("TEST", "sendSmartViewButtonBackground");
		Intent sendIntent = new Intent("smartview.prevent.on"); 
		// true maps to the VISIBLE constant and false to the INVISIBLE one.
		sendIntent.putExtra("smartview.prevent.on.extra", onOff? ProtocolService.SMARTVIEW_PREVENT_BACKGROUND_VISIBLE : ProtocolService.SMARTVIEW_PREVENT_BACKGROUND_INVISIBLE);
		
		sendBroadcast(sendIntent);
	}
	
	private BroadcastReceiver mProtocolReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("com.garrora.ccing.ACTION_DESTROY_APPLICATION".equals(action)) {
				// Only finishes; onDestroy then unregisters this receiver.
				finish();
			}
		}
	};
	
	private void registerProtocolReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garrora.ccing.ACTION_DESTROY_APPLICATION");
        registerReceiver(mProtocolReceiver, intentFilter);
    }
	
	private void unregisterProtocolReceiver() {
		// Called only from onDestroy, pairing with the registration made in onCreate.
		unregisterReceiver(mProtocolReceiver);
	}
}
