/*
 * Launches an installed app named in a spoken command. The words before the launch keyword become
 * the app name, and that name is compared with the labels of every launcher activity. The matched
 * package's launch component is then started in a new task. Each step logs and returns quietly
 * when it finds nothing, so an unmatched name has no visible effect. One shared instance is kept
 * with the first context it received.
 */
package com.garrora.ccing.voiceservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public class VoiceServiceLaunchApplication  {



    private Context mContext;
    private static VoiceServiceLaunchApplication mVoiceServiceLaunchApplication = null;

    public VoiceServiceLaunchApplication(Context context){
        mContext = context;
    }
    public static VoiceServiceLaunchApplication getInstance(Context context){
        if( mVoiceServiceLaunchApplication == null )
            mVoiceServiceLaunchApplication = new VoiceServiceLaunchApplication(context);
        return mVoiceServiceLaunchApplication;
    }

    public void requestAction(VoiceServiceActionInfo info) {
        Log.d("Voice","VoiceServiceLaunchApplication : info.sentense :: " + info.sentense + "  ,info.action :: " + info.action);
        // The action check repeats the manager's routing, so a direct caller with another index
        // does nothing.
        if( info.action == VoiceServiceData.VOICE_COMMAND_ACTION_INDEX_LAUNCH_APPLICATION ){
            Log.d("Voice","VoiceServiceLaunchApplication number :: " );
           if( info != null ) {
                // For "카메라 실행" the name is "카메라"; for a sentence starting with the keyword the
                // name is null and startApplication returns at once.
                String name = getApplicationName(info);
                startApplication(name);
            }
        }
    }
    private void startApplication(String appName) {
        Log.d("Voice","startApplication appName :: " + appName );
        if( appName == null ){
            Log.d("Voice","info == null");
            return;
        }
        ResolveInfo resolveInfo = getResolveInfoFromAppName(appName);
        if( resolveInfo == null ){
            Log.d("Voice","resolveInfo == null");
            return;
        }
        // getLaunchIntentForPackage supplies the package's launcher component, which may differ
        // from the activity matched by label.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
        if( intent == null ){
            Log.d("Voice","intent == null");
            return;
        }

        Intent componentLaunch = new Intent(Intent.ACTION_MAIN);
        componentLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a context that is
        // not an activity.
        componentLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        componentLaunch.setComponent( intent.getComponent());
        mContext.startActivity(componentLaunch);
    }
    private ResolveInfo getResolveInfoFromAppName(String appName){
        Log.d("Voice","getResolveInfoFromAppName appName :: " + appName);
        if( appName == null ){
            Log.d("Voice","appName == null");
            return null;
        }
        // Both sides are lowercased with the default locale, so the match ignores case but
        // otherwise needs the whole label: "camera" matches "Camera" but not "Camera Pro".
        appName = appName.toLowerCase();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> mAppList = mContext.getPackageManager().queryIntentActivities(mainIntent, 0);
        if( mAppList == null ){
            Log.d("Voice","mAppList == null");
            return null;
        }
        // When two apps share a label, the first one in the order the package manager returns
        // wins.
        for( ResolveInfo info : mAppList ){
            Log.d("Voice","info.loadLabel(mContext.getPackageManager()) :: " + info.loadLabel(mContext.getPackageManager()));
            String label = info.loadLabel(mContext.getPackageManager()).toString();
            if( label != null )
                label = label.toLowerCase();
            if( appName.equals(label) ){
                return info;
            }
        }
        return null;
    }
    private String getApplicationName(VoiceServiceActionInfo info){

        return VoiceServiceData.getNameBeforeKeyword(info.sentense,
                VoiceServiceData.VOICE_COMMAND_ACTION_LAUNCH_APPLICATION_WORD);
    }
}
