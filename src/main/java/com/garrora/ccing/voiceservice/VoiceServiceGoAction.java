/*
 * Handler for the go command, kept as one lazily created shared instance that holds the first
 * context; parseObject splits the sentence on spaces and checks each word for the home text.
 */
package com.garrora.ccing.voiceservice;

import android.content.Context;
import android.util.Log;

public class VoiceServiceGoAction implements VoiceServiceAction {


    private Context mContext;
    private static VoiceServiceGoAction mVoiceServiceGoAction = null;

    private static final String TEXT_HOME = "집"; // 집을 인식했을때.

    public VoiceServiceGoAction(Context context){
        mContext = context;
    }

    public static VoiceServiceGoAction getInstance(Context context){
        if( mVoiceServiceGoAction == null )
            mVoiceServiceGoAction = new VoiceServiceGoAction(context);
        return mVoiceServiceGoAction;
    }
    @Override
    public void requestAction(VoiceServiceActionInfo info) {
        Log.d("Voice"," VoiceServiceGoAction : " + info.sentense);
        int action = info.action;
    }
    private int parseObject(String sentence ){

        String[] words = sentence.split(" ");
        for( String s : words ){
            Log.d("Voice","VoiceServiceGoAction parseObject  word : " + s  );
            // contains finds the home text anywhere inside a token, so a word with a suffix
            // attached, such as "집으로", also matches.
            if( s.contains(TEXT_HOME) ){
                return -1;
            }


        }


        return -1;
    }
}
