/*
 * Exposes named sections as the groups of an expandable list, each section backed by a
 * FavoritePhoneBookAdapter, with that adapter's rows as the children. Sections keep insertion
 * order in a LinkedHashMap, and each lookup walks the keys, counting until it reaches the group
 * position. addSection calls therefore fix the display order and must happen before the list reads
 * the adapter. Favorite sections return a cursor moved to the child row, other sections return
 * strings, and the child view shows that name.
 */
package com.garrora.ccing.phone;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorrilia.ponincar.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class FavoriteListSectionAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "ListSectionAdapter";

    /**
     * Insertion order is group order. Adding a name again replaces its adapter but keeps the
     * section's original position.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    private Context mContext = null;
    LayoutInflater mlayoutInflater;
    WindowManager mWindowManager;

    public FavoriteListSectionAdapter(Context context) {
        mContext = context;
        mlayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public void addSection(String section, Adapter adapter) {
        sections.put(section, adapter);
    }

    /**
     * Finds the section-th adapter by counting keys, so section 1 is the second added. The cast
     * requires a FavoritePhoneBookAdapter, and a position past the end leaves adapter null.
     */
    public int getType(int section){
        int sectionnum = 0;
        Adapter adapter = null;

        for (Object name : this.sections.keySet()) {
            if( sectionnum++ == section) {
                adapter = sections.get(name);
                break;
            }
        }
        return ((FavoritePhoneBookAdapter) adapter).getType();
    }

    class ItemPosition {
        int groupPosition;
        int childPosition;

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        int sectionnum = 0;
        Adapter adapter = null;

        for (Object name : this.sections.keySet()) {
            if( sectionnum++ == groupPosition) {
                adapter = sections.get(name);
                break;
            }
        }

        if(((FavoritePhoneBookAdapter) adapter).getType() == FavoritePhoneBookAdapter.TYPE_FAVORITE) {
            // The favorite adapter returns the same cursor for any position, so index 0 just
            // fetches it and moveToPosition selects the child row.
            Cursor cursor = (Cursor) adapter.getItem(0);

            cursor.moveToPosition(childPosition);
            return cursor;
        } else {
            // Frequently sections return their string at the child position.
            return (String)adapter.getItem(childPosition);
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since each id is only the position within its group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mlayoutInflater.inflate(R.layout.phonebook_adapter, parent, false);
        }

        String display_name = "";

        if(getType(groupPosition) == FavoritePhoneBookAdapter.TYPE_FAVORITE) {

            Cursor cursor = (Cursor) getChild(groupPosition, childPosition);

            // With a null cursor, the inflated or recycled view is returned without its text being
            // set.
            if(cursor == null) {
                return convertView;
            }
            display_name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
        } else {
            display_name = (String) getChild(groupPosition, childPosition);
        }
        TextView txtName = (TextView) convertView.findViewById(R.id.chosung_name);
        txtName.setText(display_name);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int sectionnum = 0;
        Adapter adapter = null;

        for (Object name : this.sections.keySet()) {
            if( sectionnum++ == groupPosition) {
                adapter = sections.get(name);
                break;
            }
        }

        // This is the section adapter's count, which is 0 for a favorite section without a cursor.
        return adapter.getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        int section_name_count = 0;
        for (Object section : this.sections.keySet()) {
            if( section_name_count++ == groupPosition) {
                // Returns the section's name; a position past the last section gives null.
                return section.toString();
            }
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return this.sections.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mlayoutInflater.inflate(R.layout.list_section_header, parent, false);
        }

        TextView chosung = (TextView) convertView.findViewById(R.id.chosung_title);
        chosung.setText((String)getGroup(groupPosition));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
