/*
 * Loads an installed app's icon by package name off the main thread and shows it as an ImageView's
 * background. Icons come from ApplicationManager and are kept in a memory cache shared by every
 * AsyncImage task, so a repeat request for the same package skips the lookup. Execute the task
 * with the package name as its first parameter.
 */
package com.garrora.ccing.wireless.launcher.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.garrora.ccing.wireless.launcher.manager.ApplicationManager;

public class AsyncImage extends AsyncTask<String, Void, Drawable> {
    private Context mContext;
    public ImageView mImageView;

    /**
     * Static, so all tasks share one cache, created by the first constructor call; with LruCache's
     * default entry size of one, size limits the number of entries, not bytes.
     */
    private static LruCache<String, Drawable> lucha;
    private int size = 1024 * 1024 * 4;

    public Drawable bmImage;

    public AsyncImage(Context context, ImageView imageView) {
        this.mContext = context;
        this.mImageView = imageView;
        // Clears the view's image drawable at construction, before the task runs.
        mImageView.setImageDrawable(null);
        if (lucha == null) {
            lucha = new LruCache<String, Drawable>(size);
        }
    }

    @Override
    protected Drawable doInBackground(String... params) {

        String packagename = params[0];
        Drawable drawable = null;
        try {
            // Null results are not cached, so a package without an icon is looked up again on
            // every request.
            if (lucha.get(packagename) == null) { // 메모리에 저장된 이미지가 없으면 Drawable을 가져와서 메모리에 저장한다.
                ApplicationManager appManager = new ApplicationManager(mContext);
                drawable = appManager.getIcon(packagename);
                if (drawable != null) { // 앱의 아이콘이 없는 경우도 있어서리...
                    lucha.put(packagename, drawable);
                }
            } else {
                // 메모리에 저장된 이미지가 있으면 메모리에 저장된 이미지를 가져온다.
                drawable = lucha.get(packagename);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Runs instead of onPostExecute once the task is cancelled; the null check makes a repeat call
     * return early after the view reference has been dropped.
     */
    @Override
    protected void onCancelled() {
        if (mImageView == null) {
            return;
        }
        if (mImageView.getDrawable() != null) {
            ((BitmapDrawable) mImageView.getDrawable()).getBitmap().recycle();
        }
        mImageView.setBackground(null);
        mImageView = null;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Drawable result) {
        if (result != null) {
            bmImage = result;
            mImageView.setBackground(bmImage);
        }
    }
}
