/*
 * Loads a drawable resource by id from another installed package off the main thread and sets it
 * as an ImageView's background. Results go into a static memory cache shared by all AsyncImageInt
 * tasks, keyed by package and resource id. Execute the task with the package name as its first
 * parameter; the resource id comes from the constructor.
 */
package com.garrora.ccing.wireless.launcher.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

public class AsyncImageInt extends AsyncTask<String, Void, Drawable> {
    private Context mContext;
    public ImageView mImageView;

    private static LruCache<String, Drawable> lucha;
    private int size = 1024 * 1024 * 4;
    public int mResourceId;

    public Drawable bmImage;

    public AsyncImageInt(Context context, ImageView imageView, int resourceId) {
        this.mContext = context;
        this.mImageView = imageView;
        this.mResourceId = resourceId;
        mImageView.setImageDrawable(null);
        if (lucha == null) {
            lucha = new LruCache<String, Drawable>(size);
        }
    }

    @Override
    protected Drawable doInBackground(String... params) {

        String packagename = params[0];
        // Example: package "a.b" with resource id 7 gives key "a.b/7", so the same id in two
        // packages gets separate entries.
        String key = packagename + "/" + mResourceId;
        Drawable drawable = null;
        try {
            if (lucha.get(key) == null) { // 메모리에 저장된 이미지가 없으면 Drawable을 가져와서 메모리에 저장한다.
                drawable = getDrawable(mResourceId, packagename);
                if (drawable != null) { // 앱의 아이콘이 없는 경우도 있어서리...
                    lucha.put(key, drawable);
                }
            } else {
                // 메모리에 저장된 이미지가 있으면 메모리에 저장된 이미지를 가져온다.
                drawable = lucha.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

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

    /**
     * Builds a context for the other package with no flags and reads the id from its resources. A
     * missing package is caught here and yields null; other failures, such as an unknown id, reach
     * the catch in doInBackground, which also returns null, and a null result is never cached.
     */
    private Drawable getDrawable( int id, String packageName ) {
        Drawable d = null;
        try {
            Context c = mContext.createPackageContext(packageName, 0);
            d = c.getResources().getDrawable(id);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return d;
    }
}
