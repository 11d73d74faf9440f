package com.garrora.ccing.wireless.launcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.lorrilia.ponincar.R;

/**
 * Keeps opening notification listener settings until access is granted, then hands off to
 * SplashActivity.
 */
public class ServiceAccessMonitoringActivity extends Activity {

    public static int REQUEST_NOTIFICATION_ACCESS_PERMISSION = 1001;
    private boolean isRequestNotificationServicePermission = false;
    private boolean isRestartApplication = false;

    @Override
    protected void onResume() {
        SmartBoxLog.d("svcmon", " ServiceAccessMonitoringActivity onResume ");
        super.onResume();
        startNotificationSettingIfNeed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check that request code matches ours:
        if (requestCode == REQUEST_NOTIFICATION_ACCESS_PERMISSION) {
            SmartBoxLog.d("svcmon", " ServiceAccessMonitoringActivity onActivityResult ");
            // Marks that the settings screen has returned to this activity.
            isRequestNotificationServicePermission = true;
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        SmartBoxLog.d("svcmon", " ServiceAccessMonitoringActivity onActivityReenter ");
        super.onActivityReenter(resultCode, data);
    }

    @Override
    protected void onRestart() {
        SmartBoxLog.d("svcmon", " ServiceAccessMonitoringActivity onRestart ");
        // Marks that the activity is coming back from being stopped.
        isRestartApplication = true;
        super.onRestart();
    }

    private void startNotificationSettingIfNeed() {
        SmartBoxLog.d("svcmon", " ServiceAccessMonitoringActivity startNotificationSettingIfNeed isRequestNotificationServicePermission : " + isRequestNotificationServicePermission);
        // Runs on every resume, including the first one.
        if (NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SplashActivity.class);
            // A new task is required because the start comes from the application context, not
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
            finish();
        } else if (isRequestNotificationServicePermission
                && isRestartApplication) {
            Toast.makeText(this, getString(R.string.ccing_notification_service_error), Toast.LENGTH_SHORT).show();
            Intent destroyIntent = new Intent("com.garrora.ccing.ACTION_DESTROY_APPLICATION");
            sendBroadcast(destroyIntent);

            finish();
        } else{
            // 알림 접근 허용
            startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"),
                    REQUEST_NOTIFICATION_ACCESS_PERMISSION);
        }
    }
}
