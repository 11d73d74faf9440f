/*
 * Plays one bundled raw sound through a SoundPool. play discards any earlier pool, builds a new
 * one, starts an asynchronous load and records the loop count; sound only starts when
 * onLoadComplete fires. stop assumes a pool created by play.
 */
package com.garrora.ccing.wireless.launcher.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.lorrilia.ponincar.R;

public class SoundPoolManager implements SoundPool.OnLoadCompleteListener {


	private Context mContext;
	private SoundPool mSoundPool;
	private int mSoundPooId;
	/**
	 * Loop count handed to SoundPool.play: 0 plays once, -1 repeats until stopped, n plays n extra
	 * times.
	 */
	private int mLoop = 0;

	public SoundPoolManager(Context context) {
		mContext = context;
	}

	public void play(int loop) {
		if(mSoundPool != null) {
			mSoundPool.stop(mSoundPooId);
			mSoundPool.release();
			mSoundPool = null;
		}
		// Allows up to 3 simultaneous streams on the music stream; the last argument is the
		// sample-rate quality, which SoundPool ignores.
		mSoundPool = new SoundPool(3,AudioManager.STREAM_MUSIC,0);
		mSoundPool.setOnLoadCompleteListener(this);
		mLoop = loop;
		mSoundPooId = mSoundPool.load(mContext, R.raw.infinityzero,1);

	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		SmartBoxLog.e("SplashActivity", "SoundPoolManager]] onLoadComplete :: soundPool = " + soundPool);
		SmartBoxLog.e("SplashActivity", "SoundPoolManager]] onLoadComplete :: sampleId = " + sampleId);
		SmartBoxLog.e("SplashActivity", "SoundPoolManager]] onLoadComplete :: mSoundPooId = " + mSoundPooId);
		SmartBoxLog.e("SplashActivity", "SoundPoolManager]] onLoadComplete :: status = " + status);
		// Plays at full left and right volume, priority 0, normal rate 1, repeating mLoop extra
		// times.
		soundPool.play(mSoundPooId,1,1,0,mLoop,1);
	}

	public void stop() {
		mSoundPool.stop(mSoundPooId);
		mSoundPool.release();
		mSoundPool = null;
	}
}
