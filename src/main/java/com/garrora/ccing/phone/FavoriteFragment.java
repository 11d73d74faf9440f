/*
 * Lists starred contacts from the contacts provider and shows a detail pane for the chosen row,
 * with its photo, its name and its labeled numbers. Tapping a cellphone, home or company entry
 * opens the dialer. Each resume closes the old adapter's cursor, queries again, rebuilds the list
 * adapter and loads the detail for row 0, then for the last tapped row. The up and down buttons
 * page the list by six rows with a smooth scroll, and long presses jump to either end.
 * firstVisiblePosition is the scroll target shared by those handlers, the scroll listener and a
 * delayed handler message.
 */
package com.garrora.ccing.phone;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrora.ccing.phone.ItemOfPhoneBookAdpater.PhoneItems;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.lorrilia.ponincar.R;

import java.util.ArrayList;

public class FavoriteFragment extends DetailFragment implements OnClickListener, OnItemClickListener, OnLongClickListener {


    /**
     * Number of rows one up or down button press moves the list by.
     */
    private static final int ONCE_SCROLL_COUNT = 6;
    private static final String TAG = "PHONE";
    /**
     * Duration of each smooth scroll, in milliseconds.
     */
    private static final int SCROLL_DURATION = 300;

    /**
     * -1 means no row has been tapped yet; any other value is reloaded into the detail pane on
     * resume.
     */
    private int selectedPosition = -1;


    /**
     * Target top row for button paging. It is restored on resume and reset to 0 when the view is
     * destroyed.
     */
    private int firstVisiblePosition;


    private FavoritePhoneBookAdapter mPhoneBookAdapter2;
    private ItemOfPhoneBookAdpater mDetailAdapter;

    private TextView mSubTitle;
    private ListView mListView;
    private ListView mDetailList;
    private ImageView mImage;
    private TextView mName;
    private TextView mFavoriteEmptyView;
    private ImageView mIconFavorite;
    private Button mScrollUpButton;
    private Button mScrollDownButton;

    /**
     * Photo currently shown in the detail pane; it is recycled in onDestroy.
     */
    private Bitmap photoBitmap;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedPosition = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SmartBoxLog.e("test", "onCreateView() : favorite_activity");
        View rootView = inflater.inflate(R.layout.favorite_activity, container, false);

        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuild the list from a fresh query on every resume so it reflects the provider's
        // current starred contacts.
        initView1_1();

        if (mListView != null)
            mListView.setSelection(firstVisiblePosition);
        // initView1_1 has already shown row 0, so this replaces it with the remembered tapped row.
        if(selectedPosition != -1) {
            setDetailData(selectedPosition);
        }
    }

    @Override
    public void onPause() {
        super.onPause();



    }

    @Override
    public void onDestroyView() {
        SmartBoxLog.d(TAG, "onDestroyView");
        super.onDestroyView();

        firstVisiblePosition = 0;

        // The adapter owns the query cursor, so the cursor is closed together with the view.
        if(mPhoneBookAdapter2 != null) {
            mPhoneBookAdapter2.closeCursor();
        }
        if(mListView != null)
            mListView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if(photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
    }

    private void initView1_1() {

        // Close the previous cursor before replacing the adapter, so repeated resumes do not each
        // leave a cursor open.
        if(mPhoneBookAdapter2 != null) {
            mPhoneBookAdapter2.closeCursor();
        }
        Cursor cursor = getFavoritesContactData();
        if(cursor != null) {
            // With no starred contacts, the star icon and the photo are hidden.
            if(cursor.getCount() == 0) {
                mIconFavorite.setEnabled(false);
                mIconFavorite.setVisibility(View.GONE);
                mImage.setVisibility(View.GONE);

            } else {
                mIconFavorite.setEnabled(true);
                mIconFavorite.setVisibility(View.VISIBLE);
                mImage.setVisibility(View.VISIBLE);
            }
            // An empty cursor is closed here and no new adapter is built, so mPhoneBookAdapter2
            // keeps its earlier value and the list is given that value below.
            if(cursor.moveToFirst()) {
                mPhoneBookAdapter2 = new FavoritePhoneBookAdapter(getActivity(), cursor, FavoritePhoneBookAdapter.TYPE_FAVORITE, null);
            } else {
                cursor.close();
            }
        } else {
            // A null query result still gets an adapter; its count is 0, so the list shows its
            // empty view.
            mPhoneBookAdapter2 = new FavoritePhoneBookAdapter(getActivity(), null, FavoritePhoneBookAdapter.TYPE_FAVORITE, null);
        }

        mListView.setAdapter(mPhoneBookAdapter2);
        mListView.setOnItemClickListener(this);
        mListView.setSelection(0);
        // Show row 0 in the detail pane by default. setDetailData returns without changes when
        // that row does not exist.
        setDetailData(0);
        mDetailList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                SmartBoxLog.e("ContactsActivity", "onItemClick : " );

                // The row title is compared with the localized cellphone, home and company labels,
                // so only number entries react. ACTION_DIAL opens the dialer with the number
                // filled in rather than placing the call.
                if(view.getTag() instanceof ItemOfPhoneBookAdpater.PhoneItems) {
                    ItemOfPhoneBookAdpater.PhoneItems pItem = (ItemOfPhoneBookAdpater.PhoneItems)view.getTag();
                    SmartBoxLog.e("ContactsActivity", "view.getTag() : " );
                    if(pItem.itemTitle.equals(getString(R.string.cellphone)) ||
                            pItem.itemTitle.equals(getString(R.string.home)) ||
                            pItem.itemTitle.equals(getString(R.string.company))){
                        SmartBoxLog.e("ContactsActivity", "items title : " + pItem.itemTitle);
                        SmartBoxLog.e("ContactsActivity", "items       : " + pItem.item);
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", pItem.item, null));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                }
            }
        });
    }


    private Cursor getFavoritesContactData() {

        // Queries all columns of contacts with STARRED = 1, sorted by display name ascending. The
        // result may be null.
        return getActivity().getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                null,
                ContactsContract.Contacts.STARRED + " = 1",
                null,
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");

    }

    private void setupViews(View rootView) {

        mScrollUpButton = (Button) rootView.findViewById(R.id.upButton);
        mScrollUpButton.setOnClickListener(this);
        mScrollUpButton.setOnLongClickListener(this);
        mScrollDownButton = (Button) rootView.findViewById(R.id.downButton);
        mScrollDownButton.setOnClickListener(this);
        mScrollDownButton.setOnLongClickListener(this);

        mListView = (ListView) rootView.findViewById(R.id.contacts_list_non_click);
        mListView.setVisibility(View.VISIBLE);
        mScrollUpButton.setVisibility(View.VISIBLE);
        mScrollDownButton.setVisibility(View.VISIBLE);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setOnScrollListener(mOnScrollListener);
        mFavoriteEmptyView = (TextView) rootView.findViewById(R.id.contacts_empty);
        // The empty view takes the list's place whenever the adapter has no rows.
        mListView.setEmptyView(mFavoriteEmptyView);

        mDetailList = (ListView) rootView.findViewById(R.id.contacts_detaillist);
        mDetailList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mImage = (ImageView) rootView.findViewById(R.id.contacts_pic);
        mName = (TextView) rootView.findViewById(R.id.contacts_name);

        mSubTitle = (TextView) rootView.findViewById(R.id.search_results);


        mSubTitle.setText(R.string.favorites);


        mIconFavorite = (ImageView) rootView.findViewById(R.id.ico_favorite);
    }

    /**
     * Moves the target up six rows and clamps it at 0. A target of 4 becomes 0, and a target of 10
     * becomes 4.
     */
    private void setUpScroll() {

        if ( firstVisiblePosition < ONCE_SCROLL_COUNT) {
            firstVisiblePosition = 0;
            mListView.smoothScrollToPositionFromTop(0, 0, SCROLL_DURATION);
        } else {
            firstVisiblePosition -= ONCE_SCROLL_COUNT;
            mListView.smoothScrollToPositionFromTop(firstVisiblePosition, 0, SCROLL_DURATION);
        }
    }

    /**
     * Pages down so the row after the last visible one becomes the top. Near the end it jumps to
     * the last row instead. With 20 rows and last visible 8, the target is 9; with last visible
     * 16, which is above 14, the target is 19.
     */
    private void setDownScroll() {
        int lastVisiblePosition = mListView.getLastVisiblePosition();
        mScrollDownButton.setEnabled(true);
        if ( lastVisiblePosition > mListView.getCount() - ONCE_SCROLL_COUNT) {
            firstVisiblePosition = mListView.getCount() -1;
            mListView.smoothScrollToPositionFromTop(firstVisiblePosition, 0, SCROLL_DURATION);
        } else {
            firstVisiblePosition = lastVisiblePosition + 1;
            mListView.smoothScrollToPositionFromTop(firstVisiblePosition, 0, SCROLL_DURATION);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        SmartBoxLog.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState == null) {
            SmartBoxLog.d(TAG, "onActivityCreated :: savedInstanceState is null");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        SmartBoxLog.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Fills the detail pane from one contact. The photo falls back to a default image. The number
     * list is rebuilt from each map's "Label" and "Number" entries, and a new adapter replaces the
     * old one on every call.
     */
    private void setDetailView(ContactsData mCd) {

        ArrayList<PhoneItems> mDetailNumList = new ArrayList<ItemOfPhoneBookAdpater.PhoneItems>();

        photoBitmap = loadContactsPhoto(mCd.photo_id);

        if(photoBitmap != null) {
            mImage.setImageBitmap(photoBitmap);
        } else {
            mImage.setImageResource(R.drawable.img_default_77x77);
        }

        // A null or empty name leaves the previous name text in place.
        if(mCd.displayName != null) {
            if(mCd.displayName.length() > 0) {
                mName.setText(mCd.displayName);
            }
        }

        for(int i =0; i<mCd.mDetailData.size(); i++) {
            mDetailNumList.add(new PhoneItems(mCd.mDetailData.get(i).get("Label"), mCd.mDetailData.get(i).get("Number")));
        }

        mDetailAdapter = new ItemOfPhoneBookAdpater(getActivity(),R.layout.phone_items_adapter, mDetailNumList);
        mDetailList.setAdapter(mDetailAdapter);
        mDetailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        SmartBoxLog.e("test", "onItemClick :: Postion = " + position);

        // Remembered so that onResume can show this row's detail again.
        selectedPosition = position;

        setDetailData(position);
    }

    private void setDetailData(int position) {
        SmartBoxLog.e("#s#s", "setDetailData :: mPhoneBookAdapter2 = " + mPhoneBookAdapter2);
        if(mPhoneBookAdapter2 != null) {
            SmartBoxLog.e("#s#s", "setDetailData :: getItem = " + mPhoneBookAdapter2.getItem(position));
            // The favorite adapter returns its single cursor for any position, so the cursor is
            // moved to the row here. A position the cursor cannot reach returns without changing
            // the pane.
            Cursor cursor = (Cursor) mPhoneBookAdapter2.getItem(position);

            if(cursor == null || !cursor.moveToPosition(position)) {
                return;
            }
            // Mode 0 reads the cursor's current row, which was just positioned.
            ContactsData  mCd = makeContactsData(cursor, 0);
            if(mCd != null) {
                // The contact id comes from the _ID column, which was parsed to a long in
                // makeContactsData.
                getAllDataOfContact(Long.valueOf(mCd._id), mCd);
                setDetailView(mCd);
            }
        }
    }

    /**
     * With lauch 0, reads the cursor's current row. Any other value first moves to the first row
     * and returns null when the cursor is empty. The _ID string is both stored and parsed with
     * Long.valueOf, so a non-numeric id would throw.
     */
    private ContactsData makeContactsData(Cursor cursor, int lauch) {

        ContactsData mCd = null;
        String _id = null;
        String name = null;
        long photo_id = 0;

        if(lauch == 0) {

            _id = cursor.getString(cursor.getColumnIndex(Contacts._ID));

            name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
            photo_id = cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID));

            mCd = new ContactsData(_id, name, Long.valueOf(_id), null, 0, photo_id);

        } else 	{
            if(cursor.moveToFirst()){
                _id = cursor.getString(cursor.getColumnIndex(Contacts._ID));

                name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                photo_id = cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID));

                SmartBoxLog.e("test", "_id : " + _id);
                SmartBoxLog.e("test", "name : " + name);

                mCd = new ContactsData(_id, name, Long.valueOf(_id), null, 0, photo_id);
            }
        }

        return mCd;
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.upButton :
                setUpScroll();
                break;

            case R.id.downButton :
                setDownScroll();
                break;

        }
    }

    /**
     * Long presses jump straight to an end. Returning true consumes the press, so onClick does not
     * also scroll. The message 500 ms later lets the handler resync the target with the row
     * actually shown at the top.
     */
    @Override
    public boolean onLongClick(View v) {
        switch ( v.getId() ) {
            case R.id.downButton:
                SmartBoxLog.e("MainActivity", "scrollDownButton");
                // Target is set six rows above the end, e.g. 14 for 20 rows, while the selection
                // goes to the last row.
                firstVisiblePosition = mListView.getCount() - ONCE_SCROLL_COUNT;
                mListView.setSelection(mListView.getCount() - 1);
                mHandler.sendEmptyMessageDelayed(0, 500);
                mScrollUpButton.setEnabled(true);
                mScrollDownButton.setEnabled(false);
                return true;
            case R.id.upButton:
                SmartBoxLog.e("MainActivity", "scrollUpButton");
                firstVisiblePosition = 0;
                mListView.setSelection(0);
                mHandler.sendEmptyMessageDelayed(0, 500);
                mScrollUpButton.setEnabled(false);
                mScrollDownButton.setEnabled(true);
                return true;
            default:
                return false;
        }
    }

    /**
     * On idle, snaps the selection to the target. A target at or past the last row, as after
     * paging down to the end, is replaced by the real first visible row so the next up press
     * counts from what is shown.
     */
    private OnScrollListener mOnScrollListener =  new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if ( scrollState == OnScrollListener.SCROLL_STATE_IDLE ) {
                SmartBoxLog.v("onScrollStateChanged SCROLL_STATE_IDLE");
                mListView.setSelection(firstVisiblePosition);
                if ( firstVisiblePosition >= mListView.getCount() - 1 ) {
                    firstVisiblePosition = mListView.getFirstVisiblePosition();
                }
            } else if ( scrollState == OnScrollListener.SCROLL_STATE_FLING ) {
                SmartBoxLog.v("onScrollStateChanged SCROLL_STATE_FLING");
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Up is disabled at the top, and down is disabled once the last item is visible. With
            // 20 items, first 14 and 6 visible, the sum is 20, so down is disabled.
            if ( mListView.getId() == view.getId() ) {
                if ( firstVisibleItem == 0 ) {
                    mScrollUpButton.setEnabled(false);
                } else {
                    mScrollUpButton.setEnabled(true);
                }

                if ( ( firstVisibleItem + visibleItemCount ) >= totalItemCount ) {
                    mScrollDownButton.setEnabled(false);
                } else {
                    mScrollDownButton.setEnabled(true);
                }
            }
        }
    };

    /**
     * Any message copies the real first visible row into the target. Returning false lets the
     * Handler's own handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            firstVisiblePosition = mListView.getFirstVisiblePosition();
            return false;
        }
    });
}
