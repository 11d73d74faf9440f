/*
 * Holds one process-wide opacity step and maps it to a maximum and minimum alpha pair.
 */
package com.garrora.ccing.wireless.service.ui;

import android.content.Context;

public class OpacityState {

	public static final int STEP0 = 0;
	public static final int STEP1 = 1;
	public static final int STEP2 = 2;
	
	private static OpacityState mUniqueInstance = null;
	
	private int mStep = STEP1;
	
	private OpacityState(Context context) {
		
	}
	
	/**
	 * Lazily creates the single instance; the context is not kept, and release clears it so the
	 * next call starts again at STEP1.
	 */
	public static OpacityState getInstance(Context context) {
		if (mUniqueInstance == null) {
			mUniqueInstance = new OpacityState(context);
		}		
		return mUniqueInstance;
	}
	
	public void setStep(final int step) {
		mStep = step;
	}
	
	public int getStep() {
		// -1 is read as the default STEP1.
		if (mStep == -1) {
			mStep = STEP1;
		} 
		return mStep;
	}
	
	public float getMaxAlpha() {
		return getMaxAlphaForStep(mStep);
	}
	
	public float getMinAlpha() {
		return getMinAlphaForStep(mStep);
	}
	
	public void release() {
		mUniqueInstance = null;
	}
	
	/**
	 * STEP0 gives 0.7/0.2, STEP2 gives 0.9/0.4, and any other value, including -1, gives the
	 * middle pair 0.8/0.3.
	 */
	private float getMaxAlphaForStep(final int step) {
		if (step == STEP0)
			return 0.7f;
		else if (step == STEP2) 
			return 0.9f;
		else				
			return 0.8f;		
	}
	
	private float getMinAlphaForStep(final int step) {
		if (step == STEP0)
			return 0.2f;
		else if (step == STEP2) 
			return 0.4f;
		else				
			return 0.3f;		
	}
}
