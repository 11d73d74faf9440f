/*
 * A contact browser: a scrolling contact list sits beside a pane that switches between the picked
 * contact's details and a search keypad. Keys from the keypad are appended to an edit field. Its
 * text watcher sends the text to PhoneBookManager.searchChosung and swaps the shared
 * PhoneBookAdapter's data between the full list and the search results. firstVisiblePosition is
 * shared state: the section and page buttons, the scroll listener, the delayed handler and the
 * search updates all read and write it. onCreate hooks the contact cache, onCreateView wires the
 * views, onResume builds the adapter and keypad or replays typed text, and onDestroyView detaches
 * the watcher and clears the manager's search state.
 */
package com.garrora.ccing.phone;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrora.ccing.phone.serach.ContactSearchData;
import com.garrora.ccing.phone.serach.Keypad;
import com.garrora.ccing.phone.serach.KeypadClickListener;
import com.garrora.ccing.phone.serach.PhoneBookManager;
import com.garrora.ccing.wireless.launcher.manager.ContactCache;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;
import com.lorrilia.ponincar.R;

import java.util.ArrayList;

public class ContactsFragment extends DetailFragment implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener,
								    TextWatcher, KeypadClickListener, View.OnTouchListener {

	private static final String TAG = "ContactsActivity";
	/**
	 * setVisibleView treats 1 as the keypad pane and any other value, such as the 2 passed by
	 * setDetailData, as the detail pane.
	 */
	private static final int VISIBLE_TYPE_KEYPAD = 1;

	private ListView mContactsListView, mDetailList;
	private Cursor mContactsCursor;

	private TextView mName, mSubTitle, mContantsEmptyView;
	private ImageView mImage, mIconFavorite, mBgKrEn;
	private Button mScrollDownButton, mScrollUpButton, mBtnScrollUpSection, mBtnScrollDownSection, mBtnSearchVisible, 
		       mBtnKr, mBtnEn, mBtnDelete;
	private LinearLayout mContactDetailLayout, mKeypadLayout;
	private ViewGroup mKeypadViewGroup;

	/**
	 * firstVisiblePosition is the row the fragment keeps as the list's top, and it is reset to 0
	 * on search changes and in onDestroyView. selectedPosition is -1 when no row has been picked;
	 * onResume reopens the detail for any other value.
	 */
	private int firstVisiblePosition = 0, selectedPosition = -1;

	private EditText mKeypadEdit;
	private static final boolean ENGLISH = false;
	private static final boolean KOREAN = true;
	/**
	 * Rows moved per press of the page buttons; from row 10, up moves to row 4.
	 */
	private static final int ONCE_SCROLL_COUNT = 6;

	private ItemOfPhoneBookAdpater mDetailAdapter;
	/**
	 * contactListItem is the full list taken from PhoneActivity; resultList holds the rows from
	 * the last search that had matches.
	 */
	private ArrayList<ContactsData> contactListItem, resultList;

	/**
	 * Kept in a field so onDestroy can recycle the most recently loaded photo.
	 */
	private Bitmap photoBitmap;

	// KeypadSearch
	private Keypad mKeypad;
	private PhoneBookAdapter mPhoneBookAdapter;
	private PhoneBookManager mPhonebookManager;

	// Re-reads the first visible position once a long-click jump has settled
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The message content is ignored; the 500 ms delay set in onLongClick gives the list a
			// layout pass before its real top row is read.
			firstVisiblePosition = mContactsListView.getFirstVisiblePosition();
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SmartBoxLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// When the shared cache finishes loading, only the field is refreshed; the adapter shows
		// the new list on the next onResume or when the search text becomes empty
		// (changeContactListView).
		ContactCache.getInstance(getActivity()).setOnDataFinish(new ContactCache.OnDataFinish() {

			@Override
			public void onDataFinish() {
				contactListItem = ((PhoneActivity) getActivity()).getContactListItem();
			}
		});

		// A fresh instance starts with no selection, so onResume does not reopen a stale detail
		// row.
		selectedPosition = -1;

		mPhonebookManager = PhoneBookManager.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SmartBoxLog.d(TAG, "onCreateView");

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.contacts_activity, container, false);
		setupViews(v);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		SmartBoxLog.d(TAG, "onActivityCreated");

		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState == null) {
			SmartBoxLog.d(TAG, "onActivityCreated :: savedInstanceState is null");
		} 

		SmartBoxLog.d(TAG, "onActivityCreated firstVisiblePosition = " + firstVisiblePosition);
	}

	@Override
	public void onStart() {
		SmartBoxLog.d(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		SmartBoxLog.d("#f#f", "Fragment onResume");
		super.onResume();

		if(mKeypadEdit != null) {

			setVisibleView(VISIBLE_TYPE_KEYPAD);

			Editable editable = mKeypadEdit.getText();
			String temp = editable.toString();
			if (temp != null) {
				int len = temp.length();
				// The manager's search state is reset, then each prefix is replayed from empty to
				// full. For "ab" the calls are setText(""), setText("a") and setText("ab"), and
				// each one synchronously runs afterTextChanged, so searchChosung rebuilds its
				// state one character at a time.
				if (len > 0) {
					editable.clear();
					mPhonebookManager.removeAllSearchChosung();

					for (int i = 0; i <= len; i++) {
						String a = (String) temp.subSequence(0, i);
						mKeypadEdit.setText(a);
					}

				} else {

					// Empty search text means a plain load: fetch the list, build the adapter and
					// keypad, then restore the scroll position and the selection.
					contactListItem = ((PhoneActivity) getActivity()).getContactListItem();

					initView1_1();
					initKeypad();
					if(mContactsListView != null) {
						// initView1_1 moved the list to row 0, so the saved top row is applied
						// again afterward.
						mContactsListView.setSelection(firstVisiblePosition);
					}
					if(selectedPosition != -1) {
						setDetailData(mPhoneBookAdapter, selectedPosition);
					}

					// initView1_1 and setDetailData both switch to the detail pane, so the keypad
					// pane is brought back last.
					setVisibleView(VISIBLE_TYPE_KEYPAD);

				}
			}
		}
	}

	@Override
	public void onPause() {
		SmartBoxLog.d(TAG, "onPause");
		super.onPause();

		SmartBoxLog.d(TAG, "onPause firstVisiblePosition = " + firstVisiblePosition);
		SmartBoxLog.d(TAG, "onPause selectedPosition = " + selectedPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		SmartBoxLog.d(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		SmartBoxLog.d(TAG, "onDestroyView");

		if (mKeypadEdit != null) {
			// Once the watcher is removed, later text changes no longer run afterTextChanged
			// against views that are going away.
			mKeypadEdit.removeTextChangedListener(this);
		}
		if (mContactsListView != null) {
			mContactsListView.setVisibility(View.GONE);
		}

		// Clearing the manager's search state here matches onResume, which assumes an empty state
		// before it replays the text.
		mPhonebookManager.removeAllSearchChosung();

		super.onDestroyView();

		firstVisiblePosition = 0;

	}

	@Override
	public void onDestroy() {
		SmartBoxLog.d(TAG, "onDestroy");
		super.onDestroy();

		if (mContactsCursor != null) {
			mContactsCursor.close();
		}

		if (photoBitmap != null) {
			// Recycled and nulled so the bitmap memory is freed and the field is not reused.
			photoBitmap.recycle();
			photoBitmap = null;
		}
	}

	/**
	 * Builds a new adapter over contactListItem, which may be null, selects row 0 and shows its
	 * detail. The favorite icon and photo are hidden for an empty list and left as they are for a
	 * null one. The subtitle gets the count as a string.
	 */
	public void initView1_1() {
		if(contactListItem != null) {
			if (contactListItem.size() == 0) {
				mIconFavorite.setEnabled(false);
				mIconFavorite.setVisibility(View.GONE);
				mImage.setVisibility(View.GONE);
			} else {
				mIconFavorite.setEnabled(true);
				mIconFavorite.setVisibility(View.VISIBLE);
				mImage.setVisibility(View.VISIBLE);
			}
		}

		mPhoneBookAdapter = new PhoneBookAdapter(getActivity(), R.layout.phonebook_adapter, contactListItem);

		mContactsListView.setAdapter(mPhoneBookAdapter);
		mContactsListView.setOnItemClickListener(this);
		mContactsListView.setSelection(0);

		setDetailData(mPhoneBookAdapter, 0);

		if(mSubTitle != null && contactListItem != null) {
			mSubTitle.setText(getString(R.string.contacts_subtitle, String.valueOf(contactListItem.size())));
		}

	}

	private void initKeypad(){
		// A new Keypad is built on the same view group on every call, starting in Korean, with the
		// KR/EN toggle buttons synced to match.
		mKeypad = new Keypad(getActivity(), mKeypadViewGroup);
		mKeypad.setKeyPadLanguage(Keypad.KOREAN);
		mKeypad.setKeypadClickListener(this);

		changeViewLanguage(Keypad.KOREAN);

		initSearchInitSoundData();
	}

	private void initSearchInitSoundData() {
		// Key enabling comes from the manager's entry 0 when there are contacts, and every key is
		// disabled for an empty list; a null list leaves the keys unchanged.
		if(contactListItem != null) {

			if (contactListItem.size() > 0) {
				ContactSearchData contactSearchData = mPhonebookManager.getContactSearchData(0);
				if (contactSearchData != null) {
					mKeypad.setEnglishButtonEnabled(contactSearchData.getEnglishKeyboardEnableList());
					mKeypad.setKoreanButtonEnabled(contactSearchData.getKoreanKeyboardEnableList());
				}
			} else { // clear keypad
				mKeypad.AllKoreanButtonSetDisable();
				mKeypad.AllEnglishButtonSetDisable();
			}
		}
	}

	private void setupViews(View v) {

		// upButton/downButton jump between sections through the manager, while
		// upButton2/downButton2 page by ONCE_SCROLL_COUNT rows on click and jump to either end on
		// long press.
		mScrollUpButton = (Button) v.findViewById(R.id.upButton);
		mScrollUpButton.setOnClickListener(this);

		mScrollDownButton = (Button) v.findViewById(R.id.downButton);
		mScrollDownButton.setOnClickListener(this);

		mBtnScrollUpSection = (Button) v.findViewById(R.id.upButton2);
		mBtnScrollUpSection.setOnClickListener(this);
		mBtnScrollUpSection.setOnLongClickListener(this);

		mBtnScrollDownSection = (Button) v.findViewById(R.id.downButton2);
		mBtnScrollDownSection.setOnClickListener(this);
		mBtnScrollDownSection.setOnLongClickListener(this);

		mContactsListView = (ListView) v.findViewById(R.id.contacts_list_non_click);
		mContactsListView.setVisibility(View.VISIBLE);

		mScrollUpButton.setVisibility(View.VISIBLE);
		mScrollDownButton.setVisibility(View.VISIBLE);
		mBtnScrollUpSection.setVisibility(View.VISIBLE);
		mBtnScrollDownSection.setVisibility(View.VISIBLE);

		mContactsListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		// The listener enables or disables the buttons while scrolling and snaps the list back to
		// firstVisiblePosition when scrolling stops.
		mContactsListView.setOnScrollListener(mOnScrollListener);

		mContantsEmptyView = (TextView) v.findViewById(R.id.contacts_empty);
		mContactsListView.setEmptyView(mContantsEmptyView);

		mImage = (ImageView) v.findViewById(R.id.contacts_pic);
		mName = (TextView) v.findViewById(R.id.contacts_name);
		mIconFavorite = (ImageView) v.findViewById(R.id.ico_favorite);

		mDetailList = (ListView) v.findViewById(R.id.contacts_detaillist);
		mDetailList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		// A detail row dials only when its tag is a PhoneItems and its title is the cellphone
		// string, the home string or the third literal label. ACTION_DIAL opens the dialer with
		// the number filled in and places no call.
		mDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(view.getTag() instanceof ItemOfPhoneBookAdpater.PhoneItems) {

					SmartBoxLog.d(TAG, "onItemClick :: onItemClick = " + position);

					ItemOfPhoneBookAdpater.PhoneItems mItem = (ItemOfPhoneBookAdpater.PhoneItems) view.getTag();
					if(mItem.itemTitle.equals(getString(R.string.cellphone))
							||mItem.itemTitle.equals(getString(R.string.home))
							||mItem.itemTitle.equals("회사")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mItem.item, null));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			}
		});

		mSubTitle = (TextView) v.findViewById(R.id.search_results);

		mBtnSearchVisible = (Button) v.findViewById(R.id.btn_searchVisible);
		mBtnSearchVisible.setOnClickListener(this);

		searchView(v);

	}	

	public void searchView(View v) {
		mContactDetailLayout = (LinearLayout) v.findViewById(R.id.contacts_detail_layout);
		mKeypadLayout = (LinearLayout) v.findViewById(R.id.contacts_keypad_layout);
		mKeypadViewGroup = (ViewGroup) v.findViewById(R.id.keypad);

		mKeypadEdit = (EditText) v.findViewById(R.id.input_text);
		// The field is not focusable, hides its cursor, and onTouch consumes every touch, so its
		// text changes only through the keypad callback and the delete button.
		mKeypadEdit.setKeyListener(DialerKeyListener.getInstance());
		mKeypadEdit.setOnClickListener(this);
		mKeypadEdit.addTextChangedListener(this);
		mKeypadEdit.setCursorVisible(false);
		mKeypadEdit.setOnTouchListener(this);
		mKeypadEdit.setFocusable(false);

		mBtnDelete = (Button) v.findViewById(R.id.delete);
		mBtnDelete.setOnClickListener(this);

		mBtnKr = (Button) v.findViewById(R.id.btn_kr);
		mBtnEn = (Button) v.findViewById(R.id.btn_en);
		mBtnKr.setOnClickListener(this);
		mBtnEn.setOnClickListener(this);
		mBgKrEn = (ImageView) v.findViewById(R.id.bg_kr_en);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upButton:
			if (mPhonebookManager != null) {
				// Direction 0 asks for the section above the current top row and 1 for the one
				// below; the result is mapped to a list index, and -1 leaves the list where it is.
				int position = mPhonebookManager.getSectionPosition(0,
						firstVisiblePosition);

				int listViewPosition = mPhonebookManager.getListPosition(position);
				if (listViewPosition != -1) {
					mContactsListView.setSelection(listViewPosition);
					firstVisiblePosition = listViewPosition;
				}
			}	
			break;
		case R.id.downButton:
			if (mPhonebookManager != null) {
				int position = mPhonebookManager.getSectionPosition(1,
						firstVisiblePosition);

				int listViewPosition = mPhonebookManager.getListPosition(position);
				if (listViewPosition != -1) {
					mContactsListView.setSelection(listViewPosition);
					firstVisiblePosition = listViewPosition; 
				}
			}
			break;
		case R.id.upButton2:
			setUpScroll();
			break;
		case R.id.downButton2:
			setDownScroll();	
			break;
		case R.id.delete:
			String temp = mKeypadEdit.getText().toString();
			if (temp != null && temp.length() > 0) {
				if (mPhonebookManager != null) {
					// The manager is notified before setText, because setText at once runs
					// afterTextChanged, which searches on the shortened text (or restores the full
					// list when it is empty).
					mPhonebookManager.requestBeforeSearchChosung();
					String a = temp.subSequence(0, temp.length() - 1).toString();
					mKeypadEdit.setText(a);
				}
			}
			break;
		case R.id.btn_kr:
			if(mKeypadViewGroup != null && mKeypad != null) {
				mKeypad.setKeyPadLanguage(Keypad.KOREAN);
				changeViewLanguage(Keypad.KOREAN);
			}
			break;
		case R.id.btn_en:
			if(mKeypadViewGroup != null && mKeypad != null) {
				mKeypad.setKeyPadLanguage(Keypad.ENGLISH);
				changeViewLanguage(Keypad.ENGLISH);
			}
			break;
		case R.id.btn_searchVisible:
			setVisibleView(VISIBLE_TYPE_KEYPAD);
			break;
		default:
			break;
		}
	}

	private void changeViewLanguage(int type) {
		// Any type other than Keypad.KOREAN is shown as English.
		if(type == Keypad.KOREAN) {
			mBgKrEn.setSelected(true);
			mBtnKr.setSelected(true);
			mBtnEn.setSelected(false);
		} else {
			mBgKrEn.setSelected(false);
			mBtnKr.setSelected(false);
			mBtnEn.setSelected(true);
		}
	}

	private void setVisibleView(int type) {

		if (type == VISIBLE_TYPE_KEYPAD) {

			// Visibility is set only when it differs from the target state.
			if (mContactDetailLayout.getVisibility() != View.GONE) {
				mContactDetailLayout.setVisibility(View.GONE);
			}
			if (mKeypadLayout.getVisibility() != View.VISIBLE) {
				mKeypadLayout.setVisibility(View.VISIBLE);
			}
		} else {

			if (mContactDetailLayout.getVisibility() != View.VISIBLE) {
				mContactDetailLayout.setVisibility(View.VISIBLE);
			}
			if (mKeypadLayout.getVisibility() != View.GONE) {
				mKeypadLayout.setVisibility(View.GONE);
			}
		}
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

				// The list is forced back to firstVisiblePosition, which only the buttons and
				// search updates change, so a drag by hand also ends on that row. Once that index
				// reaches the last row, it is replaced by the list's real top: with 50 rows,
				// setDownScroll sets 49, the list shows 43 to 49, and 43 is kept.
				mContactsListView.setSelection(firstVisiblePosition);
				setListControllButton();

				if (firstVisiblePosition >= mContactsListView.getCount() - 1) {
					firstVisiblePosition = mContactsListView.getFirstVisiblePosition();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, 
				int visibleItemCount, int totalItemCount) {
			// Only the contact list's scroll events update the buttons.
			if (mContactsListView.getId() == view.getId()) {

				if (firstVisibleItem == 0) {
					mScrollUpButton.setEnabled(false);
					mBtnScrollUpSection.setEnabled(false);
				} else {
					mScrollUpButton.setEnabled(true);
					mBtnScrollUpSection.setEnabled(true);
				}

				// Down is disabled once the last visible row reaches the end of the data.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					mScrollDownButton.setEnabled(false);
					mBtnScrollDownSection.setEnabled(false);
				} else {
					mScrollDownButton.setEnabled(true);
					mBtnScrollDownSection.setEnabled(true);
				}

			}
		}
	};

	private void setListControllButton() {
		// Runs when scrolling stops: down depends on the tracked top row, and up depends on the
		// list's actual first visible row.
		if (firstVisiblePosition >= mContactsListView.getCount() - 1) {
			mScrollDownButton.setEnabled(false);
		} else {
			mScrollDownButton.setEnabled(true);
		}

		if (mContactsListView.getFirstVisiblePosition() == 0){
			mScrollUpButton.setEnabled(false);
		} else {
			mScrollUpButton.setEnabled(true);
		}
	}

	private void setUpScroll() {
		// Pages up six rows, with a floor of 0: 4 goes to 0 and 10 goes to 4, in a 300 ms smooth
		// scroll.
		if (firstVisiblePosition < ONCE_SCROLL_COUNT) {
			firstVisiblePosition = 0;
			mContactsListView.smoothScrollToPositionFromTop(0, 0, 300);
		} else {
			firstVisiblePosition -= ONCE_SCROLL_COUNT;
			mContactsListView.smoothScrollToPositionFromTop(firstVisiblePosition, 0, 300);
		}
	}

	private void setDownScroll() {
		int lastPosition = mContactsListView.getLastVisiblePosition();
		mScrollDownButton.setEnabled(true);
		// The next page starts after the last visible row, except near the end. With 40 rows and
		// 30 last visible, the target is 31; with 36 last visible (36 > 34), the target is 39.
		if (lastPosition > mContactsListView.getCount() - ONCE_SCROLL_COUNT) {
			firstVisiblePosition = mContactsListView.getCount() - 1;
			mContactsListView.smoothScrollToPositionFromTop(firstVisiblePosition, 0, 300);	
		} else {
			firstVisiblePosition = lastPosition +1;
			mContactsListView.smoothScrollToPositionFromTop(firstVisiblePosition, 0, 300);
		}
	}

	private void setDetailView(ContactsData data) {
		ArrayList<ItemOfPhoneBookAdpater.PhoneItems> mContactsData = new ArrayList<ItemOfPhoneBookAdpater.PhoneItems>();

		// A missing photo falls back to the default drawable; the name falls back to the number
		// when it is empty.
		photoBitmap = loadContactsPhoto(data.photo_id);
		if (photoBitmap != null) {
			mImage.setImageBitmap(photoBitmap);
		} else {
			mImage.setImageResource(R.drawable.img_default_77x77);
		}

		if (data.displayName != null && data.displayName.length() > 0) {
			mName.setText(data.displayName);
		} else {
			mName.setText(data.number);
		}

		for (int i = 0; i < data.mDetailData.size(); i++) {
			// Each detail entry is a map read by the keys "Label" and "Number" and becomes one
			// PhoneItems row.
			ItemOfPhoneBookAdpater.PhoneItems phoneItems = new ItemOfPhoneBookAdpater.PhoneItems(
					data.mDetailData.get(i).get("Label"),
					data.mDetailData.get(i).get("Number"));

			mContactsData.add(phoneItems);
		}

		if(mIconFavorite != null) {
			// The favorite icon always stays visible here; only its enabled state shows whether
			// the contact is a favorite.
			if (checkFavorite(data.contactId)) {
				mIconFavorite.setEnabled(true);
			} else {
				mIconFavorite.setEnabled(false);
			}
		}

		mDetailAdapter = new ItemOfPhoneBookAdpater(getActivity(), R.layout.phone_items_adapter, mContactsData);

		mDetailList.setAdapter(mDetailAdapter);
		mDetailAdapter.notifyDataSetChanged();
	}

	/**
	 * Returning true marks the long press as handled; false is returned for any other view.
	 */
	public boolean onLongClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.upButton2:
			firstVisiblePosition = 0;
			// Both jumps use setSelection, which applies on a later layout pass; the delayed
			// message then re-reads the real top row into firstVisiblePosition.
			mContactsListView.setSelection(0);
			mHandler.sendEmptyMessageDelayed(0, 500);

			mScrollUpButton.setEnabled(false);
			mScrollDownButton.setEnabled(true);
			return true;
		case R.id.downButton2:
			mContactsListView.setSelection(mContactsListView.getAdapter().getCount());
			mHandler.sendEmptyMessageDelayed(0, 500);

			mScrollUpButton.setEnabled(true);
			mScrollDownButton.setEnabled(false);
			return true;
		}
		return false;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position indexes the adapter's current data, which may be search results, so
		// selectedPosition refers to that list.
		setDetailData(mPhoneBookAdapter, position);
		selectedPosition = position;
	}

	private void setDetailData(BaseAdapter adapter, int position) {
		ContactsData data = (ContactsData) adapter.getItem(position);

		if (data != null) {
			// Runs before setDetailView, which reads data.mDetailData.
			getAllDataOfContact(data.contactId, data);

			SmartBoxLog.d(TAG, "ContactsFragment]] setDetailData :: contactId = " + data.contactId);
			SmartBoxLog.d(TAG, "ContactsFragment]] setDetailData :: _id = " + data._id);

			setDetailView(data);

			// 2 is not VISIBLE_TYPE_KEYPAD, so the detail pane is shown.
			setVisibleView(2);
		}
	}

	public void afterTextChanged(Editable e) {
		String keyword = e.toString();

		// Empty text restores the full list and the keys' starting enabled state; any other text
		// is searched, and the results replace the list.
		if (keyword == null || "".equals(keyword)) {
			changeContactListView();
			initSearchInitSoundData();
			
			if(contactListItem != null) {
				mSubTitle.setText(getString(R.string.contacts_subtitle, String.valueOf(contactListItem.size())));
			}
			
		} else if (e.length() == 0) {
			changeContactListView();
			initSearchInitSoundData();

			if(contactListItem != null) {
				mSubTitle.setText(getString(R.string.contacts_subtitle, contactListItem.size()));
			}
			
		} else {

			changeSerachListView(mPhonebookManager.searchChosung(keyword));
			
			// When a search yields no indices, the list and resultList keep their previous
			// contents, so the subtitle shows the previous count.
			if(resultList != null) {
				mSubTitle.setText(getString(R.string.contacts_subtitle, String.valueOf(resultList.size())));
			}
		}
	}


	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Keeps the caret at the end so appended keys and deletes act on the last character.
		mKeypadEdit.setSelection(mKeypadEdit.getText().length());

	}	

	/**
	 * Keypad callback: the key text is appended, and the language argument is not used; setText
	 * then runs the search through afterTextChanged.
	 */
	public void onClick(String keyword, int language) {
		String inputKeyword = mKeypadEdit.getText().toString();
		inputKeyword = inputKeyword.concat(keyword);
		mKeypadEdit.setText(inputKeyword);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	private void changeSerachListView(ContactSearchData data) {
		if (data != null && data.getSearchResultIndex() != null && data.getSearchResultIndex().size() > 0) {

			if (mKeypad != null) {
				mKeypad.setEnglishButtonEnabled(data.getEnglishKeyboardEnableList());
				mKeypad.setKoreanButtonEnabled(data.getKoreanKeyboardEnableList());
			}

			// Only the first and last result indices are passed on: indices 3, 5 and 9 become
			// getSearchResultList(3, 9).
			int start = data.getSearchResultIndex().get(0).intValue();
			int end = data.getSearchResultIndex().get(data.getSearchResultIndex().size() - 1);
			resultList = mPhonebookManager.getSearchResultList(start, end);

			if(mPhoneBookAdapter != null) {
				mPhoneBookAdapter.setData(resultList);
				mPhoneBookAdapter.notifyDataSetChanged();
			}

			// New results are shown from the top, with the tracked row reset to match.
			mContactsListView.setSelection(0);
			firstVisiblePosition = 0;
		}
	}

	private void changeContactListView() {

		if(mContactsListView != null) {
			mContactsListView.setSelection(0);
		}

		firstVisiblePosition = 0;

		if(mPhoneBookAdapter != null) {
			// Puts the full list back into the same adapter instead of building a new one, which
			// keeps the click listener and the empty view wired.
			mPhoneBookAdapter.setData(contactListItem);
			mPhoneBookAdapter.notifyDataSetChanged();
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch on the edit field, so touches never reach its default handling.
		return true;
	}

}
