/*
 * A ViewPager that takes over a touch gesture once it has moved sideways past a small threshold,
 * so swipes between pages win over touches on child items.
 */
package com.garrora.ccing.wireless.launcher.settings;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SettingPoupViewPager extends ViewPager {

	private float mTouchX;
	/**
	 * Threshold in pixels, compared against the X distance from the down point; Y movement is
	 * ignored.
	 */
	private final int minSwipeDistance = 10;

	public SettingPoupViewPager(Context context) {
		super(context);
	}

	public SettingPoupViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean flag = super.onInterceptTouchEvent(ev);

		int action = ev.getActionMasked();
		float touchX = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mTouchX = touchX;
			break;
		case MotionEvent.ACTION_MOVE:
			// intercept horizontal drags so that child views don't swallow the swipe
			float totalDistance = Math.abs(touchX - mTouchX);
			if (totalDistance > minSwipeDistance) {
				flag = true;
			}
			break;
		}

		return flag;
	}

}
