/*
 * Routes a parsed command to its handler. A toast first shows the action number, then the action
 * index selects the matching handler singleton, and each handler receives the same info object.
 */
package com.garrora.ccing.voiceservice;

import android.content.Context;
import android.widget.Toast;

public class VoiceServiceActionManager {

    public static VoiceServiceActionManager mVoiceServiceActionManager = null;

    private Context mContext;

    public VoiceServiceActionManager(Context context){
        mContext = context;
    }
    /**
     * Lazily creates the shared instance; it keeps the first context it is given and ignores later
     * ones.
     */
    public static VoiceServiceActionManager getInstance(Context context){
        if( mVoiceServiceActionManager == null )
            mVoiceServiceActionManager = new VoiceServiceActionManager(context);
        return mVoiceServiceActionManager;
    }

    public void requestAction(VoiceServiceActionInfo info){
        // VoiceAssistant passes null when no candidate sentence matched a keyword; nothing is
        // shown then.
        if( info == null )
            return;

        // 음성 명령 수신 성공 알림 표시
        Toast.makeText(mContext,"음성 인식 완료 ==> " + info.action,Toast.LENGTH_SHORT).show();
        // An index with no case, such as -1, gets only the toast.
        switch( info.action ){
            case VoiceServiceData.VOICE_COMMAND_ACTION_INDEX_PLAY_MUSIC:
                VoiceServicePlayAction.getInstance(mContext).requestAction(info);
                break;
            case VoiceServiceData.VOICE_COMMAND_ACTION_INDEX_GO:
                VoiceServiceGoAction.getInstance(mContext).requestAction(info);
                break;
            case VoiceServiceData.VOICE_COMMAND_ACTION_INDEX_MAKE_CALL:
                VoiceServiceMakeCall.getInstance(mContext).requestAction(info);
                break;
            case VoiceServiceData.VOICE_COMMAND_ACTION_INDEX_LAUNCH_APPLICATION:
                VoiceServiceLaunchApplication.getInstance(mContext).requestAction(info);
                break;
        }
    }
}
