/*
 * Phone-app helpers: a static Handler relay for phone-state changes, a phone-number contacts query
 * with a script-based name order, and date and time formatting that picks a shorter form for
 * recent dates. changePhoneStates reaches a listener only after ActionMessenger has registered
 * one. The formatters switch to Korean-style patterns when the default locale's display name
 * contains the Korean-language word.
 */
package com.garrora.ccing.phone.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {
	private static Handler mMainHandler = null;
	
	/**
	 * Later calls replace the handler; passing null stops delivery.
	 */
	public static void ActionMessenger(Handler handler) {
		mMainHandler = handler;
	}

	/**
	 * The state goes in arg1 and the text in obj, delivered on the registered handler's thread;
	 * without a handler the call does nothing.
	 */
	public static void changePhoneStates(int state, String data) {
		Message msg = null;
		if (mMainHandler != null) {
			msg = new Message();
			msg.obj = data;
			msg.arg1 = state;
			mMainHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Returns a caller-owned cursor that must be closed. Each row is one phone number, so a
	 * contact with two numbers appears twice. Rows sort first by the first character of the name:
	 * anything else gives 1, Hangul between the two literals gives 2, ASCII letters give 3. Within
	 * each bucket they follow localized name order, so "123", "가나", "abc" come out in that order.
	 */
	public static Cursor InitContacts(Context act){
		Cursor cursor;
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; 
		String[] projection = new String[]{
				ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER};
		// 한글 정렬을 위한 쿼리
		  cursor = act.getContentResolver().query(uri, projection, null, null,
					"(CASE WHEN substr(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
			                  + ", 1, 1) BETWEEN '\u3131' AND '힣' THEN 2 "
			                  + "WHEN substr(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
			                  + ", 1, 1) BETWEEN 'A' AND 'Z' THEN 3 "
			                  + "WHEN substr(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
			                  + ", 1, 1) BETWEEN 'a' AND 'z' THEN 3 " 
			                  + "ELSE 1 " + "END), "
			                  + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
			                  + " COLLATE LOCALIZED ASC");
		  return cursor;
	}
		
	
	public static String getDateString(Date date) {
		// Today's fields are read before setTime reuses the same Calendar for the given date.
		Calendar icurdate = Calendar.getInstance();
		icurdate.setTimeInMillis(System.currentTimeMillis());
		int curyear = icurdate.get(Calendar.YEAR);
		int curmonth = icurdate.get(Calendar.MONTH);
		int curday = icurdate.get(Calendar.DAY_OF_MONTH);

		icurdate.setTime(date);

		int year = icurdate.get(Calendar.YEAR);
		int month = icurdate.get(Calendar.MONTH);
		int day = icurdate.get(Calendar.DAY_OF_MONTH);

		// Today shows only the time, another year shows the full date, and any other day of this
		// year (future ones included) shows month and day.
		if (curyear == year && curmonth == month && curday == day) {
			return getTimeDisplayString(date.getTime());
		} else if (curyear != year) {
			return getDateYearDisplayString(date.getTime());
		}
		return getDateDisplayString(date.getTime());
	}

	public static String getTimeDisplayString(long millis) {
		// "a" is the AM/PM marker and hh a 12-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("a hh:mm", Locale.getDefault() );
		return sdf.format(Long.valueOf(millis));
	}

	public static String getDateYearDisplayString(long millis) {
		SimpleDateFormat sdf = null;
		Locale locale = Locale.getDefault();
		if (locale.getDisplayName().contains("한국어")) {
			sdf = new SimpleDateFormat("yyyy년 MM월 dd일", locale);
		} else {
			sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
		}
		return sdf.format(Long.valueOf(millis));
	}

	public static String getDateDisplayString(long millis) {
		SimpleDateFormat sdf = null;
		if (Locale.getDefault().getDisplayName().contains("한국어")) {
			sdf = new SimpleDateFormat("MM월 dd일", Locale.getDefault());
		} else {
			sdf = new SimpleDateFormat("MM-dd", Locale.getDefault());
		}
		return sdf.format(Long.valueOf(millis));
	}
	
	public static String getDateTimeDisplayString(long millis) {
		SimpleDateFormat sdf = null;
		if (Locale.getDefault().getDisplayName().contains("한국어")) {
			sdf = new SimpleDateFormat("MM월 dd일 a hh:mm", Locale.getDefault());
		} else {
			sdf = new SimpleDateFormat("MM-dd  hh:mm", Locale.getDefault());
		}
		return sdf.format(Long.valueOf(millis));
	}

}
