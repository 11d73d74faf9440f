/*
 * Drives Android speech recognition for the voice service and reports each stage to a
 * VoiceRecognitionResult listener. The recognizer callbacks and the Handler share the isRecording
 * and isInfinite flags. A result or error posts a stop message, and in infinite mode the Handler
 * then posts a start 500 ms later, so listening repeats until stopInfinite or close. Separately,
 * checkBluetooth asks for the headset profile proxy, and on connection the first connected headset
 * device is asked to start its own voice recognition. close releases the recognizer, audio focus
 * and headset proxy.
 */
package com.garrora.ccing.voiceservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VoiceRecognition implements RecognitionListener, AudioManager.OnAudioFocusChangeListener {

    public static final int STOP_VOICE_RECOGNITION = 100;
    public static final int START_VOICE_RECOGNITION = 200;
    public static final int NOTIFICATION_BLUETOOTH_CONNECT = 300;
    BluetoothAdapter mAdapter;
    BluetoothHeadset headset;
    BluetoothDevice device;
    AudioManager audioManager;
    AudioManager mAudioManager;
    SpeechRecognizer  mRecognizer;
    Intent recordIntent;
    VoiceRecognitionResult mListener;
    Context mContext;
    boolean isInfinite = false;
    boolean isRecording = false;
    /**
     * Created with no looper argument, so it runs on the looper of the thread that constructs this
     * object, and start and stop posted here execute on that thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                // After stop, infinite mode schedules START 500 ms later; with isInfinite false
                // the cycle ends here.
                case STOP_VOICE_RECOGNITION:
                    stop();
                    if(isInfinite){
                        sendEmptyMessageDelayed(START_VOICE_RECOGNITION,500);
                    }
                    break;

                case START_VOICE_RECOGNITION:
                    start();
                    break;
                // Requests the headset profile proxy, the same as checkBluetooth; close removes
                // any such message still queued.
                case NOTIFICATION_BLUETOOTH_CONNECT:
                    mAdapter.getProfileProxy(mContext,serviceListener,BluetoothProfile.HEADSET);
                    break;
            }
        }
    };

    public VoiceRecognition(Context context, VoiceRecognitionResult listener ){
        Log.d("Voice Command", " VoiceRecognition creator ");
        mContext = context;
        mListener = listener;
        recordIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recordIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());
        recordIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,Locale.getDefault().toLanguageTag()); // default 디바이스에 설치된 언어 적용.
        recordIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 10000); // 성공이 되었을경우 종료 후보로 간주하기 위해 필요한 silence 시간.
        recordIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 5000); // 인식이 성공되었을때 elapsed and replaced.

        // Without an available recognition service mRecognizer stays null, and start, stop and
        // close then skip it while still updating isRecording and audio focus.
        if( SpeechRecognizer.isRecognitionAvailable(mContext) ){
            Log.d("Voice Command", "VoiceRecognition SpeechRecognizer.isRecognitionAvailable(context) is true ");
            mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
            mRecognizer.setRecognitionListener(this);
        }
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // Transient audio focus is requested at construction and again on each start; it is
        // released in onResults and in close.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }
    public boolean isRecording(){
        return isRecording;
    }

    public void start(){
        Log.d("Voice Command","voice command start " + " headset : " + headset + " device : " + device);
        // The flag guard keeps a second startListening off a session already running; it is
        // cleared by stop, by onError, or by a headset service disconnect.
        if( isRecording )
            return;
        // The flag is set even when no recognizer exists, so later start calls return early until
        // stop is called.
        isRecording = true;
        if( mRecognizer != null){
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            mRecognizer.startListening(recordIntent);
        }
    }
    //bluetooth 연결 상태를 확인.
    public void checkBluetooth(){
        Log.d("Voice Command","voice command checkBluetooth " + " headset : " + headset + " device : " + device);
        mAdapter.getProfileProxy(mContext,serviceListener,BluetoothProfile.HEADSET);
    }
    public void startInfinite(){
        // Setting the flag before start makes the Handler schedule a new START after each result
        // or error.
        isInfinite = true;
        start();
    }
    public void stopInfinite(){
        // Clearing the flag first keeps the Handler from scheduling another START; a START already
        // queued is not removed.
        isInfinite = false;
        stop();
    }
    public void stop(){
        Log.d("Voice Command","voice command stop " + " headset : " + headset + " device : " + device);
        isRecording = false;
        if( mRecognizer != null)
            mRecognizer.stopListening();
    }
    //음성인식을 종료하는 작업.
    public void close(){
        Log.d("Voice Command","voice command close " + " headset : " + headset + " device : " + device);
        if( mRecognizer != null){
            mRecognizer.destroy();
            mRecognizer = null;
        }
        audioManager.abandonAudioFocus(this);
        // The proxy is copied first because onServiceDisconnected sets headset to null, and
        // closeProfileProxy still needs it.
        BluetoothHeadset proxy = headset;
        if( headset != null ){
            Log.d("Voice Command","voice command close headset != null ");
            // Calling the disconnect callback directly stops headset voice recognition and
            // unregisters the receiver that onServiceConnected registered.
            serviceListener.onServiceDisconnected(BluetoothProfile.HEADSET);
        }
        mAdapter.closeProfileProxy(BluetoothProfile.HEADSET,proxy);
        if( mHandler.hasMessages(NOTIFICATION_BLUETOOTH_CONNECT))
            mHandler.removeMessages(NOTIFICATION_BLUETOOTH_CONNECT);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        // Listening이 실행된 후 시스템이 준비가 완료되었을 때 호출.
        Log.d("Voice Command","voice command onReadyForSpeech ");

        // Every listener call in these callbacks is skipped when the listener given to the
        // constructor is null.
        if(mListener != null)
            mListener.onReadyVoiceRecord();
    }
    @Override
    public void onBeginningOfSpeech() {
        // 음성 입력을 따기 시작할때 실행됨.
        Log.d("Voice Command","voice command onBeginningOfSpeech ");
        if(mListener != null)
            mListener.onStartVoiceRecord();
    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        // 소리 데이터 buffer 를 수신함.
    }

    @Override
    public void onEndOfSpeech() {
        // 음성 입력이 종료되었을때 실행됨.
        Log.d("Voice Command","voice command onEndOfSpeech ");
        if(mListener != null)
            mListener.onStopVoiceRecord();
    }

    @Override
    public void onError(int error) {
        // 에러가 발생했을때 실행되는 callback
        Log.d("Voice Command","voice command onError  Error : " + error );
        if(mListener != null)
            mListener.onErrorVoiceRecord(error);
        // The listener hears every error, but the flag and the stop message are handled only while
        // a session is marked as recording, so repeated errors post at most one STOP until the
        // next start.
        if( !isRecording )
            return;
        isRecording = false;
        // 시작 요청이 대기 중이 아닐 때만 종료 요청을 보낸다.
        if( !mHandler.hasMessages(START_VOICE_RECOGNITION))
            mHandler.sendEmptyMessageDelayed(STOP_VOICE_RECOGNITION,0);

    }
    @Override
    public void onResults(Bundle results) {
        // 음성인식 결과가 왔을때 실행.
        ArrayList<String> mResult = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String rs = "";
        for(String r : mResult){
            Log.d("Voice Command","voice command onResults : " + r );
            rs += r + "\n";
        }

        if(mListener != null)
            mListener.onVoiceRecognitionResult(results);
        // Unlike onError, isRecording is not cleared here; the queued STOP clears it in stop(),
        // and in infinite mode leads to the next START.
        if( !mHandler.hasMessages(START_VOICE_RECOGNITION))
            mHandler.sendEmptyMessageDelayed(STOP_VOICE_RECOGNITION,0);

        // Focus is dropped after each result; start requests it again on the next cycle.
        audioManager.abandonAudioFocus(this);

    }
    @Override
    public void onPartialResults(Bundle partialResults) {

        Log.d("Voice Command","VoiceRecognition onPartialResults : " );
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        Log.d("Voice Command"," VoiceRecognition onEvent : " + eventType );
    }

    BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceDisconnected(int profile) {
            Log.d("Voice Command","serviceListener onServiceDisconnected ");
            // A dropped headset service also marks recognition as stopped, so the next start call
            // is not blocked by the flag.
            isRecording = false;
            // The receiver is unregistered only when a headset proxy was held, matching its
            // registration in onServiceConnected.
            if( headset != null ){
                if( device != null )
                    headset.stopVoiceRecognition(device);
                Log.d("Voice Command","voice command onServiceDisconnected headset != null ");
                mContext.unregisterReceiver(receiver);
            }
            headset = null;
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {

            headset = (BluetoothHeadset) proxy;
            Log.d("Voice Command","serviceListener onServiceConnected headset : " + headset );
            List<BluetoothDevice> connectedList = headset.getConnectedDevices();
            device = null;

            if (connectedList.size() > 0) {
                Log.d("Voice Command","serviceListener onServiceConnected ");

                // Only the first connected device is used; with none, device stays null and
                // headset voice recognition is not started.
                device = headset.getConnectedDevices().get(0);
            }


            boolean ret = false;
            if(device != null && headset != null) {
                // startVoiceRecognition asks the headset to begin voice recognition, which also
                // opens its audio connection; ret tells whether the request was accepted and is
                // only logged.
                ret = headset.startVoiceRecognition(device);
                Log.d("Voice Command", "onServiceConnected ret : " + ret + " device : " + device.getName());
            }

            // The receiver is registered on every connection callback, whether or not a device was
            // found.
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            mContext.registerReceiver(receiver, filter);
        }
    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        }
    };


    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d("Voice Command"," VoiceRecognition onAudioFocusChange : " );
    }
}
