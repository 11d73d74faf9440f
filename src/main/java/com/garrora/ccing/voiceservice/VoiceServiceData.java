/*
 * Holds the keyword table for voice commands. Every word in the play, go, call and launch arrays
 * is mapped to its action index at construction. getAction matches a sentence word by word against
 * that table. getNameBeforeKeyword pulls out the words before a keyword for handlers that need a
 * name.
 */
package com.garrora.ccing.voiceservice;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;

public class VoiceServiceData {

    // 음성 명령에 대한 등록 정보 들을 정의함.
    private HashMap<String,Integer> mVoiceCommandDataHashMap;


    public VoiceServiceData(){
        initVoiceCommandData();
    }

    private void initVoiceCommandData(){
        if( mVoiceCommandDataHashMap == null )
            mVoiceCommandDataHashMap = new HashMap<>();
       initVoiceCommandActionData();

       Log.d("Voice","InitVoiceCommandData  size : " + mVoiceCommandDataHashMap.size() );

    }

    // play
    public static final String[] VOICE_COMMAND_ACTION_PLAY_WORD = new String[]{"틀어","시작","재생","들려"};
    public static final String[] VOICE_COMMAND_ACTION_GO_WORD = new String[]{"가자"};
    public static final String[] VOICE_COMMAND_ACTION_MAKE_CALL_WORD = new String[]{"전화"};
    public static final String[] VOICE_COMMAND_ACTION_LAUNCH_APPLICATION_WORD = new String[]{"실행"};
    public static final String[] VOICE_COMMAND_ACTION_OTHERS_WORD = new String[]{""};

    /**
     * put overwrites, so a word listed in two arrays would end up with the index of the later
     * loop.
     */
    private void initVoiceCommandActionData(){
        if( mVoiceCommandDataHashMap == null )
            return;
        for( String s : VOICE_COMMAND_ACTION_PLAY_WORD)
            mVoiceCommandDataHashMap.put(s,VOICE_COMMAND_ACTION_INDEX_PLAY_MUSIC);
        for( String s : VOICE_COMMAND_ACTION_GO_WORD)
            mVoiceCommandDataHashMap.put(s,VOICE_COMMAND_ACTION_INDEX_GO);
        for( String s : VOICE_COMMAND_ACTION_MAKE_CALL_WORD)
            mVoiceCommandDataHashMap.put(s,VOICE_COMMAND_ACTION_INDEX_MAKE_CALL);
        for( String s : VOICE_COMMAND_ACTION_LAUNCH_APPLICATION_WORD)
            mVoiceCommandDataHashMap.put(s,VOICE_COMMAND_ACTION_INDEX_LAUNCH_APPLICATION);

    }

    //VOICE_COMMAND_ACTION_INDEX
    public static final  int VOICE_COMMAND_ACTION_INDEX_PLAY_MUSIC = 1;
    public static final  int VOICE_COMMAND_ACTION_INDEX_GO = 2;
    public static final  int VOICE_COMMAND_ACTION_INDEX_MAKE_CALL = 3;
    public static final  int VOICE_COMMAND_ACTION_INDEX_LAUNCH_APPLICATION = 4;
    // 등록된 키워드가 없는 문장이면 -1을 반환.
    public int getAction( String sentence ){
        int action = -1;
        if( sentence == null)
            return -1;
        // Splitting on a single space means only whole tokens match, so "틀어줘" is not found even
        // though "틀어" is registered.
        String[] words = sentence.split(" ");
        for( String s : words ){
            if( mVoiceCommandDataHashMap != null){
                Integer actTemp = mVoiceCommandDataHashMap.get(s);
                // A match does not end the loop, so the last matching word wins: for "엄마 전화 실행"
                // index 3 is replaced by 4, and 4 is returned.
                if( actTemp != null ){
                    action = actTemp.intValue();
                    Log.d("Voice","getAction  word : " + s+ "   action : " + action  );
                }
            }
        }
        return action;
    }

    // 키워드 앞의 단어들을 이름으로 반환 ("박서준 전화 걸어 줘" -> "박서준"). 없으면 null.
    public static String getNameBeforeKeyword( String sentence, String[] keywords ){
        if( sentence == null )
            return null;
        String[] words = sentence.split(" ");
        // The first keyword occurrence decides: for "카메라 앱 실행" i is 2, so copyOf keeps the first
        // two words and join gives "카메라 앱"; a keyword as the first word gives null.
        for( int i = 0 ; i < words.length ; i++ ){
            if( Arrays.asList(keywords).contains(words[i]) )
                return i > 0 ? TextUtils.join(" ", Arrays.copyOf(words, i)) : null;
        }
        return null;
    }
}
