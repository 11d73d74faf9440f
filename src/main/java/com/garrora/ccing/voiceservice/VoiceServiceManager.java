/*
 * Connects a VoiceRecognition session to the assistant and tells the user, with toasts, when
 * recording starts and when it fails. As the session's listener, it passes recognised bundles
 * straight to VoiceAssistant.requestAssistance. The other callbacks only update the
 * isFailedSpeechRecognition flag, which decides whether an error shows a failure toast.
 * initializeVoiceRecognition must run before requestVoiceCommand. releaseVoiceRecognition lets a
 * later initialize build a new session.
 */
package com.garrora.ccing.voiceservice;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class VoiceServiceManager implements VoiceRecognitionResult{
	private static VoiceServiceManager mVoiceServiceManager; 
	private Context mContext;
	private VoiceRecognition mVoiceRecgnition;
	private VoiceAssistant mVoiceAssistant;
	
	/**
	 * Set when recording becomes ready or a command comes back COMMAND_UNKNOWN. Cleared by any
	 * other result or once the failure toast is shown.
	 */
	private boolean isFailedSpeechRecognition;

	public VoiceServiceManager(Context context) {
		mContext = context;
		mVoiceAssistant = VoiceAssistant.getInstance(mContext);
	}

	public static VoiceServiceManager getInstance(Context _context) {
		if (mVoiceServiceManager == null)
			mVoiceServiceManager = new VoiceServiceManager(_context);

		Log.d("Voice Command", "VoiceServiceManager getInstance mVoiceServiceManager : " + mVoiceServiceManager);
		
		return mVoiceServiceManager;
	}
	
	public void initializeVoiceRecognition(){
		// The guard stops repeated calls from creating a second session, so checkBluetooth runs
		// only when one is created.
		if(mVoiceRecgnition == null){
			mVoiceRecgnition = new VoiceRecognition(mContext, this);
			mVoiceRecgnition.checkBluetooth();
		}
	}
	
	public void releaseVoiceRecognition(){
		if(mVoiceRecgnition != null)
			mVoiceRecgnition.close();
			
		mVoiceRecgnition = null;
	}
	
	public void requestVoiceCommand(){
		Log.d("Voice Command", "VoiceServiceManager requestVoiceCommand ");
		 // This throws NullPointerException if called before initializeVoiceRecognition or after
		 // releaseVoiceRecognition. Otherwise each call toggles recording on or off.
		 if(mVoiceRecgnition.isRecording())
			 mVoiceRecgnition.stop();
		 else
			 mVoiceRecgnition.start();
	}
	
	@Override
	public void onVoiceRecordResult(int command) {
		Log.d("Voice Command", "VoiceServiceManager onVoiceRecordResult :: command = " + command);
		isFailedSpeechRecognition = false;
		if(command == COMMAND_UNKNOWN){
			isFailedSpeechRecognition = true;
		}
	}


	@Override
	public void onVoiceRecordResult(int command, String data) {
		Log.d("Voice Command", "SpeechRecognitionTopView]] onVoiceRecordResult :: command = " + command + "  data = " + data);
		isFailedSpeechRecognition = false;
		if(command == COMMAND_UNKNOWN){
			isFailedSpeechRecognition = true;
		}
		
	}

	@Override
	public void onVoiceRecognitionResult(Bundle results) {
		Log.d("Voice Command", "onVoiceRecognitionResult");
		isFailedSpeechRecognition = false;
		mVoiceAssistant.requestAssistance(results);
	}

	@Override
	public void onReadyVoiceRecord() {
		Log.d("Voice Command", "VoiceServiceManager onReadyVoiceRecord :: ");
		isFailedSpeechRecognition = true;
	}

	@Override
	public void onStartVoiceRecord() {
		Log.d("Voice Command", "VoiceServiceManager onStartVoiceRecord :: ");
        Toast.makeText(mContext, "음성 인식을 시작합니다.", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStopVoiceRecord() {
		Log.d("Voice Command", "VoiceServiceManager onStopVoiceRecord :: ");
	}

	@Override
	public void onErrorVoiceRecord(int error) {
		Log.d("Voice Command", "VoiceServiceManager onErrorVoiceRecord :: ");
		// Example: ready sets the flag, and an error then toasts once and clears it, so a second
		// error with no new ready shows nothing. An error after a recognised result also shows
		// nothing.
		if(isFailedSpeechRecognition ){
			Toast.makeText(mContext, "음성 인식을 실패하였습니다.", Toast.LENGTH_SHORT).show();
			isFailedSpeechRecognition = false;
		}
	}

}
