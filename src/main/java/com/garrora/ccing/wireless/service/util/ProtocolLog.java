/*
 * Wraps android.util.Log at five levels, with either a fixed default tag or a tag the caller
 * gives. Each method logs only when DEBUG is true, and DEBUG is false, so every call returns
 * without output, though callers still build their message strings.
 */
package com.garrora.ccing.wireless.service.util;

import android.util.Log;

public class ProtocolLog {
    private static final String DEBUG_NAME = "SmartBoxService";
    /**
     * A compile-time constant, so setting it to true turns on all logging, and while it is false
     * the compiler can drop the guarded calls.
     */
    private static final boolean DEBUG = false;

    public static void LOGD(String str){
        if(DEBUG) {
            Log.d(DEBUG_NAME, str);
        }
    }

    public static void LOGV(String str){
        if(DEBUG){
            Log.v(DEBUG_NAME, str);
        }
    }

    public static void LOGW(String str){
        if(DEBUG){
            Log.w(DEBUG_NAME, str);
        }
    }

    public static void LOGI(String str){
        if(DEBUG){
            Log.i(DEBUG_NAME, str);
        }
    }

    public static void LOGE(String str){
        if(DEBUG){
            Log.e(DEBUG_NAME, str);
        }
    }

    public static void LOGV(String tag, String str){
        if(DEBUG){
            Log.v(tag, str);
        }
    }

    public static void LOGW(String tag, String str){
        if(DEBUG){
            Log.w(tag, str);
        }
    }

    public static void LOGI(String tag, String str){
        if(DEBUG){
            Log.i(tag, str);
        }
    }

    public static void LOGE(String tag, String str){
        if(DEBUG){
            Log.e(tag, str);
        }
    }

    public static void LOGD(String tag, String str){
        if(DEBUG){
            Log.d(tag, str);
        }
    }

}
