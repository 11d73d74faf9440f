/*
 * An EditText for dialed digits that keeps the soft keyboard hidden and trims accessibility
 * reports. The constructor turns off input suggestions; focus changes and touches hide any shown
 * keyboard after the normal handling. Text-change events are rewritten to report one character
 * added or removed at the end, and focus events are dropped.
 */
package com.garrora.ccing.phone;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DigitsEditText extends EditText{

	String TAG = "DigitsEditText";
	
	public DigitsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		int inputType = this.getInputType();
		inputType = inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

		this.setInputType(inputType);
		
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		
		
		// This causes the keypad to disappear.
		
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imm != null && imm.isActive())
		    	imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean rc = super.onTouchEvent(event);

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if (imm != null && imm.isActive())
	    	imm.hideSoftInputFromWindow(getWindowToken(), 0);

		
		return rc;
	}

	@Override
	public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
		if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED){
			int count = event.getAddedCount();
			int remove = event.getRemovedCount();
			int index = event.getBeforeText().length();
			// Reformatting can replace the whole text, so growth is reported as one character
			// added at the old end and shrinkage as one removed before it; equal counts send
			// nothing. For example "010-1" to "010-12" reports one character added at index 5.
			if(count > remove){
				event.setRemovedCount(0);
				event.setAddedCount(1);
				event.setFromIndex(index);

			}else if(remove > count){
				event.setRemovedCount(1);
				event.setAddedCount(0);
				event.setFromIndex(index-1);
			}else{
				return;
			}
			
		}else if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED){
			return;
		}
		super.sendAccessibilityEventUnchecked(event);
	}

	
}
