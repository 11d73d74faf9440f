/*
 * Handles the play-music voice action by starting playback through the shared
 * MediaPlayerController. It keeps one instance bound to the context of the first getInstance call.
 */
package com.garrora.ccing.voiceservice;

import android.content.Context;
import android.media.session.PlaybackState;
import android.util.Log;

import com.garrora.ccing.wireless.launcher.util.MediaPlayerController;

public class VoiceServicePlayAction implements VoiceServiceAction{
	private static VoiceServicePlayAction mVoiceServicePlayAction;
	private Context mContext;
	
	public VoiceServicePlayAction(Context _context){
		mContext = _context;
	}
	
	public static VoiceServicePlayAction getInstance(Context _context){
		if(mVoiceServicePlayAction == null)
			mVoiceServicePlayAction = new VoiceServicePlayAction(_context);

		return mVoiceServicePlayAction;
	}
	
	@Override
	public void requestAction(VoiceServiceActionInfo _actionInfo) {
		Log.d("Voice"," Action Music Play : " + _actionInfo.sentense + " playbackstate : "+ MediaPlayerController.getInstance(mContext).getPlaybackState());
		// playPause is called only when the action index matches and the session is not in
		// STATE_PLAYING. A play command during playback leaves it untouched.
		if((_actionInfo.action == VoiceServiceData.VOICE_COMMAND_ACTION_INDEX_PLAY_MUSIC) && (MediaPlayerController.getInstance(mContext).getPlaybackState()!=PlaybackState.STATE_PLAYING)){
			MediaPlayerController.getInstance(mContext).playPause();
		}
	}


	
}
