package com.garrora.ccing.shareddata;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SharedDataProvider extends ContentProvider {
	
	public static final String BASE_CONTENT_URI = "com.garrora.ccing.shareddata.contentprovider";
	
	/**
	 * One matcher code per table. They must stay distinct and differ from UriMatcher.NO_MATCH
	 * (-1), which every switch here treats as an unknown URI.
	 */
	private static final int MATCH_VALUE_SHORTCUT_TABLE = 1;
	private static final int MATCH_VALUE_FAVORITE_TABLE = 2;
	private static final int MATCH_VALUE_BLUETOOTH_INFO_TABLE = 3;
	private static final int MATCH_VALUE_POSITION_TABLE = 4;
	private static final int MATCH_VALUE_EXTRA_TABLE = 5;
	
    // Used to handle contentProvider requests
    private DatabaseHelper mHelper;
	/**
	 * Opened in onCreate and shared by every operation for the provider's lifetime; nothing here
	 * closes it.
	 */
	private SQLiteDatabase mDatabase;
	/**
	 * Matches only the bare table path; a URI with a further segment, such as an appended row id,
	 * gets NO_MATCH.
	 */
	private UriMatcher mUriMatcher;
    
	@Override
	public boolean onCreate() {
		
		// obtain DB helper reference
        if(null == mHelper) {
            mHelper = new DatabaseHelper(this.getContext());
        }
        // if helper instance still not allocated, return failed flag
        if(null == mHelper) {
            return false;
        }

        // get a writable database reference
        if(null == mDatabase) {
            // getWritableDatabase is where DatabaseHelper's onCreate or onUpgrade actually runs,
            // so table creation, seeding and migration happen during provider start-up.
            mDatabase = mHelper.getWritableDatabase();
        }
        else if(!mDatabase.isOpen()) {
            mDatabase = mHelper.getWritableDatabase();
        }
        // if database reference still not accessible, return failed flag
        if(null == mDatabase) {
            return false;
        }
		
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(BASE_CONTENT_URI, SHORTCUT.TABLE_NAME, MATCH_VALUE_SHORTCUT_TABLE);
        mUriMatcher.addURI(BASE_CONTENT_URI, FAVORITE.TABLE_NAME, MATCH_VALUE_FAVORITE_TABLE);
        mUriMatcher.addURI(BASE_CONTENT_URI, BLUETOOTH_INFO.TABLE_NAME, MATCH_VALUE_BLUETOOTH_INFO_TABLE);
        mUriMatcher.addURI(BASE_CONTENT_URI, POSITION.TABLE_NAME, MATCH_VALUE_POSITION_TABLE);
        mUriMatcher.addURI(BASE_CONTENT_URI, EXTRA.TABLE_NAME, MATCH_VALUE_EXTRA_TABLE);
        
        return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		// Queries use no group-by or having clause, and the cursor is handed straight back for the
		// caller to close.
		int nIndex = mUriMatcher.match(uri);
		
		switch ( nIndex ) {
			case MATCH_VALUE_SHORTCUT_TABLE:
				return mDatabase.query(SHORTCUT.TABLE_NAME, 
							projection, 
							selection, 
							selectionArgs, 
							null, null, sortOrder);
				
			case MATCH_VALUE_FAVORITE_TABLE:
				return mDatabase.query(FAVORITE.TABLE_NAME, 
							projection, 
							selection, 
							selectionArgs, 
							null, null, sortOrder);
				
			case MATCH_VALUE_BLUETOOTH_INFO_TABLE:
				return mDatabase.query(BLUETOOTH_INFO.TABLE_NAME, 
							projection, 
							selection, 
							selectionArgs, 
							null, null, sortOrder);
				
			case MATCH_VALUE_POSITION_TABLE:
				return mDatabase.query(POSITION.TABLE_NAME, 
							projection, 
							selection, 
							selectionArgs, 
							null, null, sortOrder);
				
			case MATCH_VALUE_EXTRA_TABLE:
				return mDatabase.query(EXTRA.TABLE_NAME, 
							projection, 
							selection, 
							selectionArgs, 
							null, null, sortOrder);
			default:
				// An unknown URI yields null rather than an exception.
				return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int nIndex = mUriMatcher.match(uri);
		// Stays -1 when the URI matches no table; the check below turns that into a null result.
		long rowId = -1L;
		
		switch ( nIndex ) {
		case MATCH_VALUE_SHORTCUT_TABLE:
			// replace is insert-or-replace. Values without _id add a new row, while values
			// carrying an existing _id overwrite that row instead of failing.
			rowId = mDatabase.replace(SHORTCUT.TABLE_NAME, 
							null, 
							values);
			break;
			
		case MATCH_VALUE_FAVORITE_TABLE:
			rowId = mDatabase.replace(FAVORITE.TABLE_NAME, 
							null, 
							values);
			break;
			
		case MATCH_VALUE_BLUETOOTH_INFO_TABLE:
			rowId = mDatabase.replace(BLUETOOTH_INFO.TABLE_NAME, 
							null, 
							values);
			break;
			
		case MATCH_VALUE_POSITION_TABLE:
			rowId = mDatabase.replace(POSITION.TABLE_NAME, 
							null, 
							values);
			break;
			
		case MATCH_VALUE_EXTRA_TABLE:
			rowId = mDatabase.replace(EXTRA.TABLE_NAME, 
							null, 
							values);
			break;
		}
		
		// A failed replace also reports -1, so both cases give null. Otherwise the row id is
		// appended: row 7 in ccing_extra gives .../ccing_extra/7.
		if (rowId==-1)
            return null;
        else
            return Uri.withAppendedPath(uri,Long.toString(rowId));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int nIndex = mUriMatcher.match(uri);
		
		switch ( nIndex ) {
			case MATCH_VALUE_SHORTCUT_TABLE:
				// A null selection removes every row of the table; the return value is the number
				// of rows deleted.
				return mDatabase.delete(SHORTCUT.TABLE_NAME, 
							selection, 
							selectionArgs);
				
			case MATCH_VALUE_FAVORITE_TABLE:
				return mDatabase.delete(FAVORITE.TABLE_NAME, 
							selection, 
							selectionArgs);
				
			case MATCH_VALUE_BLUETOOTH_INFO_TABLE:
				return mDatabase.delete(BLUETOOTH_INFO.TABLE_NAME, 
							selection, 
							selectionArgs);
				
			case MATCH_VALUE_POSITION_TABLE:
				return mDatabase.delete(POSITION.TABLE_NAME, 
							selection, 
							selectionArgs);
				
			case MATCH_VALUE_EXTRA_TABLE:
				return mDatabase.delete(EXTRA.TABLE_NAME, 
							selection, 
							selectionArgs);
		}
		
		// Reached only when the URI matches no table.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		int nIndex = mUriMatcher.match(uri);
		
		switch ( nIndex ) {
			case MATCH_VALUE_SHORTCUT_TABLE:
				// Values are applied to every row matching the selection, or to all rows when it
				// is null; returns the count changed.
				return mDatabase.update(SHORTCUT.TABLE_NAME, 
							values, 
							selection, 
							selectionArgs);
				
			case MATCH_VALUE_FAVORITE_TABLE:
				return mDatabase.update(FAVORITE.TABLE_NAME, 
							values, 
							selection, 
							selectionArgs);
				
			case MATCH_VALUE_BLUETOOTH_INFO_TABLE:
				return mDatabase.update(BLUETOOTH_INFO.TABLE_NAME, 
							values, 
							selection, 
							selectionArgs);
				
			case MATCH_VALUE_POSITION_TABLE:
				return mDatabase.update(POSITION.TABLE_NAME, 
							values, 
							selection, 
							selectionArgs);
				
			case MATCH_VALUE_EXTRA_TABLE:
				return mDatabase.update(EXTRA.TABLE_NAME, 
							values, 
							selection, 
							selectionArgs);
		}
		
		// Reached only when the URI matches no table.
		return 0;
	}


	/**
	 * shortcut_type is a text column, so these int codes end up stored and compared as their
	 * decimal strings.
	 */
	public static final class SHORTCUT{
		public static final String TABLE_NAME = "ccing_shortcut";
		
		public static final String KEY_ROWID = "_id";
		public static final String KEY_SHORTCUT_TYPE = "shortcut_type";
		public static final String KEY_SHORTCUT_PACKAGENAME = "shortcut_packagename";
		public static final String KEY_SHORTCUT_APPNAME = "shortcut_appname";
		
		/**
		 * Navigation and music are the only types DatabaseHelper carries through the
		 * version-2-to-3 migration.
		 */
		public static final int SHORTCUT_TYPE_NAVIGATION = 1;
		public static final int SHORTCUT_TYPE_MUSIC = 2;
		public static final int SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_1 = 3;
		public static final int SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_2 = 4;
		public static final int SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_3 = 5;
		public static final int SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_4 = 6;
		public static final int SHORTCUT_TYPE_MULTIPAGE_SHORTCUT_5 = 7;
		
		public static Uri getContentUri(){
			return Uri.withAppendedPath(Uri.parse("content://"+SharedDataProvider.BASE_CONTENT_URI)
					,TABLE_NAME);
		}
	}
	
	/**
	 * The package name is required. The app-name column is filled by the version-1-to-2 migration
	 * with the launcher activity class name.
	 */
	public static final class FAVORITE{
		public static final String TABLE_NAME = "ccing_favorite";
		
		public static final String KEY_ROWID = "_id";
		public static final String KEY_FAVORITE_PACKAGENAME = "favorite_packagename";
		public static final String KEY_FAVORITE_APPNAME = "favorite_appname";

		public static Uri getContentUri(){
			return Uri.withAppendedPath(Uri.parse("content://"+SharedDataProvider.BASE_CONTENT_URI)
					,TABLE_NAME);
		}
		
    }
	
	/**
	 * Both device name and MAC address are declared not null, so an insert missing either fails
	 * and insert returns null.
	 */
	public static final class BLUETOOTH_INFO {
		public static final String TABLE_NAME = "ccing_bluetooth_info";
		
		public static final String KEY_ROWID = "_id";
		public static final String KEY_DEVICE_NAME = "device_name";
		public static final String KEY_MAC_ADDRESS = "mac_address";
		
		public static Uri getContentUri(){
			return Uri.withAppendedPath(Uri.parse("content://"+SharedDataProvider.BASE_CONTENT_URI)
					,TABLE_NAME);
		}
	}
	
	/**
	 * position_type stores one of the codes below. DatabaseHelper seeds rows only for the quick
	 * and back buttons.
	 */
	public static final class POSITION{
		public static final String TABLE_NAME = "ccing_position";
		
		public static final String KEY_ROWID = "_id";
		public static final String KEY_TYPE = "position_type";
		public static final String KEY_POSITION_X = "position_x";
		public static final String KEY_POSITION_Y = "position_y";
		
		public static final int POSITION_TYPE_BACK_BUTTON = 1;
		public static final int POSITION_TYPE_QUICK_BUTTON = 2;
		public static final int POSITION_TYPE_MUSIC_CONTROLLER = 3;
		public static final int POSITION_TYPE_VOICE_BUTTON = 4;
		public static final int POSITION_TYPE_CALL_POPUP = 5;
		public static final int POSITION_TYPE_BADGE = 6;

		public static Uri getContentUri(){
			return Uri.withAppendedPath(Uri.parse("content://"+SharedDataProvider.BASE_CONTENT_URI)
					,TABLE_NAME);
		}
		
	}

	/**
	 * Each setting is one row, keyed by a KEY_* code in extra_type with its value as text in
	 * extra_value, so the codes must stay unique.
	 */
	public static final class EXTRA{
		public static final String TABLE_NAME = "ccing_extra";
		
		public static final String KEY_ROWID = "_id";
		public static final String KEY_EXTRA_TYPE = "extra_type";
		public static final String KEY_EXTRA_VALUE = "extra_value";
	
		public static final int KEY_SETTING_AUTO_BRIGHTNESS = 1;
		public static final int KEY_SETTING_MUSIC_CONTRLLER = 2;
		public static final int KEY_SETTING_VOICE_COMMAND = 3;
		public static final int KEY_SETTING_QUICK_MENU = 4;
		public static final int KEY_SETTING_CALL_POPUP = 5;
		public static final int KEY_SETTING_BACKLIGHT = 6;
		public static final int KEY_SETTING_QUICK_BUTTON_OPACITY_STEP = 7;
		public static final int KEY_SETTING_AUTO_CONNECTION = 8;
		public static final int KEY_SETTING_CHANGEOVER_TO_AV_WHEN_CALL = 9;
		
		public static final int KEY_STATUS_GUIDE1 = 10;
		public static final int KEY_STATUS_GUIDE2 = 11;
		public static final int KEY_STATUS_CAUTION = 12;
		public static final int KEY_STATUS_CAUTION_TIME = 13;
		public static final int KEY_STATUS_CALIBRATION = 14;
		
		/**
		 * Codes 15 and 16 are listed out of numeric order, but every KEY_* value in this class is
		 * still used exactly once.
		 */
		public static final int KEY_MODE_BRIGHTNESS = 16;
		public static final int KEY_VALUE_BRIGHTNESS = 15;
		public static final int KEY_DEVICE_MAC_ADDRESS = 17;
		
		public static final int KEY_CCING_PHONE_APPLICATION_USING = 18;
		public static final int KEY_SETTING_AUTO_MUSIC_START = 19;
		public static final int KEY_STATUS_DEVICE_MODE = 20;
		
		public static final int KEY_SIGNIN_DISPLAY_NAME = 21;
		public static final int KEY_SIGNIN_EMAIL = 22;
		public static final int KEY_SIGNIN_PHOTO_URL = 23;
		public static final int KEY_SIGNIN_ID_TOKEN = 24;
		
		public static final int KEY_SET_WALLPAPER = 25;
		
		public static final int KEY_AUTO_RUNNING_APPLICATION_PACKAGENAME = 26;
		public static final int KEY_AUTO_RUNNING_APPLICATION_APPNAME = 27;
		
		public static final int KEY_SETTING_WIFI_CONNECTION_ALLOW = 28;
		public static final int KEY_SETTING_BADGE_ONOFF = 29;
	
		public static final int KEY_FW_VERSION = 30;
		
		public static final int KEY_IS_BRIGTHNESS_BACKUP = 31;
		public static final int KEY_BACK_BUTTON_ENABLE = 32;
		
		public static final int KEY_SELECTED_BT_DEVICE_NAME = 33;
		public static final int KEY_SELECTED_BT_DEVICE_ADDRESS = 34;
		
		public static final int KEY_AUTO_START_PONINCAR_WITH_MIRACAST = 35;
		
		/**
		 * Stored as literal text; DatabaseHelper seeds several settings with "on".
		 */
		public static final String VALUE_ON = "on";
		public static final String VALUE_OFF = "off";

		/**
		 * Integer value sets are stored as text too: medium opacity is seeded as 1 and read back
		 * as "1".
		 */
		public static final int VALUE_QUICK_BUTTON_OPACITY_LOW = 0;
		public static final int VALUE_QUICK_BUTTON_OPACITY_MEDIUM = 1;
		public static final int VALUE_QUICK_BUTTON_OPACITY_HIGH = 2;
		
		public static final int VALUE_QUICK_MENU_LEFT = 0;
		public static final int VALUE_QUICK_MENU_RIGHT= 1;
		
		public static final int VALUE_CALL_POPUP_NONE = 0;
		public static final int VALUE_CALL_POPUP_TRUE = 1;
		public static final int VALUE_CALL_POPUP_FALSE = 2;
		
		public static final int VALUE_VOICE_COMMAND_NONE = 0;
		public static final int VALUE_VOICE_COMMAND_CCING = 1;
		public static final int VALUE_VOICE_COMMAND_SVOICE = 2;
		
		public static final int VALUE_WALLPAPER_MUSIC_ALBUM = 0;
		public static final int VALUE_WALLPAPER_USER_SETTING = 1;
		public static final int VALUE_WALLPAPER_CCING = 2;
		
		public static final String DEVICE_MODE_CCING = "ccing";
		public static final String DEVICE_MODE_ONBOARD = "onboard";
		public static final String DEVICE_MODE_PONINCAR = "ponincar";
		public static final String DEVICE_MODE_DIGITIZER = "qwerty";
		
		public static Uri getContentUri(){
			return Uri.withAppendedPath(Uri.parse("content://"+SharedDataProvider.BASE_CONTENT_URI)
					,TABLE_NAME);
		}
	}
	

}
