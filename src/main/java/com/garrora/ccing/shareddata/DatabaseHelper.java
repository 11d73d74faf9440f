/*
 * Creates and migrates the SQLite file behind the shared-data provider. It holds five tables:
 * shortcut, favorite, Bluetooth info, position and extra, with table and column names taken from
 * the nested constant classes of SharedDataProvider. On first creation, onCreate builds every
 * table and seeds default button positions from the display size, plus several default settings
 * rows. On upgrade, onUpgrade chains the per-version steps. Each step adds an app-name column,
 * reads the old rows, empties the table and re-inserts rows only for packages that still have a
 * launcher activity.
 */
package com.garrora.ccing.shareddata;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Point;
import android.view.WindowManager;

import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;

import java.util.ArrayList;
import java.util.List;

class DatabaseHelper extends SQLiteOpenHelper {


	/**
	 * File name handed to SQLiteOpenHelper; changing it makes the app start from a new empty file
	 * instead of upgrading the existing one.
	 */
	private static final String DATABASE_NAME = "ccing_shared_data.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
     * onUpgrade handles only the 1 and 2 cases, so a new version needs a matching case there.
     */
    private static final int DATABASE_VERSION = 3;

    // Database creation sql statement
    private static final String DATABASE_SHORTCUT_CREATE = "create table "
    		+ SharedDataProvider.SHORTCUT.TABLE_NAME
    		+ "("
    		+ SharedDataProvider.SHORTCUT.KEY_ROWID+" integer primary key autoincrement, "
    		+ SharedDataProvider.SHORTCUT.KEY_SHORTCUT_TYPE+" text, "
    		+ SharedDataProvider.SHORTCUT.KEY_SHORTCUT_PACKAGENAME+" text not null, "
    		+ SharedDataProvider.SHORTCUT.KEY_SHORTCUT_APPNAME+" text "
    		+ ")";
    
    /**
     * The favorite table in its version-3 form, already including the app-name column that
     * updateFavoriteDBFrom1To2 adds to older files.
     */
    private static final String DATABASE_FAVORITE_INFO_CREATE = "create table "
    		+ SharedDataProvider.FAVORITE.TABLE_NAME
    		+ "("
    		+ SharedDataProvider.FAVORITE.KEY_ROWID+" integer primary key autoincrement, "
    		+ SharedDataProvider.FAVORITE.KEY_FAVORITE_PACKAGENAME+" text not null, "
    		+ SharedDataProvider.FAVORITE.KEY_FAVORITE_APPNAME+" text "
    		+ ")";
    
    private static final String DATABASE_BLUETOOTH_INFO_CREATE = "create table "
    		+ SharedDataProvider.BLUETOOTH_INFO.TABLE_NAME
    		+ "("
    		+ SharedDataProvider.BLUETOOTH_INFO.KEY_ROWID+" integer primary key autoincrement, "
    		+ SharedDataProvider.BLUETOOTH_INFO.KEY_DEVICE_NAME+" text not null, "
    		+ SharedDataProvider.BLUETOOTH_INFO.KEY_MAC_ADDRESS+" text not null "
    		+ ")";
    
    /**
     * Coordinates are declared text, but initDBData writes them as bare integers; SQLite's text
     * affinity stores them as text, so readers get strings such as "731".
     */
    private static final String DATABASE_POSITION_CREATE = "create table "
    		+ SharedDataProvider.POSITION.TABLE_NAME
    		+ "("
    		+ SharedDataProvider.POSITION.KEY_ROWID+" integer primary key autoincrement, "
    		+ SharedDataProvider.POSITION.KEY_TYPE+" integer, "
    		+ SharedDataProvider.POSITION.KEY_POSITION_X+" text not null, "
    		+ SharedDataProvider.POSITION.KEY_POSITION_Y+" text not null "
    		+ ")";
    
    /**
     * Key-value settings: extra_type holds one of the EXTRA.KEY_* codes and extra_value holds its
     * value as text.
     */
    private static final String DATABASE_EXTRA_CREATE = "create table "
    		+ SharedDataProvider.EXTRA.TABLE_NAME
    		+ "("
    		+ SharedDataProvider.EXTRA.KEY_ROWID+" integer primary key autoincrement, "
    		+ SharedDataProvider.EXTRA.KEY_EXTRA_TYPE+" integer, "
    		+ SharedDataProvider.EXTRA.KEY_EXTRA_VALUE+" text not null "
    		+ ")";

    /**
     * Kept because onCreate and the upgrade steps run later, when the database is first opened,
     * and they need the window manager and package manager.
     */
    private Context mContext;
    
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
    	SmartBoxLog.e("onCreate()");
        database.execSQL(DATABASE_SHORTCUT_CREATE);
        database.execSQL(DATABASE_FAVORITE_INFO_CREATE);
        database.execSQL(DATABASE_BLUETOOTH_INFO_CREATE);
        database.execSQL(DATABASE_POSITION_CREATE);
        database.execSQL(DATABASE_EXTRA_CREATE);
      
        // Seeding happens only in onCreate, so these defaults exist in freshly created files; a
        // database reached through onUpgrade never receives them.
        initDBData(database);
      }
    
    private void initDBData(SQLiteDatabase db){
    	WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		// Width is the longer side and height the shorter, so the result does not depend on
		// orientation; a 1080x1920 reading gives windowWidth 1920 and windowHeight 1080.
		int windowWidth = size.x > size.y ? size.x : size.y;
		int windowHeight = size.x > size.y ? size.y : size.x;

		int x_position = 0;
		// Scales 650 by windowHeight/960 in float math, then truncates: with windowHeight 1080,
		// 650*1080/960.0 = 731.25, stored as 731.
		int y_position = (int) (650 * windowHeight / 960.0f);
		
		// The quick button starts at x 0, the left edge, at the scaled height.
		db.execSQL("insert into "+SharedDataProvider.POSITION.TABLE_NAME+" (position_type,position_x,position_y) values ("
				+SharedDataProvider.POSITION.POSITION_TYPE_QUICK_BUTTON+","+Integer.toString(x_position)+","+Integer.toString(y_position)+")");
		
		// The back button shares the same y but sits at x equal to the longer display side, the
		// far edge.
		x_position = windowWidth;
		db.execSQL("insert into "+SharedDataProvider.POSITION.TABLE_NAME+" (position_type,position_x,position_y) values ("
				+SharedDataProvider.POSITION.POSITION_TYPE_BACK_BUTTON+","+Integer.toString(x_position)+","+Integer.toString(y_position)+")");
		
		// String values are wrapped in single quotes here. The integer settings two lines below
		// are inserted bare and are kept as text through the column affinity.
		db.execSQL("insert into "+SharedDataProvider.EXTRA.TABLE_NAME+" (extra_type,extra_value) values ("+SharedDataProvider.EXTRA.KEY_SETTING_AUTO_BRIGHTNESS+","+"'"+SharedDataProvider.EXTRA.VALUE_ON+"'"+")");
		db.execSQL("insert into "+SharedDataProvider.EXTRA.TABLE_NAME+" (extra_type,extra_value) values ("+SharedDataProvider.EXTRA.KEY_CCING_PHONE_APPLICATION_USING+","+"'"+SharedDataProvider.EXTRA.VALUE_ON+"'"+")");
		db.execSQL("insert into "+SharedDataProvider.EXTRA.TABLE_NAME+" (extra_type,extra_value) values ("+SharedDataProvider.EXTRA.KEY_SETTING_VOICE_COMMAND+","+SharedDataProvider.EXTRA.VALUE_VOICE_COMMAND_NONE+")");
		db.execSQL("insert into "+SharedDataProvider.EXTRA.TABLE_NAME+" (extra_type,extra_value) values ("+SharedDataProvider.EXTRA.KEY_SETTING_QUICK_BUTTON_OPACITY_STEP+","+SharedDataProvider.EXTRA.VALUE_QUICK_BUTTON_OPACITY_MEDIUM+")");
		// Same text as VALUE_ON, written as a literal.
		db.execSQL("insert into "+SharedDataProvider.EXTRA.TABLE_NAME+" (extra_type,extra_value) values ("+SharedDataProvider.EXTRA.KEY_BACK_BUTTON_ENABLE+","+"'on'"+")");
		db.execSQL("insert into "+SharedDataProvider.EXTRA.TABLE_NAME+" (extra_type,extra_value) values ("+SharedDataProvider.EXTRA.KEY_AUTO_START_PONINCAR_WITH_MIRACAST+","+"'on'"+")");
    }
    
    
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SmartBoxLog.e("onUpgrade() : "+oldVersion+" / "+newVersion);
        
        // Only the stored version picks the path. Going from 1 to 3 runs both steps in order, so
        // the file ends with both added columns; any other pair leaves the database unchanged.
        switch(oldVersion){
        case 1 : 
        	if(newVersion == 2){
        		updateFavoriteDBFrom1To2(db);
        	} else if(newVersion == 3){
        		updateFavoriteDBFrom1To2(db);
        		updateFavoriteDBFrom2To3(db);
        	}
        	break;
        case 2 : 
        	if(newVersion == 3){
        		updateFavoriteDBFrom2To3(db);
        	}
        	break;
        }
    }   
    
    
    //V1 -> V2업데이트 시 Favorite앱에 대한 앱이름 추가
    private void updateFavoriteDBFrom1To2(SQLiteDatabase db){
    	SmartBoxLog.e("updateFavoriteDBFrom1To2() : ");
    	
    	// Only the ALTER TABLE runs inside the transaction. An IllegalStateException is printed
    	// and the step continues; other exceptions propagate out of onUpgrade.
    	try{
	        db.beginTransaction();
	        db.execSQL("ALTER TABLE "+SharedDataProvider.FAVORITE.TABLE_NAME+" ADD COLUMN "+SharedDataProvider.FAVORITE.KEY_FAVORITE_APPNAME+" text ");
	        db.setTransactionSuccessful();      
    	}catch(IllegalStateException ise){
    		ise.printStackTrace();
        }finally{
            db.endTransaction();
        } 
            
        //기존의 favorite앱 정보 가져오기
        ArrayList<String> favoriteDataArrayList = new ArrayList<String>();
        
        // Reads all rows with every column, but only the package name is kept.
        Cursor  cursor = 
        		db.query(SharedDataProvider.FAVORITE.TABLE_NAME,null,null,null,null,null,null);
        
        // An empty table returns before the delete, so only the new column changes.
        if(cursor == null){
        	return;
        }else if (cursor.getCount()==0){
        	cursor.close();
        	return;
        }
        
        SmartBoxLog.e("updateFavoriteDBFrom1To2() cursor : "+cursor.getCount());
        
        // The do/while relies on the non-zero count checked above, so moveToFirst lands on a real
        // row.
        cursor.moveToFirst(); 
        do{
        	String favorite_packagename = cursor.getString(cursor.getColumnIndex(SharedDataProvider.FAVORITE.KEY_FAVORITE_PACKAGENAME));
        	
        	favoriteDataArrayList.add(favorite_packagename);
        }while(cursor.moveToNext());
        cursor.close();
        
        //기존 favorite 정보 삭제
        db.delete(SharedDataProvider.FAVORITE.TABLE_NAME,null,null);
        
        if(favoriteDataArrayList.size() <= 0)
        	return;
        
        //설치된 앱정보 가져오기
    	Intent i = new Intent(Intent.ACTION_MAIN, null);
	    i.addCategory(Intent.CATEGORY_LAUNCHER);
	    // Lists launcher activities of installed apps. A package with several launcher activities
	    // yields several entries, and each matching entry gets its own row.
	    List<ResolveInfo> appInfoList = mContext.getPackageManager().queryIntentActivities(i, 0);
	    
	    for(ResolveInfo appInfo : appInfoList){
    		// Loops over installed apps rather than saved names, so favorites whose package is no
    		// longer installed are dropped and repeated saved names add no extra rows.
    		if(isFavoriteApp(favoriteDataArrayList,appInfo)){
    			// The app-name column receives activityInfo.name, the launcher activity's class
    			// name, not a display label.
    			db.execSQL("insert into "+SharedDataProvider.FAVORITE.TABLE_NAME+" ("
						+SharedDataProvider.FAVORITE.KEY_FAVORITE_PACKAGENAME
						+","+SharedDataProvider.FAVORITE.KEY_FAVORITE_APPNAME+")"+" values ("
						+"'"+appInfo.activityInfo.packageName+"'"
						+",'"+appInfo.activityInfo.name+"')"
    					);
    			
    		}
    	}
    	
    } 
    
    /**
     * Linear scan with an exact, case-sensitive package-name comparison.
     */
    private boolean isFavoriteApp(ArrayList<String> favoriteDataArrayList,ResolveInfo appInfo){
		SmartBoxLog.e("isFavoriteApp() : "+appInfo.activityInfo.packageName);
		
		for(String packagename : favoriteDataArrayList){
			if(packagename.equals(appInfo.activityInfo.packageName)){
				return true;
			}
		}
		
		return false;
	}
    
    //V2 -> V3업데이트 시 Shortcut앱에 대한 앱이름 추가
    private void updateFavoriteDBFrom2To3(SQLiteDatabase db){
    	SmartBoxLog.e("updateFavoriteDBFrom2To3() : ");
    	
    	// Same pattern as the favorite step: only the column addition is transactional, and
    	// IllegalStateException is printed and ignored.
    	try{
	        db.beginTransaction();
	        db.execSQL("ALTER TABLE "+SharedDataProvider.SHORTCUT.TABLE_NAME+" ADD COLUMN "+SharedDataProvider.SHORTCUT.KEY_SHORTCUT_APPNAME+" text ");
	        db.setTransactionSuccessful();      
    	}catch(IllegalStateException ise){
    		ise.printStackTrace();
        }finally{
            db.endTransaction();
        } 
            
        //기존의 Shortcut 앱 정보 가져오기
        String navigationAppPackageName = null;
        String musicAppPackageName = null;
        
        Cursor  cursor = 
        		db.query(SharedDataProvider.SHORTCUT.TABLE_NAME,null,null,null,null,null,null);
        
        // An empty shortcut table returns before the delete and is left as is.
        if(cursor == null){
        	return;
        }else if (cursor.getCount()==0){
        	cursor.close();
        	return;
        }
        
        SmartBoxLog.e("updateFavoriteDBFrom1To2() cursor : "+cursor.getCount());
        
        // Only navigation and music rows are remembered, and if a type appears more than once the
        // last row read wins. Rows of every other type are not re-inserted after the delete.
        cursor.moveToFirst(); 
        do{
        	String type = cursor.getString(cursor.getColumnIndex(SharedDataProvider.SHORTCUT.KEY_SHORTCUT_TYPE));
        	String packagename = cursor.getString(cursor.getColumnIndex(SharedDataProvider.SHORTCUT.KEY_SHORTCUT_PACKAGENAME));
        	
        	// shortcut_type is a text column, so the codes are compared as decimal strings, e.g.
        	// "1" for navigation.
        	if(type.equals(Integer.toString(SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_NAVIGATION))){
        		navigationAppPackageName = packagename;
        	} else if(type.equals(Integer.toString(SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MUSIC))){
        		musicAppPackageName = packagename;
        	}
        }while(cursor.moveToNext());
        cursor.close();
        
        //기존 Shortcut  정보 삭제
        db.delete(SharedDataProvider.SHORTCUT.TABLE_NAME,null,null);
        
        //설치된 앱정보 가져오기
    	Intent i = new Intent(Intent.ACTION_MAIN, null);
	    i.addCategory(Intent.CATEGORY_LAUNCHER);
	    List<ResolveInfo> appInfoList = mContext.getPackageManager().queryIntentActivities(i, 0);
	    
	    // Both checks run for each launcher activity, so one app can be re-inserted as both a
	    // navigation and a music shortcut.
	    for(ResolveInfo appInfo : appInfoList){
    		if(isExistApp(navigationAppPackageName,appInfo)){
    			db.execSQL("insert into "+SharedDataProvider.SHORTCUT.TABLE_NAME
    					+" ("+SharedDataProvider.SHORTCUT.KEY_SHORTCUT_TYPE
    					+","+SharedDataProvider.SHORTCUT.KEY_SHORTCUT_PACKAGENAME
    					+","+SharedDataProvider.SHORTCUT.KEY_SHORTCUT_APPNAME+")"
    					+" values ("
						+"'"+(SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_NAVIGATION)+"'"
						+",'"+appInfo.activityInfo.packageName+"'"
						+",'"+appInfo.activityInfo.name+"')"
    					);
    			
    		}
    		
    		if(isExistApp(musicAppPackageName,appInfo)){
    			db.execSQL("insert into "+SharedDataProvider.SHORTCUT.TABLE_NAME
    					+" ("+SharedDataProvider.SHORTCUT.KEY_SHORTCUT_TYPE
    					+","+SharedDataProvider.SHORTCUT.KEY_SHORTCUT_PACKAGENAME
    					+","+SharedDataProvider.SHORTCUT.KEY_SHORTCUT_APPNAME+")"
    					+" values ("
						+"'"+(SharedDataProvider.SHORTCUT.SHORTCUT_TYPE_MUSIC)+"'"
						+",'"+appInfo.activityInfo.packageName+"'"
						+",'"+appInfo.activityInfo.name+"')"
    					);
    		}
    	}
    	
    } 
    
    /**
     * A null package name, meaning that type was absent from the old table, never matches.
     */
    private boolean isExistApp(String packagename, ResolveInfo appInfo){
		SmartBoxLog.e("isFavoriteApp() : "+appInfo.activityInfo.packageName);
		
		if(packagename != null && packagename.equals(appInfo.activityInfo.packageName)){
			return true;
        }
		
		return false;
	}
}
