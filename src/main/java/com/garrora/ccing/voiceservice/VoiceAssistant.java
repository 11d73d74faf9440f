/*
 * Turns a speech recognizer result bundle into one command and hands it on. The candidate
 * sentences are scanned in their given order, and the first one whose words map to a positive
 * action index becomes a VoiceServiceActionInfo. That info goes to the shared
 * VoiceServiceActionManager for dispatch. One instance is shared through getInstance, and its
 * keyword table is built once in the constructor.
 */
package com.garrora.ccing.voiceservice;

import android.content.Context;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;

public class VoiceAssistant {

    private Context mContext;
    private static VoiceAssistant mInstance = null;
    private VoiceServiceData mVoiceServiceData;
    private String mVoiceRecognitionSentence;

    public VoiceAssistant(Context context){
        mContext = context;
        initVoiceAssistant();
    }

    /**
     * Lazily creates the shared instance; the context from the first call is kept and later
     * contexts are ignored.
     */
    public static VoiceAssistant getInstance(Context context){
        if( mInstance == null )
            mInstance = new VoiceAssistant(context);
        return mInstance;
    }

    // 관련 components 를 시작함.
    private void initVoiceAssistant(){
        mVoiceServiceData = new VoiceServiceData();

    }
    // 결과 action code 를 return 함.
    public  int requestAssistance(String req){
        mVoiceRecognitionSentence = req;
        return -1;
    }
    /***************
     * 음성 인식을 위한 처리
     */
    public void requestAssistance(Bundle results){
        Log.d("Voice"," requestAssistance ");
        // When no candidate matches, null is passed on, and the action manager returns on null
        // without acting.
        VoiceServiceActionInfo actionInfo = parseVoiceRecognitionResults(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
        requestAction(actionInfo);
    }

    private void requestAction(VoiceServiceActionInfo info){
        VoiceServiceActionManager.getInstance(mContext).requestAction(info);
    }

    private VoiceServiceActionInfo parseVoiceRecognitionResults (ArrayList<String> results ){
        Log.d("Voice"," parseResults ");
        for( String sen : results ){
            int action = getActionFromSentense(sen);
            Log.d("Voice"," parseVoiceRecognitionResults action : " + action );
            // getAction returns -1 when no keyword is found, and the registered indices run from 1
            // to 4, so only a keyword hit passes.
            if( action > 0 ){
                VoiceServiceActionInfo actionInfo = new VoiceServiceActionInfo(action,sen);
                return actionInfo;
            }
        }
        return null;
    }
    private int getActionFromSentense(String sentense){
        return mVoiceServiceData.getAction(sentense);
    }
}
