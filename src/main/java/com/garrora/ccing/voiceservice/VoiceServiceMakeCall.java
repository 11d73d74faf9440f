/*
 * Turns a recognised make-call sentence into a dial screen for a contact. requestAction takes the
 * name found before the call keyword. getNumberFromName scans the contacts provider's phone rows,
 * through getContactsCursor, for an exact display-name match. makeCall then opens the dialer with
 * the first number found. One shared instance is kept, bound to the context of the first
 * getInstance call.
 */
package com.garrora.ccing.voiceservice;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

public class VoiceServiceMakeCall implements VoiceServiceAction{
	private static VoiceServiceMakeCall mVoiceServiceMakeCall;
	private Context mContext;

	public VoiceServiceMakeCall(Context _context){
		mContext = _context;
	}

	/**
	 * Later calls ignore their context and return the instance built with the first one.
	 */
	public static VoiceServiceMakeCall getInstance(Context _context){
		if(mVoiceServiceMakeCall == null){
			mVoiceServiceMakeCall = new VoiceServiceMakeCall(_context);
		}
		return mVoiceServiceMakeCall;
	}

	@Override
	public void requestAction(VoiceServiceActionInfo _actionInfo) {
		Log.d("Voice", "VoiceServiceMakeCall Make Call : info.sentense :: " + _actionInfo.sentense  + "  ,info.action :: " + _actionInfo.action);
		if(_actionInfo.action == VoiceServiceData.VOICE_COMMAND_ACTION_INDEX_MAKE_CALL){
			ArrayList<String> number = getNumberFromName(VoiceServiceData.getNameBeforeKeyword(_actionInfo.sentense,
					VoiceServiceData.VOICE_COMMAND_ACTION_MAKE_CALL_WORD));
			Log.d("Voice", "VoiceServiceMakeCall number :: " + number );
			// A null list (no name, no phone rows) and an empty list (no exact match) both end
			// here without dialing. With several matches, the first in display-name order wins.
			if(number != null && number.size() > 0 ){
				makeCall(number.get(0));
			}
		}		
	}
		
	/**
	 * A contact with two numbers has two rows, so both numbers are added.
	 */
	private ArrayList<String> getNumberFromName(String name){
		Log.d("Voice", "getNumberFromName name :: " + name);
		if(name == null){
			Log.d("Voice", "name == null");
			return null;
		}
		Cursor contactsCursor = getContactsCursor();
		if( contactsCursor == null ){
			Log.d("Voice", "contactsCursor == null");
			return null;
		}
		
		ArrayList<String> phoneNumbers = new ArrayList<String>();
		
		if(contactsCursor.moveToFirst()){
			do{
				String phoneNumber = null;
				String displayName = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
				Log.d("Voice", "]]] displayName :: " + displayName);
				// The comparison is exact and case-sensitive.
				if(name.equals(displayName)){
					phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					Log.d("Voice", "]]] phoneNumber :: " + phoneNumber);
					phoneNumbers.add(phoneNumber);
				}
			}while(contactsCursor.moveToNext());
		}
		contactsCursor.close();
		return phoneNumbers;
	}
	
	private Cursor getContactsCursor(){
		Log.d("Voice", "getContactsCursor()");
		
		Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		
		if(cursor == null){
			Log.d("Voice", "cursor == null");
			return null;
		}
		// An empty cursor is closed here because the caller only closes cursors it gets back.
		if(cursor.getCount() == 0 ){
			Log.d("Voice", "cursor.getCount() == 0");
			cursor.close();
			return null;
		}
		
		return cursor;
	}
	
	
	private void makeCall(String number){
		Log.d("Voice", "makeCall() number :: " + number);
		
		// ACTION_DIAL only fills in the dialer; the user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
		try{
			mContext.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
}
