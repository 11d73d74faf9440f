/*
 * Loads phone contacts into two in-memory lists on one shared instance: one entry per phone row,
 * and one keeping only the first row seen for each contact. start checks READ_CONTACTS and either
 * opens the permission screen or builds the lists on a new thread. That thread then calls the
 * registered OnDataFinish listener. getContactList rebuilds on the caller's thread whenever either
 * list is null. end drops the shared instance, so the next getInstance creates a fresh one.
 */
package com.garrora.ccing.wireless.launcher.manager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.ContextCompat;

import com.garrora.ccing.phone.ContactsData;
import com.garrora.ccing.wireless.launcher.activity.PermissionInfoActivity;
import com.garrora.ccing.wireless.launcher.util.HangulUtils;

import java.util.ArrayList;
import java.util.Locale;

public class ContactCache {

	private ArrayList<ContactsData> mChosungList;
	private ArrayList<ContactsData> mContactList;

	private Context mContext;
	private static ContactCache mUninqueInstance;

	/**
	 * The Context given on the first call is kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static ContactCache getInstance(Context mContext){

		if(mUninqueInstance == null)
			mUninqueInstance = new ContactCache(mContext);

		return mUninqueInstance;
	}

	public static interface OnDataFinish{

		public void onDataFinish();
	}

	private OnDataFinish mOnDataFinish;

	public void start(){

		if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS)
				!= PackageManager.PERMISSION_GRANTED){

			// FLAG_ACTIVITY_NEW_TASK lets the activity start from a stored Context that need not
			// be an Activity.
			mContext.startActivity(new Intent(mContext, PermissionInfoActivity.class)
			.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

		}else {

			new Thread(new Runnable() {
				@Override
				public void run() {
					getChosungContactsList();
				}
			}).start();
		}
	}

	public void end(){

		mUninqueInstance = null;
	}

	private ContactCache(Context mContext){

		this.mContext = mContext;
	}

	public void setOnDataFinish(OnDataFinish onDataFinish){

		this.mOnDataFinish = onDataFinish;
	}

	/**
	 * Queries phone rows, excluding raw contacts flagged deleted. Rows are ordered by a rank of
	 * the name's first character, then by localized name. Every row becomes a ContactsData in
	 * mChosungList, and it also enters mContactList only if its CONTACT_ID is not there yet.
	 * Example: a contact with two numbers gives two chosung entries and one contact entry.
	 */
	private void getChosungContactsList() {

		mChosungList = new ArrayList<ContactsData>();
		mContactList = new ArrayList<ContactsData>();

		String mSelection = null;
		String mSelectionString = getStringNotDeletedId();
		if(mSelectionString != null && !"".equals(mSelectionString)) {

			mSelection = Phone.RAW_CONTACT_ID + " NOT IN " + mSelectionString;
		}

		Uri mUri = Phone.CONTENT_URI;
		String[] mColumns = {Phone._ID, Phone.DISPLAY_NAME, Phone.CONTACT_ID, Phone.NUMBER, Phone.PHOTO_ID, Phone.HAS_PHONE_NUMBER};

		String mSortOrder = null;
		String devicelanguage = Locale.getDefault().getDisplayName();

		// 한국어 환경이면 한글 이름을 먼저, 아니면 영문 이름을 먼저 정렬
		if(devicelanguage.contains("한국어")){

			mSortOrder = "(CASE WHEN substr("+ Phone.DISPLAY_NAME + ", 1, 1)"
					+" BETWEEN '\u3131' AND '\uD7A3' THEN 1 WHEN substr("+ Phone.DISPLAY_NAME + ", 1, 1) BETWEEN 'A' AND 'Z' THEN 2 "
					+"WHEN substr("+ Phone.DISPLAY_NAME + ", 1, 1) BETWEEN 'a' AND 'z' THEN 2 "
					+"ELSE 3 "
					+"END), " + Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		}
		else{

			mSortOrder = "(CASE WHEN substr("+ Phone.DISPLAY_NAME + ", 1, 1)"
					+" BETWEEN '\u3131' AND '\uD7A3' THEN 2 WHEN substr("+ Phone.DISPLAY_NAME + ", 1, 1) BETWEEN 'A' AND 'Z' THEN 1 "
					+"WHEN substr("+ Phone.DISPLAY_NAME + ", 1, 1) BETWEEN 'a' AND 'z' THEN 1 "
					+"ELSE 3 "
					+"END), " + Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		}
		Cursor mCursor = mContext.getContentResolver().query(mUri, mColumns, mSelection, null, mSortOrder);

		if(mCursor.getCount() == 0){
			mCursor.close();
		}
		else{
			mCursor.moveToFirst();

			do{

				// Column indexes follow mColumns: 0 _ID, 1 DISPLAY_NAME, 2 CONTACT_ID, 3 NUMBER, 4
				// PHOTO_ID.
				String displayName = mCursor.getString(1);
				HangulUtils.ChosungData cData = HangulUtils.getHangulInitialSound(displayName, 1);

				ContactsData item = new ContactsData(mCursor.getString(0), displayName, cData.dialchosung,
						mCursor.getLong(2), mCursor.getString(3), cData.groupid, mCursor.getLong(4), cData.chosung);
				mChosungList.add(item);

				if(checkContactList(mCursor.getLong(2)))mContactList.add(item);
			}while(mCursor.moveToNext());

			mCursor.close();
		}

		if(mOnDataFinish != null)
			mOnDataFinish.onDataFinish();
	}

	/**
	 * Builds an SQL id list of raw contacts with DELETED = 1. Each id is followed by ", " and the
	 * last two characters are trimmed, so ids 5 and 9 give "(5, 9)". When none match, nothing is
	 * appended and the caller leaves the selection null.
	 */
	private String getStringNotDeletedId() {

		StringBuilder strBuilder = new StringBuilder();

		Uri uri = ContactsContract.RawContacts.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.RawContacts._ID,
				ContactsContract.RawContacts.DELETED
		};
		String selection = ContactsContract.RawContacts.DELETED + " = 1";
		Cursor c = mContext.getContentResolver().query(uri, projection,selection,
				null,null);

		if(c!=null) {
			int count = c.getCount();
			if(c.getCount()>0 && c.moveToFirst()){
				strBuilder.append("(");
				int index = 0;
				do {
					strBuilder.append(c.getLong(0)+", ");
					index++;
				}while(c.moveToNext());
				strBuilder.delete(strBuilder.length() - 2 , strBuilder.length());
				strBuilder.append(")");
			}
			c.close();
		}
		return strBuilder.toString();
	}

	/**
	 * True when no entry in mContactList has this contact id yet.
	 */
	private boolean checkContactList(long id){

		synchronized(mContactList){

			for(ContactsData data : mContactList){

				if(id == data.contactId){

					return false;
				}
			}

			return true;
		}

	}

	public ArrayList<ContactsData> getChosungList(){

		return mChosungList;
	}

	public ArrayList<ContactsData> getContactList(){

		if(mContactList == null) {

			if(mChosungList != null){

				mChosungList.clear();
				mChosungList = null;
			}

			getChosungContactsList();
		}
		else {

			if(mChosungList == null) {
				if(mContactList != null){

					mContactList.clear();
					mContactList = null;
				}

				getChosungContactsList();
			}
		}

		return mContactList;
	}
}
