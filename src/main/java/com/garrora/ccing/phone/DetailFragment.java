/*
 * Base fragment whose helpers query the contacts provider through the host activity's content
 * resolver, so they need the fragment attached. One reports whether a contact is starred. Another
 * fills a ContactsData's detail list with its mobile, home and work numbers. The third loads a
 * contact photo as a Bitmap.
 */
package com.garrora.ccing.phone;

import android.app.Fragment;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.lorrilia.ponincar.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailFragment extends Fragment {

	/**
	 * Map keys for each detail entry: the localized label text and the raw phone number.
	 */
	protected final String ITEM_TYPE = "Label";
	protected final String ITEM_DATA = "Number";
	
	protected boolean checkFavorite(long contactId) {
        String[] projection = new String[] {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.STARRED,
            ContactsContract.Contacts.DISPLAY_NAME,
        };
        
        // Matches a row only when the contact exists and is starred, so any returned row means a
        // favorite.
        String where = ContactsContract.Contacts._ID + " = " + 
        		contactId + " AND " + ContactsContract.Contacts.STARRED + " = 1";
        final Cursor c = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, where, null, null);
        
        boolean isExist = false;
        if(c != null){
        	c.moveToFirst();
        	// The result rests on the row count alone; the moveToFirst result is not used.
        	if( c.getCount()>0 )
        		isExist = true;
        	c.close();
        }

        return isExist;
        
    }
	
	protected void getAllDataOfContact(long contactId, ContactsData cd){
		Cursor cursor;
		String[] projection = new String[] {
				ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.NUMBER
		};
		// Limits the rows to this contact's phone entries, selected by their MIME type.
		String where = ContactsContract.Data.CONTACT_ID + " = " +
				contactId + " AND " + ContactsContract.Data.MIMETYPE + " LIKE 'vnd.android.cursor.item/phone_v2'";
		cursor = getActivity().getContentResolver().query( ContactsContract.Data.CONTENT_URI, 
				   													 		 projection, 
				   													 		 where, null, null);
		try
		{
			
			// Clearing first keeps repeated calls from appending the same entries again.
			cd.mDetailData.clear();
			// Records labels already added, so only the first row of each type is kept. Two mobile
			// numbers yield one cellphone entry holding the first row's number.
			ArrayList<String> labelList = new ArrayList<String>();
			if( cursor.moveToFirst() )
			{
				do
				{
					String mime = cursor.getString( cursor.getColumnIndex(ContactsContract.Data.MIMETYPE) );
					String label = cursor.getString( cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					String phone = cursor.getString( cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					
					// Phone.TYPE arrives as a string holding an integer constant. Rows of any type
					// besides mobile, home and work, such as fax, add nothing.
					if( label != null && Integer.parseInt(label) == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE ){
						SmartBoxLog.e("MIMETYPE", mime + " : phone => " +phone);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(ITEM_TYPE, getString(R.string.cellphone));
						map.put(ITEM_DATA, phone);
						if(!labelList.contains(getString(R.string.cellphone))) {
							cd.mDetailData.add(map);
							labelList.add(getString(R.string.cellphone));
						}
					}
					if( label != null && Integer.parseInt(label) == ContactsContract.CommonDataKinds.Phone.TYPE_HOME ){
						SmartBoxLog.e("MIMETYPE", mime + " : TYPE_HOME => " +phone);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(ITEM_TYPE, getString(R.string.home));
						map.put(ITEM_DATA, phone);
						if(!labelList.contains(getString(R.string.home))) {
							cd.mDetailData.add(map);
							labelList.add(getString(R.string.home));
						}
					}
					if( label != null && Integer.parseInt(label) == ContactsContract.CommonDataKinds.Phone.TYPE_WORK ){
						SmartBoxLog.e("MIMETYPE", mime + " : TYPE_COMPANY_MAIN => " +phone);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(ITEM_TYPE, getString(R.string.company));
						map.put(ITEM_DATA, phone);
						if(!labelList.contains(getString(R.string.company))) {
							cd.mDetailData.add(map);
							labelList.add(getString(R.string.company));
						}
					}
					
				}while( cursor.moveToNext() );
				
			}
		}
		finally
		{
			// Runs even if reading a row throws, so the cursor is always released.
			if(cursor!=null)
				cursor.close();
		}
	}
	
	protected Bitmap loadContactsPhoto(long photoId)
	{
		// photoId is a data row id, so appending it to the Data URI selects that single row's
		// photo blob.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
		Cursor cursor = getActivity().getContentResolver().query(uri, new String[] {
				ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
		byte[] photo = null;
		try
		{
			// An empty cursor leaves photo null. A read error is printed and also leaves it null,
			// so null is returned in both cases.
			if (cursor.moveToFirst())
				photo = cursor.getBlob(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			cursor.close();
		}
		if (photo != null)
		{
			// BitmapFactory returns null itself when the bytes are not a decodable image.
			return BitmapFactory.decodeByteArray(photo, 0, photo.length);
		}
		else
		{
			return null;
		}
	}
}
