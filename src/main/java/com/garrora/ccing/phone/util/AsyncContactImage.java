/*
 * Loads a contact photo off the main thread and shows it in an ImageView, or a default image when
 * none is found. The constructor blanks the view and lazily creates one LRU cache shared by all
 * instances. doInBackground takes a ContactsContract.Data row id and returns either the cached
 * drawable or the decoded photo blob of that row, caching new results; onPostExecute then puts the
 * result on the view.
 */
package com.garrora.ccing.phone.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.lorrilia.ponincar.R;

public class AsyncContactImage extends AsyncTask<Long, Void, Drawable> {
	private static LruCache<Long, Drawable> lucha;
	private Context mContext;
	public ImageView mImageView;
	public Drawable bmImage;

	/**
	 * Cache budget in bytes: 1024 * 1024 * 4 = 4,194,304 (4 MiB); because the cache is static,
	 * only the first instance's value ever takes effect.
	 */
	private int size = 1024 * 1024 * 4;

	public AsyncContactImage(Context context, ImageView v) {
		mContext = context;
		mImageView = v;
		mImageView.setImageDrawable(null);
		if (lucha == null) {
			lucha = new LruCache<Long, Drawable>(size) {
				@Override
				protected int sizeOf(Long key, Drawable value) {
					// Entries are weighed by bitmap bytes, so a 96x96 ARGB_8888 photo counts
					// 96*96*4 = 36,864 and about 113 of them fit before eviction.
					return ((BitmapDrawable) value).getBitmap().getByteCount();
				}
			};
		}
	}

	@Override
	protected Drawable doInBackground(Long... params) {
		long id = params[0];
		Drawable mIcon11 = null;
		byte[] data = null;
		try {
			// Any exception in the lookup is logged and leaves the result null, which
			// onPostExecute turns into the default image.
			if (lucha.get(id) == null) {
				Uri uri = null;
				uri = ContentUris.withAppendedId(
						ContactsContract.Data.CONTENT_URI, id);

				Cursor cursor = mContext.getContentResolver().query(uri,
						new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null,
						null);
				if (cursor != null) {
					if (cursor.moveToFirst())
						data = cursor.getBlob(0);
					cursor.close();
				}
				if (data != null) {
					Bitmap btmp = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					mIcon11 = new BitmapDrawable(mContext.getResources(), btmp);
				}
				if (mIcon11 != null) {
					lucha.put(id, mIcon11);
				}
			} else {
				mIcon11 = lucha.get(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mIcon11;
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute once cancelled, so the view is cleared
		// here and the reference dropped.
		if (mImageView == null)
			return;
		mImageView.setImageDrawable(null);
		mImageView = null;

		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Drawable result) {
		bmImage = result;
		if (bmImage != null) {
			mImageView.setImageDrawable(bmImage);
		} else {
			mImageView.setImageResource(R.drawable.img_default);

		}
	}

}
