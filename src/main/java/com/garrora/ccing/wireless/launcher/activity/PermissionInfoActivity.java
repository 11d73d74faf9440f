package com.garrora.ccing.wireless.launcher.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.garrora.ccing.view.TwoButtonDialog;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.lorrilia.ponincar.R;

/**
 * Walks the user through five runtime permissions, then notification listener access,
 * write-settings access and overlay access, in that order. The activity finishes only once every
 * step reports granted.
 */
public class PermissionInfoActivity extends ScalingActivity {
    public static final String TAG = "PermissionInfoActivity";

    private static final int PERMISSION_REQUEST_CODE = 100;
    private static final int PERMISSION_REQUEST_CODE_FOR_OVERLAY = 101;
    private static final int PERMISSION_REQUEST_CODE_FOR_WRITE_SETTING = 102;
    private static final int PERMISSION_REQUEST_CODE_FOR_NOTIFICATION_LISTENER = 103;


    private Button mPermissionSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SmartBoxLog.i(TAG , " onCreate");
        // These must run before super.onCreate, because ScalingActivity reads the design size and
        // display mode there. 1600x960 is the design size that the layout is scaled from.
        super.setDisplayInfo(1600, 960);
        super.setOriginalDisplay(false);
        super.setFullScreen(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_info);


        mPermissionSetting = (Button)findViewById(R.id.btn_permission_setting);
        mPermissionSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SmartBoxLog.i(TAG ,"[onResume] ");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the runtime-permission request reports here. Denied entries are only logged, so a
        // denial does not stop the later settings steps.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            Log.d(TAG, "[onRequestPermissionsResult] grantResults[" + i + "] = " + grantResults[i]);
                        }
                    }
                }
                // Each check opens its settings screen and returns false when access is missing,
                // so at most one screen opens per pass. The chain resumes in onActivityResult.
                if (!checkPermissionNotificationSetting()) {
                    return;
                }
                if (!checkPermissionWriteSetting()) {
                    return;
                }
                if (!checkPermissionOverlay()) {
                    return;
                }

                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "[onActivityResult] requestCode = "+requestCode
                 + " / resultCode = "+resultCode
                 + " / data = "+data);

        // Each result resumes the chain after the step that was just shown. An overlay result, or
        // any other code, reaches finish() without rechecking.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_FOR_WRITE_SETTING:
                if (!checkPermissionOverlay()) {
                    return;
                }
                break;
            case PERMISSION_REQUEST_CODE_FOR_NOTIFICATION_LISTENER:
                if (!checkPermissionWriteSetting()) {
                    return;
                }
                if (!checkPermissionOverlay()) {
                    return;
                }
                break;
        }

        finish();
    }

    /**
     * Button entry point for the full chain, starting with runtime permissions.
     */
    private void checkPermission() {
        if (!checkPermissions()) {
            return;
        }
        if (!checkPermissionNotificationSetting()) {
            return;
        }
        if (!checkPermissionWriteSetting()) {
            return;
        }
        if (!checkPermissionOverlay()) {
            return;
        }
        finish();
    }

    private boolean checkPermissions() {
        // && binds tighter than ||, so below API 23 this returns true whatever the grant results
        // are.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
            return true;
        }
        // All five are requested together, even those already granted.
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

        return false;
    }

    private boolean checkPermissionWriteSetting() {
        // Below API 23 there is no per-app write-settings grant to check, so the step counts as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.System.canWrite(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getPackageName())), PERMISSION_REQUEST_CODE_FOR_WRITE_SETTING);
            return false;
        }
        return true;
    }

    private boolean checkPermissionOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), PERMISSION_REQUEST_CODE_FOR_OVERLAY);
            return false;
        }
        return true;
    }

    private boolean checkPermissionNotificationSetting() {
        // Unlike the other two settings steps, this one is checked on every API level.
        if (!NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
            startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"),
                    PERMISSION_REQUEST_CODE_FOR_NOTIFICATION_LISTENER);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        SmartBoxLog.i(TAG ," onDestroy");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it asks the user to confirm exit first.
        showApplicationExitDialog();
    }

    private void showApplicationExitDialog() {
        TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.show();
        dialog.setMessage(getString(R.string.ccing_dialog_application_exit, getString(R.string.app_name)));
        dialog.setOnPositiveButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Broadcasts the app-wide destroy action before this activity closes.
                Intent destroyApplicationIntent = new Intent("com.garrora.ccing.ACTION_DESTROY_APPLICATION");
                sendBroadcast(destroyApplicationIntent);
                // 현재 Activity 종료
                finish();
            }
        });
    }

}
