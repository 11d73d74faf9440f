/*
 * Full-screen screen for the voice service that asks the shared VoiceServiceManager to initialize
 * recognition on every resume and to release it on every pause. Its two buttons either close the
 * screen or ask the manager for a new voice command.
 */
package com.garrora.ccing.voiceservice;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.garrora.ccing.wireless.launcher.activity.ScalingActivity;
import com.lorrilia.ponincar.R;

public class VoiceServiceActivity extends ScalingActivity {

    public static final String ACTIVITY_NAME = "com.garrora.ccing.voiceservice.VoiceServiceActivity";

    public static final int REQUEST_CODE_RECORD_AUDIO = 1001;
    private VoiceServiceManager mVoiceServiceManager;

    private ImageView mVoiceRecognitionLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setDisplayInfo(1600, 960);
        setFullScreen(true);
        super.onCreate(savedInstanceState);

        Log.d("Voice Command", "VoiceServiceActivity onCreate  3");

        // initView looks up the loading image, so it must follow setContentView or findViewById
        // would return null.
        setContentView(R.layout.activity_voice_service);
        initView();

    }

    private void initVoiceService() {
        Log.d("Voice Command", "VoiceServiceActivity initVoiceService");
        // getInstance is given the activity itself; this init and the release in onPause form a
        // pair that repeats on each resume and pause.
        VoiceServiceManager.getInstance(this).initializeVoiceRecognition();
    }

    private void releaseVoiceService() {
        Log.d("Voice Command", "VoiceServiceActivity releaseVoiceService");
        VoiceServiceManager.getInstance(this).releaseVoiceRecognition();
    }

    private void initView() {
        mVoiceRecognitionLoading = (ImageView) findViewById(R.id.voice_recognition_loading);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Voice Command", "VoiceServiceActivity onResume");
        initVoiceService();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("Voice Command", "VoiceServiceActivity onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Voice Command", "VoiceServiceActivity onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("Voice Command", "VoiceServiceActivity onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Voice Command", "VoiceServiceActivity onPause");

        // Releasing in onPause, not onStop, asks the manager to release recognition as soon as the
        // activity is paused, even while it is still partly visible; the next onResume initializes
        // it again.
        releaseVoiceService();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        Log.d("Voice Command", "VoiceServiceActivity onDestroy");
    }

    /**
     * Exit closes the activity, which also pauses it and so triggers the release; restart asks the
     * manager for another voice command without initializing again. Other ids are ignored.
     */
    public void onClick(View v) {
        Log.d("Voice Command", "VoiceServiceActivity onClick() " + v.getId());
        switch (v.getId()) {
            case R.id.exit_voice_service:
                finish();
                break;
            case R.id.restart_voice_service:
                VoiceServiceManager.getInstance(this).requestVoiceCommand();
                break;
        }
    }

    private void checkRecordAudioPermission() {
    }

}
