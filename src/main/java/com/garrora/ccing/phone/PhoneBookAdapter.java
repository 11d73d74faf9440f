/*
 * List adapter that shows the display name of each ContactsData in phonebook_adapter rows. The
 * backing list can be swapped with setData, and a null list counts as empty in getCount and
 * getItem.
 */
package com.garrora.ccing.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrilia.ponincar.R;

import java.util.ArrayList;

public class PhoneBookAdapter extends BaseAdapter {
    private static final String TAG = PhoneBookAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private Context mContext;
    
    private ArrayList<ContactsData> mDataList;
    
    public PhoneBookAdapter(Context context, int layout, ArrayList<ContactsData> dataList) {
        mContext = context;
        mDataList = dataList;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Only replaces the reference; the list view shows the new data only after
     * notifyDataSetChanged is called.
     */
    public void setData(ArrayList<ContactsData> dataList){
        mDataList = dataList;
    }
    
    @Override
    public int getCount() {
        if(mDataList != null){
            return mDataList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list. A position outside a non-empty list still throws.
        if(mDataList != null && mDataList.size() > 0){
            return mDataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.phonebook_adapter, parent, false);
        }
        // Set on every bind, so recycled rows get the same background as new ones.
        convertView.setBackgroundResource(R.drawable.contact_item_list_bg);
        
        // Needs a non-null list holding an element at position.
        String name = mDataList.get(position).displayName;
        
        ((TextView)convertView.findViewById(R.id.chosung_name)).setText(name);
        
        return convertView;
    }

}
