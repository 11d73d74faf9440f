/*
 * Shows one flat list in which the starred-contact rows from a cursor come first, followed by
 * plain strings from a list, and each row shows one name. A position below the cursor's row count
 * maps to that cursor row. Any later position maps into the string list after subtracting the
 * cursor count. The first cursor row carries a favorites heading in its subtitle area, and the
 * first string row carries a frequently heading.
 */
package com.garrora.ccing.phone;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilia.ponincar.R;

import java.util.ArrayList;

public class FavoriteAdapter extends BaseAdapter {

    private Cursor mCursor;
    private ArrayList<String> mStrequent;
    private Context mContext;

    private LayoutInflater mLayoutInflater;


    public FavoriteAdapter(Context context, Cursor cursor, ArrayList<String> strequent) {

        mCursor = cursor;
        mContext = context;
        mStrequent = strequent;

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {


        // Total rows are the cursor rows plus the strings, so 3 cursor rows and 2 strings give 5.
        return mCursor.getCount() + mStrequent.size();

    }

    @Override
    public Object getItem( int position) {
        // With a 3-row cursor, position 4 returns the string at index 1. Positions 0 to 2 move the
        // shared cursor and return it, so the caller must read that row before anything moves the
        // cursor again.
        if(position > mCursor.getCount() -1) {
            return mStrequent.get(position - mCursor.getCount());
        } else {
            mCursor.moveToPosition(position);
            return mCursor;
        }
    }

    @Override
    public long getItemId(int position) {

        if (position < mCursor.getCount()-1)
            mCursor.moveToPosition(position);

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.favorite_adapter, parent, false);
        }

        LinearLayout subtitleLayout = (LinearLayout) convertView.findViewById(R.id.subtitleLayout);
        TextView subtitle = (TextView) convertView.findViewById(R.id.subtitleTextView);
        TextView name = (TextView) convertView.findViewById(R.id.nameTextview);


        // Position 0 gets the favorites heading only when the cursor has rows. The position equal
        // to the cursor count is the first string row and gets frequently. With an empty cursor,
        // position 0 takes the second branch instead.
        if(mCursor.getCount() > 0 && position == 0) {
            subtitleLayout.setVisibility(View.VISIBLE);
            subtitle.setText(mContext.getString(R.string.favorites));

        } else 	if(mCursor.getCount() == position) {
            subtitleLayout.setVisibility(View.VISIBLE);
            subtitle.setText(mContext.getString(R.string.frequently));
        } else {
            // Hide the heading explicitly so that a recycled view which showed one earlier does
            // not keep it.
            subtitleLayout.setVisibility(View.GONE);
        }
        if(position > mCursor.getCount() -1) {
            name.setText(mStrequent.get(position - mCursor.getCount()));
        } else {
            mCursor.moveToPosition(position);
            // Reads the display-name column of the row the cursor was just moved to.
            name.setText(mCursor.getString(mCursor.getColumnIndex(Contacts.DISPLAY_NAME)));
        }
        return convertView;
    }

}
