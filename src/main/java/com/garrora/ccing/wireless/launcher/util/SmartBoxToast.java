/*
 * Shows the given message as a short toast in a single call.
 */
package com.garrora.ccing.wireless.launcher.util;

import android.content.Context;
import android.widget.Toast;

public class SmartBoxToast {
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
