/*
 * Adapts one of two sources to rows that each show a single name: a contacts cursor for the
 * favorite type, or a list of strings for the frequently type. The type is fixed at construction.
 * For the favorite type, getItem hands out the whole cursor and getView moves it to each row
 * itself. closeCursor releases the cursor and drops the reference, after which the count is 0.
 */
package com.garrora.ccing.phone;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrilia.ponincar.R;

import java.util.ArrayList;

public class FavoritePhoneBookAdapter extends BaseAdapter {

    /**
     * Type values: favorite rows come from the cursor, and frequently rows come from mArr.
     */
    public static final int TYPE_FAVORITE = 0;
    public static final int TYPE_FREQUENTLY = 1;

    private Cursor mCursor;
    private ArrayList<String> mArr;
    private Context mContext;

    private LayoutInflater mInflater;
    /**
     * Holder of the most recently bound row; each row's own holder is kept in its view tag.
     */
    private ViewHolder mViewHolder;
    private int mType;

    public FavoritePhoneBookAdapter(Context context, Cursor cursor, int type, ArrayList<String> arr) {
        mArr = arr;
        mContext = context;
        mCursor = cursor;
        mType = type;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if(mType == TYPE_FAVORITE) {
            // A null cursor counts as zero rows, so the adapter can be created from a null query
            // result.
            if(mCursor == null) {
                return 0;
            }
            return mCursor.getCount();
        } else {
            // The frequently type needs a non-null mArr here.
            return mArr.size();
        }
    }

    @Override
    public Object getItem( int position) {
        if(mType == TYPE_FAVORITE) {
            if(mCursor != null) {
                // The same cursor is returned for every position, so callers must move it to the
                // row they want.
                return mCursor;
            }
            return null;
        } else {
            return mArr.get(position);
        }
    }

    public int getType() {
        return mType;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.phonebook_favorite_item, parent, false);

            mViewHolder.txtName = (TextView)convertView.findViewById(R.id.chosung_name);
            convertView.setTag(mViewHolder);
        } else {
            // A recycled view reuses the holder stored in its tag, which avoids repeated
            // findViewById lookups.
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The background is reset on every bind, so recycled views all look the same.
        convertView.setBackgroundResource(R.drawable.contact_item_list_bg);
        if(mType == TYPE_FAVORITE) {
            if(mCursor == null) {
                return convertView;
            }

            // When the cursor cannot reach the position, the view keeps any text left from an
            // earlier row.
            if(mCursor.moveToPosition(position)) {
                String name = mCursor.getString(mCursor.getColumnIndex(Contacts.DISPLAY_NAME));
                mViewHolder.txtName.setText(name);
            }
        } else {
            if(mArr != null && mArr.size() > 0) {
                String name = mArr.get(position);
                mViewHolder.txtName.setText(name);
            }
        }
        return convertView;
    }

    /**
     * Setting the field to null makes later calls do nothing and makes getCount report 0.
     */
    public void closeCursor() {
        if(mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    private class ViewHolder {
        public TextView txtName;

    }


}
