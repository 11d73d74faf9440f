package com.garrora.ccing.wireless.launcher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.shareddata.SharedDataProvider;
import com.garrora.ccing.view.CompassCircleView;
import com.garrora.ccing.view.SpeedGuageView;
import com.garrora.ccing.wireless.launcher.manager.CautionPopupStatus;
import com.garrora.ccing.wireless.launcher.manager.MediaRouteManager;
import com.garrora.ccing.wireless.launcher.manager.SkipState;
import com.garrora.ccing.wireless.launcher.settings.CCingSetting;
import com.garrora.ccing.wireless.launcher.util.DrivingInfo;
import com.garrora.ccing.wireless.launcher.util.DrivingInfoController;
import com.garrora.ccing.wireless.launcher.util.MediaPlayerController;
import com.garrora.ccing.wireless.launcher.util.MediaPlayerInfo;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.garrora.ccing.wireless.service.ProtocolService;
import com.garrora.ccing.wireless.service.manager.TopViewManager;
import com.lorrilia.firmwaresender.FirmwareSenderActivity;
import com.lorrilia.ponincar.R;

import java.io.File;

public class MainActivity extends ScalingActivity implements View.OnClickListener, DrivingInfo, MediaPlayerInfo,
        WeatherViewChanger.OnWeatherDataUpdateLisntener {

    public static final String TAG = "MainActivity";
    public static final String EXTRA_NEW_START = "com.garrora.ccing.MainActivity.NEW_START";

    private CCingSetting mCCingSetting;
    private WeatherViewChanger mWeatherViewChanger;
    private CautionPopupStatus mCautionPopupStatus;

    private ImageView mImageViewWallpaper;
    private ImageView mImageViewWeatherIcon;
    private TextView mTextViewTemperature;
    private TextView mTextViewLocation;
    private SpeedGuageView mSpeedGuageView;
    private TextView mTextViewSpeed;
    private CompassCircleView mCompassCircleView;
    private View mMusicPlay;
    private View mMusicPause;
    private View mCautionPopup;
    private CheckBox mCheckBoxCaution;
    private Bitmap mAlbumArt;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ProtocolService.ACTION_DESTROY_APPLICATION.equals(action)) {
                finish();
            } else if (ProtocolService.REPONSE_SMARTVIEW_PREVENT_ONOFF.equals(action)) {
                mCCingSetting.setSmartViewOnOff(
                        intent.getBooleanExtra(ProtocolService.SMARTVIEW_PREVENT_ONOFF_EXTRA, false));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SmartBoxLog.i(TAG, "MainActivity]] onCreate");
        // The tests use the qualifier w1600dp-h960dp-land, which matches these dimensions.
        setDisplayInfo(1600, 960);
        setOriginalDisplay(false);
        setFullScreen(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccing);
        // Must come before registerReceiver, because onReceive dereferences mCCingSetting, which
        // initWidget assigns.
        initWidget();

        IntentFilter filter = new IntentFilter(ProtocolService.ACTION_DESTROY_APPLICATION);
        filter.addAction(ProtocolService.REPONSE_SMARTVIEW_PREVENT_ONOFF);
        // Registered before the request broadcasts below so that the smart-view reply is not
        // missed. Paired with unregisterReceiver in onDestroy.
        registerReceiver(mReceiver, filter);

        mWeatherViewChanger = new WeatherViewChanger(this);
        mWeatherViewChanger.setOnWeatherDataUpdateLisntener(this);
        mWeatherViewChanger.initStatus();
        mWeatherViewChanger.refreshWeather(System.currentTimeMillis());

        DrivingInfoController.getInstance(this).registerCallback(this);
        DrivingInfoController.getInstance(this).start();
        MediaPlayerController.getInstance(getApplicationContext()).registerCallback(this);
        MediaRouteManager.getInstace(this).initMediaRoute();

        sendBroadcast(new Intent(ProtocolService.ACTION_MAIN_ACTIVITY_CREATED));
        sendBroadcast(new Intent(ProtocolService.REQUEST_SMARTVIEW_MAINACTIVITY_PREVENT_ONOFF));
        sendBroadcast(new Intent(ProtocolService.ACTION_SENSOR_LANDSCAPE));
        sendBroadcast(new Intent("START_MONITORING_MUSIC_INFO"));
        // The launching intent is handled like a later one from onNewIntent, so both paths set the
        // skip state the same way.
        handleIntent(getIntent());
    }

    private void initWidget() {
        mImageViewWallpaper = (ImageView) findViewById(R.id.imageview_ccing_main_albumart_bg);
        mImageViewWeatherIcon = (ImageView) findViewById(R.id.main_weather_icon_speed_comapss);
        mTextViewTemperature = (TextView) findViewById(R.id.main_weather_temperature_speed_comapss);
        mTextViewLocation = (TextView) findViewById(R.id.main_weather_location_speed_comapss);
        mSpeedGuageView = (SpeedGuageView) findViewById(R.id.imageview_ccing_main_speed_guage);
        mTextViewSpeed = (TextView) findViewById(R.id.textview_ccing_main_speed_value);
        mCompassCircleView = (CompassCircleView) findViewById(R.id.imageview_ccing_main_compass);
        mMusicPlay = findViewById(R.id.music_player_play_icon);
        mMusicPause = findViewById(R.id.music_player_pause_icon);
        mMusicPlay.setOnClickListener(this);
        mMusicPause.setOnClickListener(this);
        findViewById(R.id.music_player_next_icon).setOnClickListener(this);
        findViewById(R.id.music_player_previous_icon).setOnClickListener(this);
        findViewById(R.id.imageview_ccing_main_setting_btn).setOnClickListener(this);

        mCautionPopupStatus = new CautionPopupStatus(this);
        mCautionPopup = findViewById(R.id.caution_popup);
        mCheckBoxCaution = (CheckBox) findViewById(R.id.checkbox_caution);
        findViewById(R.id.button_caution).setOnClickListener(this);
        // The popup starts hidden only if the user earlier dismissed it with the checkbox ticked.
        mCautionPopup.setVisibility(mCautionPopupStatus.getvisibility() ? View.VISIBLE : View.GONE);

        mCCingSetting = new CCingSetting(this, findViewById(R.id.layout_ccing_setting));
        // The settings menu always starts closed. onBackPressed relies on this flag.
        mCCingSetting.updateSettingMenuVisible(false);
    }

    private void handleIntent(Intent intent) {
        // A missing extra counts as false. Every delivered intent therefore overwrites the skip
        // state, rather than keeping the previous one.
        boolean skipState = intent.getBooleanExtra(SkipState.EXTRA_SKIP_STATE, false);
        SkipState.getInstance().setSkipState(skipState);
        sendBroadcast(new Intent(SkipState.ACTION_SKIP_STATE).putExtra(SkipState.EXTRA_SKIP_STATE, skipState));

        if (intent.getBooleanExtra(EXTRA_NEW_START, false)) {
            // The auto-start app is launched only for intents marked as a new start. A null
            // ResolveInfo means nothing is launched.
            ResolveInfo autoStart = SharedDataManager.getInstance().getAutoRunningApplicationResolveInfo(this);
            if (autoStart != null) {
                startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(autoStart.activityInfo.packageName, autoStart.activityInfo.name));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest intent, not the one the activity was created
        // with.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The main-menu button is hidden while this screen is in front and shown again in onPause.
        setMainMenuButtonVisibility(View.GONE);
        mCCingSetting.updateAutoStartApplicationIcon();
        mCCingSetting.updateShortCutApplicationIcon();
        // Pulls the current state instead of waiting for a callback, so the buttons and art are
        // correct straight after resuming.
        MediaPlayerController controller = MediaPlayerController.getInstance(getApplicationContext());
        updatePlayButton(controller.getPlaybackState());
        updateMediaMetaData(controller.getMediaData());
    }

    @Override
    protected void onPause() {
        super.onPause();
        setMainMenuButtonVisibility(View.VISIBLE);
    }

    private void setMainMenuButtonVisibility(int visibility) {
        sendBroadcast(new Intent(ProtocolService.ACTION_SET_VISIBILITY).putExtra("type", TopViewManager.CCING_VIEW_TYPE_MAIN_MENU).putExtra("visible", visibility));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        sendBroadcast(new Intent("STOP_MONITORING_MUSIC_INFO"));
        mWeatherViewChanger.clear();
        DrivingInfoController.getInstance(this).unRegisterCallback(this);
        DrivingInfoController.getInstance(this).stop();
        MediaPlayerController.getInstance(getApplicationContext()).unRegisterCallback(this);
        MediaRouteManager.getInstace(this).clear();
    }

    @Override
    public void onBackPressed() {
        // While the settings menu is open, Back only closes it. The activity is left only when the
        // menu is hidden.
        if (mCCingSetting.isSettingMenuVisibility()) {
            mCCingSetting.updateSettingMenuVisible(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        MediaPlayerController controller = MediaPlayerController.getInstance(getApplicationContext());
        switch (v.getId()) {
            // Play and pause share one toggle. updatePlayButton decides which icon is visible.
            case R.id.music_player_play_icon:
            case R.id.music_player_pause_icon:
                controller.playPause();
                break;
            case R.id.music_player_next_icon:
                controller.next();
                break;
            case R.id.music_player_previous_icon:
                controller.previous();
                break;
            case R.id.imageview_ccing_main_setting_btn:
                mCCingSetting.updateSettingMenuVisible(true);
                break;
            case R.id.button_caution:
                // The popup always closes for now. It stays hidden on later starts only when the
                // box is ticked.
                if (mCheckBoxCaution.isChecked()) {
                    mCautionPopupStatus.setVisibility(false);
                }
                mCautionPopup.setVisibility(View.GONE);
                break;
        }
    }

    public void requestSetWallpaper() {
        startActivity(new Intent(this, WallpaperActivity.class));
    }

    public void setFirmwareUpdating(boolean updating) {
        // false does nothing. The firmware screen is only ever started, never closed from here.
        if (updating) {
            startActivity(new Intent(this, FirmwareSenderActivity.class)
                    .putExtra(FirmwareSenderActivity.KEY_EXTRA_FW_FILE_PATH, CCingSetting.mFWBinPath)
                    .putExtra(FirmwareSenderActivity.KEY_EXTRA_DEVICE_NAME, CCingSetting.bluetoothDeviceName));
        }
    }

    public void updateShortCutApplicationIcon() {
        mCCingSetting.updateShortCutApplicationIcon();
    }

    private void updateWallpaper() {
        int type = SharedDataManager.getInstance().getWallpaperSetting(this);
        if (type == SharedDataProvider.EXTRA.VALUE_WALLPAPER_USER_SETTING) {
            File file = new File(Environment.getExternalStorageDirectory(), WallpaperActivity.CCING_BACKGROUND_IMAGE_FILE);
            // decodeFile returns null if the file is missing or unreadable, which leaves the
            // wallpaper empty.
            mImageViewWallpaper.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        } else if (type == SharedDataProvider.EXTRA.VALUE_WALLPAPER_CCING) {
            mImageViewWallpaper.setImageResource(WallpaperActivity.getCCingWallpaperResource());
        } else {
            // Any other setting follows the album art. A null mAlbumArt clears the image.
            mImageViewWallpaper.setImageBitmap(mAlbumArt);
        }
    }

    private void updatePlayButton(int state) {
        // Only STATE_PLAYING shows pause. Buffering, paused, stopped and none all show play, so
        // exactly one of the two icons is visible.
        boolean playing = state == PlaybackState.STATE_PLAYING;
        mMusicPlay.setVisibility(playing ? View.GONE : View.VISIBLE);
        mMusicPause.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateMediaMetaData(MediaMetadata metadata) {
        // Album art is preferred, and METADATA_KEY_ART is the fallback. Null metadata clears the
        // art and the wallpaper.
        mAlbumArt = metadata == null ? null : metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        if (mAlbumArt == null && metadata != null) {
            mAlbumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
        }
        updateWallpaper();
    }

    @Override
    public void updatePlaybackState(PlaybackState playbackState) {
        // A null state is treated as STATE_NONE, which shows the play icon.
        updatePlayButton(playbackState == null ? PlaybackState.STATE_NONE : playbackState.getState());
    }

    @Override
    public void updateLocation(Location location) {
        // The speed comes from the controller, not from the Location. Only the bearing is taken
        // from it, so location must not be null.
        int speed = DrivingInfoController.getInstance(this).getSpeed();
        mSpeedGuageView.setCurrentSpeed(speed);
        mTextViewSpeed.setText(String.valueOf(speed));
        mCompassCircleView.setCurrentAngle(location.getBearing());
    }

    @Override
    public void updateLocationStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onUpdateWeatherIcon(int resId) {
        mWeatherViewChanger.setImageToImageView(resId, mImageViewWeatherIcon);
    }

    @Override
    public void onUpdateTemperature(float temperature) {
        // Rounded half up, e.g. 21.5 gives "22°" and -2.5 gives "-2°".
        mWeatherViewChanger.setTextToTextView(Math.round(temperature) + "\u00B0", mTextViewTemperature);
    }

    @Override
    public void onUpdateLocationAddress(String address) {
        mWeatherViewChanger.setTextToTextView(address, mTextViewLocation);
    }
}
