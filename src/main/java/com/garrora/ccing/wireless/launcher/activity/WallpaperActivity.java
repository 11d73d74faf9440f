/*
 * A settings screen that lets the user pick one of three wallpaper modes, saves the choice through
 * SharedDataManager and marks the matching row as selected. For the user mode it runs a
 * pick-then-crop flow. The gallery result is resolved to a file path, and the current background
 * file is backed up to a temp file. The picked image is then copied over the background file, and
 * a crop activity is asked to write its output back into that same file. A cancelled crop restores
 * the backup. A broadcast receiver, registered in onCreate and removed in onDestroy, closes the
 * screen when the destroy action arrives.
 */
package com.garrora.ccing.wireless.launcher.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.shareddata.SharedDataProvider;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.lorrilia.ponincar.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class WallpaperActivity extends ScalingActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell the gallery pick apart from the crop step.
     */
    private final static int PICK_FROM_ALBUM = 1;
    private final static int CROP_FROM_IMAGE = 2;

    /**
     * Name of the background image under the external storage root; the preview, the copy steps
     * and the crop output all use this one file.
     */
    public final static String CCING_BACKGROUND_IMAGE_FILE = "ccing_background.jpg";

    private ImageView mBackButton;
    private RelativeLayout mCCingType;
    private RelativeLayout mMusicAlbumType;
    private RelativeLayout mUserSettingType;
    private ImageView mUserSetingImage;
    private TextView mUserImageChangeButton;
    private ImageView mCCingImage;

    /**
     * Backup of the previous background file, set when a pick succeeds and read when the crop
     * result arrives; it stays null until the first successful pick.
     */
    private File tempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The 1600x960 design size and the full-screen flag are set before super.onCreate runs.
        setDisplayInfo(1600, 960);
        setFullScreen(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccing_set_wallpaper);

        // Views must be bound first, because each update call below dereferences the view fields.
        initViewLayout();
        updateWallpaperFocus();
        updateExplainColor();
        updateUserSettingImage();
        registerProtocolReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerProtocolReceiver in onCreate, so the receiver is removed exactly once
        // per created activity.
        unregisterProtocolReceiver();
    }

    private void initViewLayout() {
        mBackButton = (ImageView) findViewById(R.id.set_wallpaper_back_button);
        mBackButton.setOnClickListener(this);

        mCCingType = (RelativeLayout) findViewById(R.id.set_wallpaper_ccing);
        mCCingType.setOnClickListener(this);

        mMusicAlbumType = (RelativeLayout) findViewById(R.id.set_wallpaper_music_album);
        mMusicAlbumType.setOnClickListener(this);

        mUserSettingType = (RelativeLayout) findViewById(R.id.set_wallpaper_user_setting);
        mUserSettingType.setOnClickListener(this);

        mUserImageChangeButton = (TextView) findViewById(R.id.wallpaper_user_image_change);
        mUserImageChangeButton.setOnClickListener(this);

        mUserSetingImage = (ImageView) findViewById(R.id.user_setting_image);

        mCCingImage = (ImageView) findViewById(R.id.set_wallpaper_ccing_bg_image);
        // The preview of the built-in mode depends on the current month.
        mCCingImage.setImageResource(getCCingWallpaperResource());
    }

    private void updateWallpaperFocus() {
        // If the stored value matches none of the three constants, no branch runs and the rows
        // keep their current selected state.
        if (SharedDataManager.getInstance().getWallpaperSetting(this) == SharedDataProvider.EXTRA.VALUE_WALLPAPER_MUSIC_ALBUM) {
            mCCingType.setSelected(false);
            mMusicAlbumType.setSelected(true);
            mUserSettingType.setSelected(false);
        } else if (SharedDataManager.getInstance().getWallpaperSetting(this) == SharedDataProvider.EXTRA.VALUE_WALLPAPER_USER_SETTING) {
            mCCingType.setSelected(false);
            mMusicAlbumType.setSelected(false);
            mUserSettingType.setSelected(true);
        } else if (SharedDataManager.getInstance().getWallpaperSetting(this) == SharedDataProvider.EXTRA.VALUE_WALLPAPER_CCING) {
            mCCingType.setSelected(true);
            mMusicAlbumType.setSelected(false);
            mUserSettingType.setSelected(false);
        }
    }

    /**
     * For each of the three explanation strings, the text before the first newline is colored
     * black, and the span is appended to any text the layout already holds. For example,
     * "Title\nDetails" gives indexOf = 5, so the span covers "Title" only.
     */
    private void updateExplainColor() {
        int length;

        String music_album_explain = getResources().getString(R.string.wallpaper_type_music_album_explain);
        SpannableString m_span = new SpannableString(music_album_explain);
        length = music_album_explain.indexOf('\n');
        m_span.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, length, 0);
        TextView musicAlbumTypeExplain = (TextView) findViewById(R.id.set_wallpaper_music_album_explain);
        musicAlbumTypeExplain.append(m_span);

        String user_setting_explain = getResources().getString(R.string.wallpaper_type_user_setting_explain);
        SpannableString u_span = new SpannableString(user_setting_explain);
        length = user_setting_explain.indexOf('\n');
        u_span.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, length, 0);
        TextView userSettingTypeExplain = (TextView) findViewById(R.id.set_wallpaper_user_setting_explain);
        userSettingTypeExplain.append(u_span);

        String ccing_explain = getResources().getString(R.string.wallpaper_type_ccing_explain);
        SpannableString c_span = new SpannableString(ccing_explain);
        length = ccing_explain.indexOf('\n');
        c_span.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, length, 0);
        TextView ccingTypeExplain = (TextView) findViewById(R.id.set_wallpaper_ccing_explain);
        ccingTypeExplain.append(c_span);

    }

    private void updateUserSettingImage() {
        // If the file is missing or cannot be decoded, decodeFile returns null and the image view
        // keeps whatever it showed before.
        String sdcard_path = Environment.getExternalStorageDirectory().toString();
        String full_path = sdcard_path + "/" + CCING_BACKGROUND_IMAGE_FILE;
        SmartBoxLog.d("skseo", "updateUserSettingImage() full_path :: " + full_path);

        if (full_path != null) {
            Bitmap photo = BitmapFactory.decodeFile(full_path);

            SmartBoxLog.d("skseo", "updateUserSettingImage() photo :: " + photo);

            if (photo != null)
                mUserSetingImage.setImageBitmap(photo);
        }
    }

    @Override
    public void onClick(View v) {
        // The three mode rows only store the mode and refresh the highlight. The change button
        // also stores the user mode before opening the gallery, so that mode stays selected even
        // if the pick is cancelled.
        switch (v.getId()) {
            case R.id.set_wallpaper_back_button:
                onBackPressed();
                break;

            case R.id.set_wallpaper_ccing:
                SharedDataManager.getInstance().setWallpaperSetting(this, SharedDataProvider.EXTRA.VALUE_WALLPAPER_CCING);
                updateWallpaperFocus();
                break;

            case R.id.set_wallpaper_music_album:
                SharedDataManager.getInstance().setWallpaperSetting(this, SharedDataProvider.EXTRA.VALUE_WALLPAPER_MUSIC_ALBUM);
                updateWallpaperFocus();
                break;

            case R.id.set_wallpaper_user_setting:
                SharedDataManager.getInstance().setWallpaperSetting(this, SharedDataProvider.EXTRA.VALUE_WALLPAPER_USER_SETTING);
                updateWallpaperFocus();
                break;

            case R.id.wallpaper_user_image_change:
                SharedDataManager.getInstance().setWallpaperSetting(this, SharedDataProvider.EXTRA.VALUE_WALLPAPER_USER_SETTING);
                updateWallpaperFocus();
                requestPhotoImage();
                break;

            default:
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SmartBoxLog.w("WallpaperActivity]] onActivityResult ::");
        super.onActivityResult(requestCode, resultCode, data);
        SmartBoxLog.w("skseo", "WallpaperActivity]] onActivityResult :: requestCode = " + requestCode + " / resultCode = " + resultCode);
        // Gallery result: this step prepares the file and the URI that the crop activity will read
        // and overwrite.
        if (requestCode == PICK_FROM_ALBUM) {
            SmartBoxLog.e("skseo", "PICK_FROM_ALBUM :: resultCode :: " + resultCode);
            if (resultCode == RESULT_OK) {
                // The picked content URI is resolved to a file path through a media query; null
                // means no row or no path was found, and nothing changes.
                File original_file = getPhotoImageFileFromUri(data.getData());

                if (original_file == null)
                    return;

                SmartBoxLog.e("skseo", "original_file :: " + original_file.getPath());

                File copyFile = new File(Environment.getExternalStorageDirectory(), CCING_BACKGROUND_IMAGE_FILE);
                // A FileProvider content URI is used so the crop app can read and write the file
                // under the grant flags added below.
                Uri imageCaptureUri = FileProvider.getUriForFile(this, "com.lorrilia.ponincar.fileprovider", copyFile);

                tempFile = new File(Environment.getExternalStorageDirectory(), "temp_" + CCING_BACKGROUND_IMAGE_FILE);

                SmartBoxLog.e("skseo", "imageCaptureUri :: " + imageCaptureUri.getPath());
                SmartBoxLog.e("skseo", "copyFile :: " + copyFile.getPath());
                SmartBoxLog.e("skseo", "tempFile :: " + tempFile.getPath());

                // Backs up the current background before it is overwritten; the result is ignored.
                // If no background exists yet the copy fails, so a later cancel has nothing to
                // restore and the picked image stays.
                copyFile(copyFile, tempFile);
                // If the picked image cannot be copied over the background, the method stops and
                // no crop is started.
                if (!copyFile(original_file, copyFile))
                    return;

                // The "output" extra points at the same URI as the input, so the cropped image
                // replaces the background file in place. The 5:3 aspect matches the 1600x960
                // design size (1600/960 = 5/3).
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent.setDataAndType(imageCaptureUri, "image/*");

                intent.putExtra("output", imageCaptureUri);

                intent.putExtra("aspectX", 5);
                intent.putExtra("aspectY", 3);
                intent.putExtra("scale", true);

                try {
                    startActivityForResult(intent, CROP_FROM_IMAGE);
                } catch (ActivityNotFoundException e) {
                    // 자르기 앱이 없으면 고른 사진을 그대로 쓴다.
                    updateUserSettingImage();
                    // The picked image is kept as is, so the backup is no longer needed.
                    tempFile.delete();
                }
            }
        } else if (requestCode == CROP_FROM_IMAGE) {
            SmartBoxLog.e("skseo", "CROP_FROM_IMAGE :: resultCode :: " + resultCode);
            if (resultCode == RESULT_OK) {
                // The cropped image is already in the background file; this reloads the preview
                // and stores the user mode again.
                updateUserSettingImage();
                SharedDataManager.getInstance().setWallpaperSetting(this, SharedDataProvider.EXTRA.VALUE_WALLPAPER_USER_SETTING);
            } else if (resultCode == RESULT_CANCELED) {
                File copyFile;
                if (tempFile != null) {
                    copyFile = new File(Environment.getExternalStorageDirectory(), CCING_BACKGROUND_IMAGE_FILE);
                    copyFile(tempFile, copyFile);
                }
            }
            // The temp file is deleted after every crop result, whatever the result code.
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }

    /**
     * Opens an image picker; the answer comes back to onActivityResult with PICK_FROM_ALBUM.
     */
    public void requestPhotoImage() {
        SmartBoxLog.e("skseo", "requestPhotoImage()");
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, PICK_FROM_ALBUM);
    }

    /**
     * A null URI falls back to the whole external image collection. The query is sorted by
     * date_modified descending, so the first row is the most recently modified image. Null is
     * returned when the cursor is null, the cursor is empty, or the DATA column is null.
     */
    private File getPhotoImageFileFromUri(Uri uri) {
        String path = null;

        String[] proj = {MediaStore.Images.Media.DATA};

        if (uri == null) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        Cursor cursor = getContentResolver().query(uri, proj, null, null, "date_modified desc");

        if (cursor == null || cursor.getCount() < 1) {
            if (cursor != null)
                cursor.close();
            return null;
        }

        // getColumnIndexOrThrow throws IllegalArgumentException if the DATA column is absent from
        // the result.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        cursor.moveToFirst();

        path = cursor.getString(column_index);

        if (cursor != null) {
            cursor.close();
        }

        if (path == null)
            return null;

        return new File(path);
    }

    /**
     * The source stream is closed in finally. Any IOException, including a missing source, which
     * FileInputStream reports as FileNotFoundException, ends as a false result.
     */
    public static boolean copyFile(File srcFile, File destFile) {
        boolean result = false;
        try {
            InputStream in = new FileInputStream(srcFile);
            try {
                result = copyToFile(in, destFile);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, closing only the output stream; the caller
     * owns the input stream. FileOutputStream creates the destination or truncates an existing
     * one.
     */
    private static boolean copyToFile(InputStream inputStream, File destFile) {
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void registerProtocolReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garrora.ccing.ACTION_DESTROY_APPLICATION");
        registerReceiver(mProtocolReceiver, filter);
    }

    private void unregisterProtocolReceiver() {
        unregisterReceiver(mProtocolReceiver);
    }

    /**
     * Closes this screen when the destroy-application action is broadcast.
     */
    private BroadcastReceiver mProtocolReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.garrora.ccing.ACTION_DESTROY_APPLICATION")) {
                finish();
            }
        }
    };

    /**
     * Calendar.MONTH is zero-based (MAY is 4, DECEMBER is 11); each of the other ten months
     * returns the default drawable. The method is static, so it needs no activity instance.
     */
    public static int getCCingWallpaperResource() {
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        if (month == Calendar.MAY)
            return R.drawable.bg_may;
        else if (month == Calendar.DECEMBER)
            return R.drawable.bg_christmas01;

        return R.drawable.bg_main_default02;
    }
}
