/*
 * A dialer screen: keypad buttons append digits to a read-only field, and each change reformats
 * the number and reruns a substring search over the contact list held by ContactCache, showing
 * matches in a scrollable list with up and down buttons. keyPressed and setDirectSettingDialNumber
 * both end in searchData, which rebuilds contactListItem and a fresh adapter through
 * getContactLists; tapping a match loads its number and narrows the list through getContactLists2.
 * The call button fills an empty field from the first row, otherwise starts a dial intent.
 * firstVisiblePosition is shared by the scroll buttons, the scroll listener and mHandler.
 */
package com.garrora.ccing.phone;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrora.ccing.wireless.launcher.manager.ContactCache;
import com.lorrilia.ponincar.R;

import java.util.ArrayList;

public class DialingFragment extends Fragment implements View.OnClickListener, View.OnKeyListener, View.OnLongClickListener, TextWatcher, AdapterView.OnItemClickListener{
	private static final String TAG = "DialingActivity";
	
	/**
	 * Number of rows a tap on the up button moves back by; setDownScroll also uses it to decide
	 * when to jump straight to the last row.
	 */
	final int ONCE_SCROLL_COUNT = 6;

	Button mDialButton;
	private Button mScrollUpButton;
	private Button mScrollDownButton;
	EditText mDigitsEditText;
	TextView mSearchResultView;
	Button mDeleteButton;
	ListView mRecentList;
	SearchContactAdapter mSearchAdapter;
	/**
	 * Row the scroll buttons treat as the list top; set by setUpScroll, setDownScroll and mHandler
	 * message 0, and reapplied with setSelection when scrolling stops.
	 */
	private int firstVisiblePosition;
	
	/**
	 * Matches from the last search, rebuilt as a new list on each getContactLists or
	 * getContactLists2 call and indexed by onItemClick with the tapped row position.
	 */
	private ArrayList<ContactsData> contactListItem;
	boolean bTouched = false;
	
	/**
	 * List modes held in nMode; searchData always sets CONTACT_LIST, so onItemClick takes its
	 * contact branch once any search has run.
	 */
	final int RECENT_LIST = 0;
	final int CONTACT_LIST = 1;
	
	/**
	 * Posts the cache's finish callback onto the thread that built this fragment, so the list is
	 * read and the views are touched there.
	 */
	Handler handler = new Handler();
    /**
     * Snapshot of the cached contacts that every search scans; replaced when the cache reports it
     * has finished loading.
     */
    private ArrayList<ContactsData> chosungList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nMode = -1;
		chosungList = ContactCache.getInstance(getActivity()).getChosungList();
		// The cache may finish after this point; the callback reloads the list and reruns the
		// search, and the getActivity check skips that once the fragment is detached.
		ContactCache.getInstance(getActivity()).setOnDataFinish(new ContactCache.OnDataFinish() {

			@Override
			public void onDataFinish() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(getActivity() != null){
							chosungList = ContactCache.getInstance(getActivity()).getChosungList();
							searchData();
						}
					}
				});
			}
		});
		
		// Registered for the life of the fragment and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);//普通电话状态  
		getActivity().registerReceiver(mBroadcastReceiver, filter);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				if (phoneState != null) {					
					if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {//闲置
						// A return to idle reruns the search 500 ms later through mHandler message
						// 1; the ringing and off-hook states do nothing.
						mHandler.sendEmptyMessageDelayed(1, 500);
                    } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)){ //响铃
                    }  else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){ //接听/拨号
                    }
				}
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialing_activity, container,
				false);
		// setupViews must run before any searchData call, which reads the digit field and the
		// list.
		setupViews(view);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Rebuilds the results each time the fragment resumes.
		searchData();		
	}

	@Override
	public void onPause() {

		
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; removing message 1 keeps a delayed search from
		// running after destroy.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		mHandler.removeMessages(1);
		super.onDestroy();

	}
	
	@Override
	public void onDetach() {
		
		super.onDetach();
		if(mRecentList != null)
			mRecentList.setVisibility(View.GONE);
		
	}
	
	/**
	 * Filters chosungList into a new contactListItem, binds a new adapter to mRecentList and
	 * returns the match count. A contact matches when its chosungName or number contains the
	 * query; a query with dashes is tried dash-free first, then as typed, so "010-12" is tested as
	 * "01012" and then "010-12". With no match the empty view shows the no-result text and 0 is
	 * returned; a null chosungList gives an empty list.
	 */
	private int getContactLists(String search) {
		String searchDash = null;
		if (search.contains("-")) {
			searchDash = search.replace("-", "");
		}
		contactListItem = new ArrayList<ContactsData>();
		if(chosungList != null){
			for (int i = 0; i < chosungList.size(); i++) {
				ContactsData contact = chosungList.get(i);
				if ((searchDash != null) && (contact.chosungName.contains(searchDash)
						|| contact.number.contains(searchDash))){						
					contactListItem.add(contact);
				}
				else if ((search != null) && (contact.chosungName.contains(search)
						|| contact.number.contains(search)))
							
					contactListItem.add(contact);
			}
		}
		// The cast means the fragment must sit in a PhoneActivity, whose image loader the adapter
		// uses.
		mSearchAdapter = new SearchContactAdapter(getActivity()
				.getApplicationContext(), R.layout.search_adapter,
				contactListItem);
		mSearchAdapter
				.setAyncConatactImage(((PhoneActivity) getActivity())
						.getAsyncContactImage());
		mRecentList.setAdapter(mSearchAdapter);
		if (contactListItem.size() > 0) {
			return contactListItem.size();
		} else {
			TextView dialing_empty = (TextView) getActivity().findViewById(R.id.dialing_empty);
			dialing_empty.setText(getString(R.string.no_search_result));
			
			return 0;
		}
	}
	
	/**
	 * Same as getContactLists except that numbers must equal the query or its dash-free form
	 * instead of containing it, so after a row tap the list narrows to entries with that exact
	 * number; names still match by containment.
	 */
	private int getContactLists2(String search) {
		String searchDash = null;
		if (search.contains("-")) {
			searchDash = search.replace("-", "");
		}
		contactListItem = new ArrayList<ContactsData>();
		for (int i = 0; i < chosungList.size(); i++) {
			ContactsData contact = chosungList.get(i);
			
			if ((searchDash != null) && ((contact.chosungName.contains(searchDash)
					|| contact.number.equals(searchDash)))){
				
				contactListItem.add(contact);
				
			}
			else if ((search != null) && (contact.chosungName.contains(search)
					|| contact.number.equals(search)))
					
				contactListItem.add(contact);
		}
		mSearchAdapter = new SearchContactAdapter(getActivity()
				.getApplicationContext(), R.layout.search_adapter,
				contactListItem);
		mSearchAdapter
				.setAyncConatactImage(((PhoneActivity) getActivity())
						.getAsyncContactImage());
		mRecentList.setAdapter(mSearchAdapter);
		if (contactListItem.size() > 0) {
			return contactListItem.size();
		} else {
			TextView dialing_empty = (TextView) getActivity().findViewById(R.id.dialing_empty);
			dialing_empty.setText(getString(R.string.no_search_result));
			
			return 0;
		}
	}
	
	/**
	 * Initialize the call buttons.
	 */
	private void setupViews(View view) {
		// Wires the keypad and control views to this fragment's listeners; one, zero, delete, the
		// digit field and the scroll buttons also get long-click handling.
		mScrollUpButton = (Button) view.findViewById(R.id.upButton);
		mScrollUpButton.setOnClickListener(this);
		mScrollUpButton.setOnLongClickListener(this);
		mScrollDownButton = (Button) view.findViewById(R.id.downButton);
		mScrollDownButton.setOnClickListener(this);
		mScrollDownButton.setOnLongClickListener(this);
		mSearchResultView = (TextView) view.findViewById(R.id.search_results);
		// The field takes no touch and no focus, so digits arrive only through the keypad buttons,
		// and DialerKeyListener limits typed keys to dialer characters.
		mDigitsEditText = (EditText) view.findViewById(R.id.input_text);
		mDigitsEditText.setKeyListener(DialerKeyListener.getInstance());
		mDigitsEditText.setOnClickListener(this);
		mDigitsEditText.setOnKeyListener(this);
		mDigitsEditText.setOnLongClickListener(this);
		mDigitsEditText.addTextChangedListener(this);
		mDigitsEditText.setCursorVisible(false);
		mDigitsEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mDigitsEditText.setFocusable(false);
	
		
		View one = view.findViewById(R.id.one);
		one.setOnClickListener(this);
		one.setOnLongClickListener(this);
		view.findViewById(R.id.two).setOnClickListener(this);
		view.findViewById(R.id.three).setOnClickListener(this);
		view.findViewById(R.id.four).setOnClickListener(this);
		view.findViewById(R.id.five).setOnClickListener(this);
		view.findViewById(R.id.six).setOnClickListener(this);
		view.findViewById(R.id.seven).setOnClickListener(this);
		view.findViewById(R.id.eight).setOnClickListener(this);
		view.findViewById(R.id.nine).setOnClickListener(this);
		view.findViewById(R.id.star).setOnClickListener(this);
		View zero = view.findViewById(R.id.zero);
		zero.setOnClickListener(this);
		zero.setOnLongClickListener(this);
		view.findViewById(R.id.pound).setOnClickListener(this);
	
		mDeleteButton = (Button) view.findViewById(R.id.delete);
		mDeleteButton.setOnClickListener(this);
		mDeleteButton.setOnLongClickListener(this);
		
		mDialButton = (Button) view.findViewById(R.id.call);
		mDialButton.setOnClickListener(this);
		
		final TextView emptyView = (TextView) view.findViewById(R.id.dialing_empty);
		mRecentList = (ListView) view.findViewById(R.id.recentlist_nonclick);

			mRecentList.setVisibility(View.VISIBLE);
			mScrollUpButton.setVisibility(View.VISIBLE);
			mScrollDownButton.setVisibility(View.VISIBLE);
			mRecentList.setOverScrollMode(View.OVER_SCROLL_NEVER);
			mRecentList.setOnScrollListener(mOnScrollListener);
			
			// set empty view
			mRecentList.setEmptyView(emptyView);
			mRecentList.setOnItemClickListener(this);

		
		// A number set by setDirectSettingDialNumber before the views existed is applied here once
		// and then cleared.
		if (mDirectSettingDialNumber != null) {
			mDigitsEditText.clearComposingText(); // strip the composing
													// information
			mDigitsEditText.setText(mDirectSettingDialNumber);
			mDirectSettingDialNumber = null;
		}
	}

	/**
	 * @return True if the phone's digit EditText fields is currently empty.
	 */
	private boolean isDigitsEmpty() {
		Editable number = mDigitsEditText.getEditableText();
		return  number.length() == 0; 
	}

	/**
	 * Searches with the field text as shown, including the separators added by formatting, then
	 * shows the match count in the header.
	 */
	public void searchData(){
		String search = mDigitsEditText.getEditableText().toString();
			getContactLists(search);
			nMode = CONTACT_LIST;
			mSearchResultView.setText(getString(R.string.search_result) + " ("
					+ contactListItem.size() + ")");
				
		

	}
	
	public void changeSearchList(String number){
		getContactLists2(number);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Keeps the caret at the end after each change, since digits are only appended or removed
		// at the end.
		mDigitsEditText.setSelection(mDigitsEditText.getText().length());

	}

	// handle key events
	private void keyPressed(int keyCode) {
		// Caps the field at 50 characters, separators included; delete still works at the cap.
		if (mDigitsEditText.getText().length() == 50
				&& keyCode != KeyEvent.KEYCODE_DEL) {
			return;
		} else {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DEL:
			String sstr = mDigitsEditText.getText().toString();
			if (sstr.length() > 0) {
				// If the character before the last is a dash, both go so no dash is left trailing:
				// "010-1" becomes "010".
				if (sstr.length() > 1
						&& sstr.charAt(sstr.length() - 2) == '-') {
					sstr = sstr.subSequence(0, sstr.length() - 2).toString();
					mDigitsEditText.setText(sstr);
				} else {
					CharSequence bstr = sstr.subSequence(0, sstr.length() - 1);
					mDigitsEditText.setText(bstr);
				}
			}
			break;
		case KeyEvent.KEYCODE_0: {
			mDigitsEditText.append("0");
		}
			break;
		case KeyEvent.KEYCODE_1: {
			mDigitsEditText.append("1");
		}
			break;
		case KeyEvent.KEYCODE_2: {
			mDigitsEditText.append("2");
		}
			break;
		case KeyEvent.KEYCODE_3: {
			mDigitsEditText.append("3");
		}
			break;
		case KeyEvent.KEYCODE_4: {
			mDigitsEditText.append("4");
		}
			break;
		case KeyEvent.KEYCODE_5: {
			mDigitsEditText.append("5");
		}
			break;
		case KeyEvent.KEYCODE_6: {
			mDigitsEditText.append("6");
		}
			break;
		case KeyEvent.KEYCODE_7: {
			mDigitsEditText.append("7");
		}
			break;
		case KeyEvent.KEYCODE_8: {
			mDigitsEditText.append("8");
		}
			break;
		case KeyEvent.KEYCODE_9: {
			mDigitsEditText.append("9");
		}
			break;
		case KeyEvent.KEYCODE_STAR: {
			mDigitsEditText.append("*");
		}
			break;
		case KeyEvent.KEYCODE_POUND: {
			mDigitsEditText.append("#");
		}
			break;
		case KeyEvent.KEYCODE_PLUS:
			mDigitsEditText.append("+");
			break;
		}
		
			// Shrinks the font past 15 characters; the length checked is the text before it is
			// reformatted below.
			if (mDigitsEditText.getText().length() > 15) {
				mDigitsEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28.0f);
			} else {
				mDigitsEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32.0f);
			}
		
		// Reformats the whole text with the platform's number formatting, which may insert or move
		// separators, then reruns the search on the result.
		mDigitsEditText.setText(PhoneNumberUtils.formatNumber(mDigitsEditText.getEditableText()
				+ ""));	
		searchData();
		
			// Hides the caret again when it sits at the end, undoing the long-press on the field
			// that showed it.
			int length = mDigitsEditText.length();
			if (length == mDigitsEditText.getSelectionStart()
					&& length == mDigitsEditText.getSelectionEnd()) {
				mDigitsEditText.setCursorVisible(false);
			}
		}
		
	}

	/**
	 * Message 0, sent 500 ms after a long-press jump, records where the list landed; message 1,
	 * sent after a call goes idle, reruns the search. Returning false lets the handler's own
	 * handleMessage run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				firstVisiblePosition = mRecentList.getFirstVisiblePosition();
			}
			else if (msg.what == 1) {
				searchData();
			}
			return false;
		}
	});

	@Override
	public boolean onLongClick(View view) {
		Editable digits = mDigitsEditText.getText();
		switch (view.getId()) {
		// A long press on zero enters a plus sign.
		case R.id.zero:
			keyPressed(KeyEvent.KEYCODE_PLUS);
			return true;
		// A long press on delete clears the whole number and restores the full search.
		case R.id.delete:
			digits.clear();
			mDeleteButton.setPressed(false);
			// clear dial text
			searchData();
			return true;

		case R.id.input_text:
			mDigitsEditText.setCursorVisible(true);// for lost cursor
			return false;
		// Jumps straight to the first or last row; the delayed message 0 then stores the resulting
		// first visible row for the scroll buttons.
		case R.id.upButton: {
			mRecentList.setSelection(0);
			mHandler.sendEmptyMessageDelayed(0, 500);

			return true;
		}
		case R.id.downButton: {
			mRecentList.setSelection(mRecentList.getCount() - 1);
			mHandler.sendEmptyMessageDelayed(0, 500);

			return true;
		}

		}
		return false;
	}

	/**
	 * Handle dialer key events
	 */
	private void dialButtonPressed() {
		// With an empty field the call button copies the first row's number into the field instead
		// of dialing, so a second press dials it; the row is cast to ContactsData to match the
		// adapter from getContactLists.
		if (isDigitsEmpty()) { 
			ContactsData firstItem = mRecentList.getCount() > 0 ? (ContactsData) mRecentList.getItemAtPosition(0) : null;
            if (firstItem != null) {
				mDigitsEditText.setCursorVisible(false);
            	mDigitsEditText.clearComposingText(); 
            	if (firstItem.number == null) {
            		return;
            	}
            	mDigitsEditText.setText(PhoneNumberUtils.formatNumber(firstItem.number));
            }
		} else {
			// ACTION_DIAL opens the dialer with the number filled in rather than placing the call;
			// the text keeps its formatting separators.
			Uri uri = Uri.fromParts("tel", mDigitsEditText.getText().toString(), null);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Holds a number handed in before the views exist, for setupViews to apply.
	 */
	private String mDirectSettingDialNumber = "";

	// 다른 곳에서 전화 번호를 셋팅해줄 때 사용한다.

	public void setDirectSettingDialNumber(String number) {
		// Formats first; before the views are built the number is held for setupViews, otherwise
		// it is shown and searched at once.
		if (number != null) {
			number = PhoneNumberUtils.formatNumber(number);
		}

		if (mDigitsEditText == null) {
			mDirectSettingDialNumber = number;
		} else {
			mDigitsEditText.clearComposingText();
			mDigitsEditText.setText(number);
			searchData();
		}

	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		switch (view.getId()) {
		case R.id.input_text: {
			// Enter on the digit field acts as the call button; other keys fall through to default
			// handling.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				dialButtonPressed();
				return true;
			}
		}
		}
		return false;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.call: {
			dialButtonPressed();
			break;
		}
		case R.id.delete: {
			keyPressed(KeyEvent.KEYCODE_DEL);
			break;
		}
		case R.id.one: {
			keyPressed(KeyEvent.KEYCODE_1);
			break;
		}
		case R.id.two: {
			keyPressed(KeyEvent.KEYCODE_2);
			break;
		}
		case R.id.three: {
			keyPressed(KeyEvent.KEYCODE_3);
			break;
		}
		case R.id.four: {
			keyPressed(KeyEvent.KEYCODE_4);
			break;
		}
		case R.id.five: {
			keyPressed(KeyEvent.KEYCODE_5);
			break;
		}
		case R.id.six: {
			keyPressed(KeyEvent.KEYCODE_6);
			break;
		}
		case R.id.seven: {
			keyPressed(KeyEvent.KEYCODE_7);
			break;
		}
		case R.id.eight: {
			keyPressed(KeyEvent.KEYCODE_8);
			break;
		}
		case R.id.nine: {
			keyPressed(KeyEvent.KEYCODE_9);
			break;
		}
		case R.id.zero: {
			keyPressed(KeyEvent.KEYCODE_0);
			break;
		}
		case R.id.star: {
			keyPressed(KeyEvent.KEYCODE_STAR);
			break;
		}
		case R.id.pound: {
			keyPressed(KeyEvent.KEYCODE_POUND);
			break;
		}
		case R.id.upButton: {
			setUpScroll();
			break;
		}
		case R.id.downButton: {
			setDownScroll();
			break;
		}
		}
	}
	
	private int nMode = -1;

	/**
	 * Enables down unless the stored row is at or past the last row, and up unless the list shows
	 * its first row.
	 */
	private void setListControllButton() {		

		if (firstVisiblePosition >= mRecentList.getCount() - 1) {
			mScrollDownButton.setEnabled(false);
		}
		else
		{
			mScrollDownButton.setEnabled(true);
		}
		
		if (mRecentList.getFirstVisiblePosition() == 0) {
			mScrollUpButton.setEnabled(false);
		}
		else
		{
			mScrollUpButton.setEnabled(true);
		}
		
	}

	/**
	 * Moves the stored top row up by ONCE_SCROLL_COUNT, clamping at 0, and scrolls there over 300
	 * ms: from row 10 it goes to 4, from row 3 to 0.
	 */
	private void setUpScroll() {
		int firstVisibleItem = firstVisiblePosition;

		if (firstVisibleItem < ONCE_SCROLL_COUNT) {
			firstVisibleItem = 0;
			firstVisiblePosition = 0;
			mRecentList.smoothScrollToPositionFromTop(0, 0, 300);
		} else {
			firstVisibleItem = (firstVisibleItem) - ONCE_SCROLL_COUNT;	
			firstVisiblePosition = firstVisibleItem;
			mRecentList.smoothScrollToPositionFromTop(firstVisibleItem, 0, 300);
		}

	}

	/**
	 * Makes the row after the last visible one the new top, or jumps to the last row when too few
	 * remain. With 20 rows, last visible 5 scrolls to 6; last visible 15 is past 20 minus 6, so it
	 * scrolls to 19.
	 */
	private void setDownScroll() {
		int position = mRecentList.getLastVisiblePosition();
		mScrollDownButton.setEnabled(true);
		if (position > mRecentList.getCount() - ONCE_SCROLL_COUNT) {
			position = mRecentList.getCount() - 1;			
			firstVisiblePosition = position;
			mRecentList.smoothScrollToPositionFromTop(position , 0, 300);
		} else {
			position = position + 1;
			firstVisiblePosition = position;
			mRecentList.smoothScrollToPositionFromTop(position, 0, 300);
		}

	}
	
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				// When scrolling stops, snaps to the stored row and updates the buttons; if the
				// stored row is the last one, it is replaced with the real first visible row so
				// the next up press starts from what is shown.
				mRecentList.setSelection(firstVisiblePosition);
				setListControllButton();
				
				if (firstVisiblePosition >= mRecentList.getCount() - 1) 
					firstVisiblePosition = mRecentList.getFirstVisiblePosition();

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Updates the buttons live while scrolling: up is off at the first row, down is off
			// once the last row is on screen.
			if (firstVisibleItem == 0) {
				mScrollUpButton.setEnabled(false);
			}
			else
			{
				mScrollUpButton.setEnabled(true);
			}
			
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				mScrollDownButton.setEnabled(false);
			}
			else
			{
				mScrollDownButton.setEnabled(true);
			}
		}

	};

	/**
	 * Loads the tapped row's formatted number into the field and narrows the list to entries with
	 * that number. In contact mode the position indexes contactListItem, which backs the adapter
	 * set last; otherwise the row is read from the list as ItemsOfCursor. The header count is then
	 * refreshed from the narrowed list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		bTouched = true;
		if (nMode == CONTACT_LIST) {
			if (contactListItem != null && contactListItem.size() > 0) {
				if (contactListItem.get(position) == null)
					;
				else if (contactListItem.get(position) instanceof ContactsData) {
					ContactsData contact = contactListItem
							.get(position);

					mDigitsEditText.clearComposingText();
					mDigitsEditText.setText(PhoneNumberUtils
							.formatNumber(contact.number));
					
					mDigitsEditText.setSelection(mDigitsEditText.getEditableText().length());
					// The exact-match search is given the stored number, so the tapped contact is
					// always among the results.
					changeSearchList(contact.number);
				}
			}
		} 
		else {
			if ((mRecentList.getCount() > 0)
					&& mRecentList.getItemAtPosition(position) instanceof ItemsOfCursor) {
				ItemsOfCursor callLog = (ItemsOfCursor) mRecentList
						.getItemAtPosition(position);
				 
				mDigitsEditText.clearComposingText();
				mDigitsEditText.setText(PhoneNumberUtils
						.formatNumber(callLog.number));
				
				mDigitsEditText.setSelection(mDigitsEditText.getEditableText().length());
				changeSearchList(callLog.number);
			}
		}
		
		if (contactListItem != null) {
			mSearchResultView.setText(getString(R.string.search_result) + " ("
					+ contactListItem.size() + ")");
		}
	}

}
