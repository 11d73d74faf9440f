/*
 * Decides whether the caution popup should show, using two values in SharedDataManager: a status
 * flag and the last save time as a millisecond string. The popup shows when the flag is true, when
 * no time is stored, or when the stored time falls on a different calendar day than now. clearData
 * resets both values so it shows again.
 */
package com.garrora.ccing.wireless.launcher.manager;

import android.content.Context;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CautionPopupStatus {

	private Context mContext;

	public CautionPopupStatus(Context context) {

		mContext = context;
	}

	/**
	 * Saving the flag also stamps the current time, which getvisibility later compares by day.
	 */
	public void setVisibility(boolean visibility){
		SharedDataManager.getInstance().setCautionStatus(mContext, visibility);

		setSavedTime(System.currentTimeMillis());
	}

	public boolean getvisibility(){
		boolean visibility = getValue();
		SmartBoxLog.v("MainActivity", "CautionPopupStatus]] getvisibility visibility = " + visibility);
		if(visibility == true) {

			return true;
		}
		//날짜 계산 후 true / false 반환
		long savedTime = getSavedTime();
		SmartBoxLog.v("MainActivity", "CautionPopupStatus]] getvisibility savedTime = " + savedTime);
		if(savedTime == -1) {
			//한번도 저장된 이력이 없을때는 표시한다
			return true;
		}
		//현재 날자와 저장값 비교하여 날자가 다를 때 return true
		return compareDate(savedTime);
	}

	private boolean getValue() {

		return SharedDataManager.getInstance().getCautionStatus(mContext);
	}

	/**
	 * Removes the time and sets the flag true, so the next getvisibility returns true at once.
	 */
	public void clearData() {

		SharedDataManager.getInstance().setCautionTime(mContext, null);
		SharedDataManager.getInstance().setCautionStatus(mContext, true);
	}
	
	private void setSavedTime(long timeStamp) {
		SharedDataManager.getInstance().setCautionTime(mContext, String.valueOf(timeStamp));
	}
	
	/**
	 * -1 marks a missing time, such as after clearData stores null.
	 */
	private long getSavedTime() {
		String cautionTime = SharedDataManager.getInstance().getCautionTime(mContext); 
		if(cautionTime != null) {
			return Long.parseLong(cautionTime);
		}
		return -1;
	}

	//일단위 감지
	//현재 일자 비교하여 표시 
	private boolean compareDate(long beforetime) {
		
		SmartBoxLog.v("MainActivity", "CautionPopupStatus]] savedTime = " + beforetime);
		
		// The formatted strings are only logged; the decision uses the Calendar fields below.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

		//현재 시간 읽고 저장
		Date date = new Date();
		String currentTime_String = sdf.format(date);

		//저장된 시간 읽기
		Date convertDate = new Date(beforetime);
		String beforetime_String = sdf.format(convertDate);

		SmartBoxLog.v("MainActivity", "CautionPopupStatus]] currentTime = " + currentTime_String);
		SmartBoxLog.v("MainActivity", "CautionPopupStatus]] compareToTime = " + beforetime_String);
		
		Calendar currentCal = Calendar.getInstance(Locale.getDefault());
		currentCal.setTime(date);
		
		Calendar compareToCal = Calendar.getInstance(Locale.getDefault());
		compareToCal.setTime(convertDate);
		
		// Year, month and day are compared in turn, and false is returned only when all three
		// match. So the popup stays hidden for the rest of the saved day. Example: a value saved
		// at 23:50 and checked at 00:10 the next day gives different DATE values and returns true.
		int currentYear = currentCal.get(Calendar.YEAR);
		int compareToYear = compareToCal.get(Calendar.YEAR);
		
		SmartBoxLog.v("MainActivity", "CautionPopupStatus]] currentYear = " + currentYear);
		SmartBoxLog.v("MainActivity", "CautionPopupStatus]] savedYear = " + compareToYear);
		
		//현재 날자와 년도 비교
		if(currentYear == compareToYear) {
			//년도가 같은 경우
			int currentMonth = currentCal.get(Calendar.MONTH);
			int compareToMonth = compareToCal.get(Calendar.MONTH);
			
			SmartBoxLog.v("MainActivity", "CautionPopupStatus]] currentMonth = " + currentMonth);
			SmartBoxLog.v("MainActivity", "CautionPopupStatus]] savedMonth = " + compareToMonth);

			if(currentMonth == compareToMonth) {
				//월이 같은 경우
				int currentDate = currentCal.get(Calendar.DATE);
				int compareToDate = compareToCal.get(Calendar.DATE);
				
				SmartBoxLog.v("MainActivity", "CautionPopupStatus]] currentDay = " + currentDate);
				SmartBoxLog.v("MainActivity", "CautionPopupStatus]] savedDay = " + compareToDate);
				
				if(currentDate == compareToDate) {
					//날자가 같은 경우 같은 날 ... 안띄움
					return false;
				}
			}
		}
		
		return true;
	}

}
