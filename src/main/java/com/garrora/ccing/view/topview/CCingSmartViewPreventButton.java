/*
 * Shows a single floating button in a system overlay window and lets the user drag it around the
 * screen. createView builds the overlay once, hidden, at the stored position, and callers then
 * change its visibility and pick one of two touch listeners. One listener drags on any touch. The
 * other only presses the button for input devices whose name matches certain keywords, and for
 * other devices starts dragging only after the finger has been held for one second. When a drag
 * ends, both listeners broadcast the final x and y of the window.
 */
package com.garrora.ccing.view.topview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.garrora.ccing.wireless.service.ui.TopView2;
import com.lorrilia.ponincar.R;

import java.util.Locale;

public class CCingSmartViewPreventButton extends TopView2 {
	private ImageView mImageViewCCingSmartViewPreventButton;
	private LinearLayout mLayoutCCingSmartViewPrevent;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private WindowManager.LayoutParams mSmartViewPreventButtonParams;
	/**
	 * Initial window offset, read only when the layout is built. A new value from
	 * setSmartViewPreventButtonLocation therefore takes effect after the next removeView and
	 * createView.
	 */
	private int mSmartViewPreventButtonStoreX = 8;
	private int mSmartViewPreventButtonStoreY = 168;
	/**
	 * Drag state: the raw touch point and the window offset at ACTION_DOWN. Each move sets the
	 * offset to the saved offset plus (raw point minus start). For example, a down at (100,200)
	 * with offset (8,168), then a move to (130,190), gives (38,158).
	 */
	private int mSmartViewPreventButtonStartX = 0;
	private int mSmartViewPreventButtonStartY = 0;
	private int mSmartViewPreventButtonPrevParamX = 0;
	private int mSmartViewPreventButtonPrevParamY = 0;
	/**
	 * Set by mTouchHandler one second after ACTION_DOWN in mPreventButtonTouchListener, and only
	 * cleared by the next ACTION_DOWN. Dragging in that listener is allowed only while it is true.
	 */
	private boolean mSmartViewPreventLongClick = false;
	private boolean isCreated;
	private static final int CHANGE_LONK_CLICK = 1;
	private static final int CHANGE_LONK_CLICK_TIME = 1000;
	/**
	 * Base size in pixels before the landscape scale from the superclass is applied.
	 */
	private static final int LAYOUT_WIDTH = 158;
	private static final int LAYOUT_HEIGHT = 157;
	/**
	 * Cleared when the layout is removed, so the next getInstance builds a new object with default
	 * position and fields.
	 */
	private static CCingSmartViewPreventButton mInstance = null;

	/**
	 * The context from the call that creates the instance is the one kept; later arguments are
	 * ignored until the instance is cleared.
	 */
	public static CCingSmartViewPreventButton getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CCingSmartViewPreventButton(context);
		}
		return mInstance;
	}

	private CCingSmartViewPreventButton(Context context) {
		super(context);
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns false before the layout is built and after it is removed.
	 */
	public boolean isVisible() {
		boolean result = false;
		if (mLayoutCCingSmartViewPrevent != null) {
			if (mLayoutCCingSmartViewPrevent.getVisibility() == View.VISIBLE) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public void createView() {
		isCreated = true;
		addCCingSmartViewPreventLayout();
	}

	@Override
	public void removeView() {
		removeCCingSmartViewPreventLayout();
		isCreated = false;
	}

	public boolean isCreated() {
		return isCreated;
	}

	public void setVisibility(int visibility) {
		SmartBoxLog.e("tagdev", "smartview prevent button visible ::" + visibility);
		super.setVisibility(mLayoutCCingSmartViewPrevent, visibility);
	}

	/**
	 * The null check makes removal a no-op when nothing was added, so calling removeView twice
	 * does not reach the window manager.
	 */
	public void removeCCingSmartViewPreventLayout() {
		if (mLayoutCCingSmartViewPrevent != null) {
			getWindowManager().removeView(mLayoutCCingSmartViewPrevent);
			mLayoutCCingSmartViewPrevent = null;
			mInstance = null;
		}
	}

	/**
	 * The early return keeps a repeated createView from adding a second window. For a scale of
	 * 1.5, the size becomes 237 by 235, since 235.5 is truncated.
	 */
	public void addCCingSmartViewPreventLayout() {
		if (mLayoutCCingSmartViewPrevent != null) {
			return;
		}
		int width = (int) (LAYOUT_WIDTH * getLandscapeScaleX());
		int height = (int) (LAYOUT_HEIGHT * getLandscapeScaleY());
		int type;
		// From Android O on, overlays must use TYPE_APPLICATION_OVERLAY; older releases use the
		// system error type.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}
		// FLAG_NOT_FOCUSABLE leaves key input with the windows below. FLAG_LAYOUT_IN_SCREEN makes
		// the offsets screen-relative, matching the raw touch coordinates used for dragging.
		mSmartViewPreventButtonParams = new WindowManager.LayoutParams(width, height, type,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT);
		// Top-left gravity makes x and y plain offsets from the corner, which the drag arithmetic
		// assumes.
		mSmartViewPreventButtonParams.gravity = Gravity.LEFT | Gravity.TOP;
		mSmartViewPreventButtonParams.x = mSmartViewPreventButtonStoreX;
		mSmartViewPreventButtonParams.y = mSmartViewPreventButtonStoreY;
		// The wrapper is the view held by the window manager. The image view is kept separately so
		// its background and touch listener can be changed later.
		mLayoutCCingSmartViewPrevent = new LinearLayout(mContext);
		RelativeLayout layout = (RelativeLayout) mLayoutInflater.inflate(R.layout.smartview_button, null);
		mImageViewCCingSmartViewPreventButton = (ImageView) layout.findViewById(R.id.smartview_button);
		mLayoutCCingSmartViewPrevent.addView(resizedView(layout, Configuration.ORIENTATION_LANDSCAPE));
		// Starts hidden; setVisibility must be called to show it.
		mLayoutCCingSmartViewPrevent.setVisibility(View.GONE);
		getWindowManager().addView(mLayoutCCingSmartViewPrevent, mSmartViewPreventButtonParams);
	}

	/**
	 * A background of 0 selects the prevent drawable, and only img_smartview is accepted
	 * otherwise; any other id is ignored. Like setSmartViewButtonTouchListener, this needs the
	 * layout to have been built, since the image view is assigned there.
	 */
	public void setSmartViewBackground (int background){
		if (background == 0){
			mImageViewCCingSmartViewPreventButton.setBackgroundResource(R.drawable.smartview_button_prevent);
		} else if (background == R.drawable.img_smartview){
			mImageViewCCingSmartViewPreventButton.setBackgroundResource(background);
		}
	}

	/**
	 * True installs the free-drag listener; false installs the device-filtered, long-press
	 * listener.
	 */
	public void setSmartViewButtonTouchListener(boolean isRegister) {
		if (isRegister) {
			mImageViewCCingSmartViewPreventButton.setOnTouchListener(mButtounTouchListener);
		} else {
			mImageViewCCingSmartViewPreventButton.setOnTouchListener(mPreventButtonTouchListener);
		}
	}

	/**
	 * Only stores the offset; an overlay that already exists does not move.
	 */
	public void setSmartViewPreventButtonLocation(int x, int y) {
		mSmartViewPreventButtonStoreX = x;
		mSmartViewPreventButtonStoreY = y;
		SmartBoxLog.d("tagdev", "get position x :: " + mSmartViewPreventButtonStoreX + ", y :: " + mSmartViewPreventButtonStoreY);
	}

	/**
	 * Delivers the delayed long-click message; setting the flag is what unlocks dragging on the
	 * next moves.
	 */
	private Handler mTouchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CHANGE_LONK_CLICK) {
				mSmartViewPreventLongClick = true;
			}
		}
	};

	/**
	 * Drags from the first move, updating the window on every ACTION_MOVE.
	 */
	private View.OnTouchListener mButtounTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mImageViewCCingSmartViewPreventButton.setPressed(true);
				mSmartViewPreventButtonStartX = (int) event.getRawX();
				mSmartViewPreventButtonStartY = (int) event.getRawY();
				if (mSmartViewPreventButtonParams != null) {
					mSmartViewPreventButtonPrevParamX = mSmartViewPreventButtonParams.x;
					mSmartViewPreventButtonPrevParamY = mSmartViewPreventButtonParams.y;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				int x = (int) (event.getRawX() - (mSmartViewPreventButtonStartX));
				int y = (int) (event.getRawY() - mSmartViewPreventButtonStartY);
				if (mSmartViewPreventButtonParams != null && mLayoutCCingSmartViewPrevent != null) {
					mSmartViewPreventButtonParams.x = mSmartViewPreventButtonPrevParamX + x;
					mSmartViewPreventButtonParams.y = mSmartViewPreventButtonPrevParamY + y;
					getWindowManager().updateViewLayout(mLayoutCCingSmartViewPrevent, mSmartViewPreventButtonParams);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// The final offset is set from the release point without another layout update,
				// then sent as an int array of x and y with the location action.
				mImageViewCCingSmartViewPreventButton.setPressed(false);
				int x = (int) (event.getRawX() - (mSmartViewPreventButtonStartX));
				int y = (int) (event.getRawY() - mSmartViewPreventButtonStartY);
				if (mSmartViewPreventButtonParams != null && mLayoutCCingSmartViewPrevent != null) {
					mSmartViewPreventButtonParams.x = mSmartViewPreventButtonPrevParamX + x;
					mSmartViewPreventButtonParams.y = mSmartViewPreventButtonPrevParamY + y;
				}
				Intent intent = new Intent("smartview.prevent.location");
				int[] location = { mSmartViewPreventButtonParams.x, mSmartViewPreventButtonParams.y };
				intent.putExtra("smartview.prevent.location.extra", location);
				mContext.sendBroadcast(intent);
			}
			return true;
		}
	};
	private View.OnTouchListener mPreventButtonTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches from the CCing device only press the button; others can move it after a long click
			if (isTouchEventFromCCing(event)) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mImageViewCCingSmartViewPreventButton.setPressed(true);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mImageViewCCingSmartViewPreventButton.setPressed(false);
				}
			} else {
				// Resets the flag and schedules it to turn on after CHANGE_LONK_CLICK_TIME
				// milliseconds. Because offsets are measured from this down point, any movement
				// made while holding shows up as a jump once dragging starts.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mSmartViewPreventLongClick = false;
					mImageViewCCingSmartViewPreventButton.setPressed(true);
					mSmartViewPreventButtonStartX = (int) event.getRawX();
					mSmartViewPreventButtonStartY = (int) event.getRawY();
					if (mSmartViewPreventButtonParams != null) {
						mSmartViewPreventButtonPrevParamX = mSmartViewPreventButtonParams.x;
						mSmartViewPreventButtonPrevParamY = mSmartViewPreventButtonParams.y;
					}
					mTouchHandler.sendEmptyMessageDelayed(CHANGE_LONK_CLICK, CHANGE_LONK_CLICK_TIME);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (mSmartViewPreventLongClick) {
						int x = (int) (event.getRawX() - (mSmartViewPreventButtonStartX));
						int y = (int) (event.getRawY() - mSmartViewPreventButtonStartY);
						if (mSmartViewPreventButtonParams != null && mLayoutCCingSmartViewPrevent != null) {
							mSmartViewPreventButtonParams.x = mSmartViewPreventButtonPrevParamX + x;
							mSmartViewPreventButtonParams.y = mSmartViewPreventButtonPrevParamY + y;
							getWindowManager().updateViewLayout(mLayoutCCingSmartViewPrevent, mSmartViewPreventButtonParams);
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Releasing before the second has passed cancels the message, so the flag
					// stays false and no location is broadcast.
					if (mTouchHandler.hasMessages(CHANGE_LONK_CLICK)) {
						mTouchHandler.removeMessages(CHANGE_LONK_CLICK);
					}
					if (mSmartViewPreventLongClick) {
						int x = (int) (event.getRawX() - (mSmartViewPreventButtonStartX));
						int y = (int) (event.getRawY() - mSmartViewPreventButtonStartY);
						if (mSmartViewPreventButtonParams != null && mLayoutCCingSmartViewPrevent != null) {
							mSmartViewPreventButtonParams.x = mSmartViewPreventButtonPrevParamX + x;
							mSmartViewPreventButtonParams.y = mSmartViewPreventButtonPrevParamY + y;
						}
						SmartBoxLog.d("tagdev", "save position longclick :: " + mSmartViewPreventButtonParams.x + ", y :: " + mSmartViewPreventButtonParams.y);
						Intent intent = new Intent("smartview.prevent.location");
						int[] location = { mSmartViewPreventButtonParams.x, mSmartViewPreventButtonParams.y };
						intent.putExtra("smartview.prevent.location.extra", location);
						mContext.sendBroadcast(intent);
					}
					mImageViewCCingSmartViewPreventButton.setPressed(false);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// A cancelled gesture drops the pending long click without moving or
					// broadcasting.
					mTouchHandler.removeMessages(CHANGE_LONK_CLICK);
					mImageViewCCingSmartViewPreventButton.setPressed(false);
				}
			}
			return true;
		}
	};

	/**
	 * Compares the device name in upper case with Locale.ROOT so the match does not depend on the
	 * user's locale. A missing device or name counts as not matching.
	 */
	private boolean isTouchEventFromCCing(MotionEvent ev) {
		InputDevice device = ev.getDevice();
		if (device != null && device.getName() != null) {
			SmartBoxLog.d("tagdev", "isTouchEventFromCCing deviceName :: " + device.getName());
			if (device.getName().toUpperCase(Locale.ROOT).contains("PONINCAR")
					|| device.getName().toUpperCase(Locale.ROOT).contains("QWERTY")
					|| device.getName().toUpperCase(Locale.ROOT).contains("CCING"))
				return true;
		}
		return false;
	}
}
