/*
 * Static helpers for a contacts screen: they look up resource ids by name and attach touch
 * listeners that block list dragging or tint text while pressed. They also format phone numbers
 * and dates and give Korean labels for ContactsContract address and phone types.
 */
package com.garrora.ccing.phone.serach;

import android.content.Context;
import android.content.res.Resources;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Util {

	public static int getAndroidId (Context context, String id) {
		Resources res = context.getResources();
		// getIdentifier returns 0 when no resource has that name, so 0 means not found here as
		// well.
		int resId = res.getIdentifier(id, "id", context.getPackageName());
		if (resId == 0) { return 0;}
		else return resId;
	}
	
	public static int getAndroidString(Context context, String sid) {
		Resources res = context.getResources();
		int resId = res.getIdentifier(sid, "string", context.getPackageName());
		if (resId == 0) {return 0;}
		else return resId;
	}
	
	/**
	 * listview scroll 막기
	 * @param listView
	 * @param sel : true일땐 스크롤 허용, false일때 스크롤(MOVE 이벤트) 막음
	 */
	public static void setListViewScrollEnable(ListView listView, boolean sel) {
		// Clearing the listener also removes any other touch listener the list had.
		if (sel) {
			listView.setOnTouchListener(null);
		}else {
			listView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consuming only ACTION_MOVE stops drags from scrolling the list, while down
					// and up events still reach it for item taps.
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}
			});
		}
	}
	
	/***
	 * 누를때 글씨색 변하는거(백그라운드색도 같이 들어갈때)
	 * @param button : 터치를 받는 버튼
	 * @param textView : 색이 바뀌는 텍스트
	 */
	public static void setButtonTextFocusColor(Button button, final TextView textView, final int baseColor, final int forusColor) {
		// Replaces any existing touch listener on the button.
		button.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					textView.setTextColor(forusColor);
				}else if(event.getAction() != MotionEvent.ACTION_MOVE){
					textView.setTextColor(baseColor);
				}
				// Returning false lets the button's own click and pressed-state handling run as
				// well.
				return false;
			}
		});
	}
	

	/**
	 * Strips hyphens and then regroups by length: 11 digits become 3-4-4 ("12345678901" becomes
	 * "123-4567-8901"), 10 become 3-3-4 and 8 become 4-4. Any other length comes back with the
	 * hyphens removed.
	 */
	public static String makePhoneNumber(String phoneNumber) {
		phoneNumber = phoneNumber.replace("-", "");
		if (phoneNumber.length() == 11) {
			phoneNumber = phoneNumber.substring(0, 3)
					+ "-"
					+ phoneNumber.substring(3, 7)
					+ "-"
					+ phoneNumber.substring(7, 11);
		} else if (phoneNumber.length() == 10) {
			phoneNumber = phoneNumber.substring(0, 3)
					+ "-"
					+ phoneNumber.substring(3, 6)
					+ "-"
					+ phoneNumber.substring(6, 10);
		} else if (phoneNumber.length() == 8) {
			phoneNumber = phoneNumber.substring(0, 4) + "-"
					+ phoneNumber.substring(4, 8);
		}
		return phoneNumber;
	}

	public static String getDate(long date, String format) {
	 
	    // Formats in the default locale and time zone; a new formatter is built on every call.
	    SimpleDateFormat sdf = new SimpleDateFormat(format);
	     
	    Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(date);
	     
	    return sdf.format(cal.getTime());
	}
	
	public static String getAddressType(int addressType) {
		// Unlisted types, such as custom ones, return an empty string.
		String type = "";
		switch (addressType) {
		case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
			type = "집 주소";
			break;
		case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
			type = "회사 주소";
			break;
		case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
			type = "기타 주소";
			break;
		default:
			break;
		}

		return type;
	}

	public static String getNumberType(int numberType) {
		// Any phone type without a case, such as a custom one, returns an empty string.
		String type = "";

		switch (numberType) {
		case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
			type = "집";
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
			type = "휴대폰";
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
			type = "회사";
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
			type = "회사 팩스";
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
			type = "집 팩스";
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
			type = "호출기";
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
			type = "기타";
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
			type = "회신";
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
			type = "기타 팩스";
			break;
		default:
			break;
		}

		return type;
	}
}
