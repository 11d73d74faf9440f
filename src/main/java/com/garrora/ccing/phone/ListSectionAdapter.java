/*
 * Expandable list adapter whose groups are named sections, each backed by its own Adapter. Group
 * position n is the nth section key added, because the LinkedHashMap keeps insertion order.
 * Children come from that section's adapter and are cast to ContactsData; each child row shows the
 * contact's displayName. Each group header shows the section key.
 */
package com.garrora.ccing.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorrilia.ponincar.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ListSectionAdapter extends BaseExpandableListAdapter {
	private static final String TAG = ListSectionAdapter.class.getSimpleName();

	/**
	 * Iteration order here defines the group positions. Putting an existing key again replaces its
	 * adapter but keeps the key's original position.
	 */
	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	LayoutInflater mlayoutInflater;
	private Context mContext = null;
	WindowManager mWindowManager;

	public ListSectionAdapter(Context context) {
		mContext = context;
		mlayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

	}

	public void addSection(String section, Adapter adapter) {
		sections.put(section, adapter);
	}

	class ItemPosition {
		int groupPosition;
		int childPosition;
	}

	/**
	 * Walks the keys until the counter reaches groupPosition. groupPosition must be below
	 * getGroupCount(), or sectionAdapter stays null. Section adapters must return ContactsData
	 * from getItem. An empty section yields null.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		int i = 0;

		Adapter sectionAdapter = null;
		Object item = null;
		// Check each section for the group position
		Iterator itr = sections.keySet().iterator();

		while (itr.hasNext()) {
			Object section = itr.next();

			if (i == groupPosition) { // we found the section
				sectionAdapter = sections.get(section);
				break;
			}

			i++;
		}

		if (sectionAdapter.getCount() > 0) {
			item = (ContactsData) sectionAdapter.getItem(childPosition);
		}

		return item;
	}

	/**
	 * Ids are the child index within its group, so groups share ids 0, 1, 2 and so on.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mlayoutInflater.inflate(R.layout.phonebook_adapter, parent,false );
		}
		ContactsData contact = (ContactsData) getChild(groupPosition,
				childPosition);
		// With no contact, the row is returned as inflated or recycled, without setting the name.
		if (contact == null)
			return convertView;

		TextView text = (TextView) convertView.findViewById(R.id.chosung_name);
		text.setText(contact.displayName);
		return convertView;

	}

	/**
	 * Uses the same key walk as getChild and has the same precondition on groupPosition.
	 */
	public int getChildrenCount(int groupPosition) {
		Adapter sectionAdapter = null;
		// Check each section for the group position
		Iterator itr = sections.keySet().iterator();
		int i = 0;
		while (itr.hasNext()) {
			Object section = itr.next();

			if (i == groupPosition) { // we found the section
				sectionAdapter = sections.get(section);
				break;

			}
			i++;
		}
		return sectionAdapter.getCount();
	}

	/**
	 * Returns the key at groupPosition as a String, or null when the position is past the last
	 * section.
	 */
	public Object getGroup(int groupPosition) {
		Object section = null;
		Iterator itr = sections.keySet().iterator();
		int i = 0;
		while (itr.hasNext()) {
			section = itr.next();

			if (i == groupPosition) { // we found the section
				return section.toString();
			}
			i++;
		}
		return null;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mlayoutInflater.inflate(R.layout.list_section_header,
					parent, false);
		}

		String sectionTitle = (String) getGroup(groupPosition);
		((TextView) convertView.findViewById(R.id.chosung_title))
				.setText(sectionTitle);

		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public int getGroupCount() {
		return this.sections.size();
	}
}
