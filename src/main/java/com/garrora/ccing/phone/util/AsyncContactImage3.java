/*
 * Loads contact photos as Bitmaps into ImageViews through an inner AsyncTask that can use this
 * outer object's context, static 8 MiB LRU cache and bmImage field. execute starts a new task per
 * call, and that task either resolves a phone number to a photo id or takes an id directly. It
 * then returns a cached bitmap or reads and decodes the photo blob of that Data row. onPostExecute
 * shows the bitmap and keeps it in bmImage, which recycle later frees together with the shared
 * cache.
 */
package com.garrora.ccing.phone.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.util.LruCache;
import android.telephony.PhoneNumberUtils;
import android.widget.ImageView;

import com.lorrilia.ponincar.R;

public class AsyncContactImage3 {
	private static LruCache<Long, Bitmap> lucha;
	private Context mContext;
	public Bitmap bmImage;
	AsyncContactImage task;

	/**
	 * 1024 * 1024 * 8 = 8,388,608 bytes of bitmap pixels, twice the budget of the drawable-based
	 * loader.
	 */
	private int size = 1024 * 1024 * 8;

	public AsyncContactImage3(Context context) {
		mContext = context;
		if (lucha == null) {
			lucha = new LruCache<Long, Bitmap>(size) {
				@Override
				protected int sizeOf(Long key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
	}

	public void execute(ImageView v, Object arg) {
		// A new task per call; the field keeps only the most recently started one.
		task = new AsyncContactImage();
		task.setImageView(v);
		task.execute(arg);
	}

	/**
	 * 검색된 전화번호의 photo_id 정보를 가져옴
	 */
	private long searchPhotoId(String telNumber) {
		long id = 0;
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		final String[] projection = {
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID };
		// LIKE without wildcards matches the whole stored number, so a row matches only if it
		// equals the raw number or its formatted form.
		String selection =  ContactsContract.CommonDataKinds.Phone.NUMBER
				+ " LIKE ?  OR " + ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?";
		String[] selectionArgs = { telNumber,
				String.valueOf(PhoneNumberUtils.formatNumber(telNumber)) };
		Cursor cursor = mContext.getContentResolver().query(uri, projection,
				selection, selectionArgs, null);
		
		if (cursor != null) {
			// Only the first matching row is read; with no match id stays 0.
			if(cursor.getCount() > 0)
			if (cursor.moveToFirst()) {
				id = cursor.getLong(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
			}
			cursor.close();
		}
		return id;
	}

	/**
	 * Frees the bitmap last shown by any task of this instance and drops the shared cache; a later
	 * constructor builds a fresh empty cache because the field is then null.
	 */
	public void recycle() {
		if (bmImage != null) {
			bmImage.recycle();
			bmImage = null;

		}
		if (lucha != null) {
			lucha = null;
		}
	}

	/**
	 * 연락처 사진을 Bitmap으로 추출해 냄 (사용이 끝나면 recycle 해 줘야 함)
	 */
	public class AsyncContactImage extends AsyncTask<Object, Void, Bitmap> {
		public ImageView mImageView;
		
		public void setImageView(ImageView v){
			mImageView = v;
			// The placeholder shows while the task loads.
			mImageView.setImageResource(R.drawable.img_default);
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			long id = 0;
			// A String argument is a phone number resolved through searchPhotoId; a Long is used
			// as the Data row id; any other type leaves id at 0. PHOTO_ID is the Data row id of
			// the photo, so both paths meet the same lookup.
			if (params[0] instanceof String) {
				String number = (String)params[0];
				id = searchPhotoId(number);
			}
			else if (params[0] instanceof Long)
				id = (Long) params[0];

			Bitmap mIcon11 = null;
			byte[] data = null;
			try {
				if (lucha.get(id) == null) {
					Uri uri = null;
					uri = ContentUris.withAppendedId(
							ContactsContract.Data.CONTENT_URI, id);

					Cursor cursor = mContext.getContentResolver().query(uri,
							new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null,
							null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()){
							data = cursor.getBlob(0);
						}
						cursor.close();
					}
					if (data != null) {
						mIcon11 = BitmapFactory.decodeByteArray(data, 0,
								data.length);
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

			try {
				// Pauses 10 ms before returning; an interrupt only ends the pause early.
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}

			return mIcon11;
		}

		@Override
		protected void onCancelled() {
			if (mImageView == null)
				return;
			mImageView.setImageDrawable(null);
			mImageView = null;

			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Kept in the outer field so recycle can free the bitmap.
			bmImage = result;
			if (bmImage != null) {
				mImageView.setImageBitmap(bmImage);
			} else {
				mImageView.setImageResource(R.drawable.img_default);
			}
		}

	}
}
