/*
 * Activity hosting three tabs (dialer, contacts, favorites), each a Fragment swapped into
 * main_fragment. onCreate wires the tab and back buttons, builds the fragments and a contact-image
 * loader, and registers a receiver that finishes the activity on ACTION_DESTROY_APPLICATION. Every
 * onResume reloads the contact list from ContactCache into PhoneBookManager, applies a number
 * passed in the launching intent to the dialer, and reattaches the current fragment. onDestroy
 * clears PhoneBookManager, recycles the loader and unregisters the receiver, mirroring onCreate.
 */
package com.garrora.ccing.phone;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garrora.ccing.phone.serach.PhoneBookManager;
import com.garrora.ccing.phone.util.AsyncContactImage3;
import com.garrora.ccing.wireless.launcher.activity.ScalingActivity;
import com.garrora.ccing.wireless.launcher.manager.ContactCache;
import com.lorrilia.ponincar.R;

import java.util.ArrayList;

public class PhoneActivity extends ScalingActivity implements View.OnClickListener {
    
    /**
     * 전화관련 Application Activity에 필요한 Protocol
     */
    public static final String ACTION_DESTROY_APPLICATION = "com.garrora.ccing.ACTION_DESTROY_APPLICATION";

    public enum FragmentType {
        TYPE_DIAL,
        TYPE_CONTACTS,
        TYPE_FAVORITE
    }
    
    private Button mPhoneTab;
    private Button mContactsTab;
    private Button mFavoritesTab;

    private Button mBtnBack;
    
    private ImageView mTailPhone;
    private ImageView mTailContact;
    private ImageView mTailFavorite;

    /**
     * The dialing and favorite fragments are created once and reused. onClick recreates the
     * contacts fragment when switching to it from another tab.
     */
    private DialingFragment mDialingFragment;
    private ContactsFragment mContactsFragment;
    private FavoriteFragment mFavoriteFragment;
    private Handler mHandler;
    private ArrayList<ContactsData> contactListItem;
	
	/**
	 * Shared with fragments through getAsyncContactImage and recycled in onDestroy.
	 */
	private AsyncContactImage3 task;
	
	
	/**
	 * Posts through mHandler so the list reload and the PhoneBookManager update run on the thread
	 * that created the handler, not the thread reporting completion.
	 */
	ContactCache.OnDataFinish finish = new ContactCache.OnDataFinish() {
		
		@Override
		public void onDataFinish() {
			mHandler.post(new Runnable() {
				public void run() {
					contactListItem = ContactCache.getInstance(getApplicationContext()).getContactList(); 
			        PhoneBookManager.getInstance().setContactDataList(contactListItem);
				}
				
			});
			
		}
	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setDisplayInfo(800,480);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_main);
        
        // Created in onCreate, so it is bound to the main thread's looper.
        mHandler = new Handler();

        mTailPhone = (ImageView)findViewById(R.id.tail_phone);
        mTailContact = (ImageView)findViewById(R.id.tail_contact);
        mTailFavorite = (ImageView)findViewById(R.id.tail_favorite);
        
        mPhoneTab = (Button)findViewById(R.id.phone_button);
        mContactsTab = (Button)findViewById(R.id.contacts_button);
        mFavoritesTab = (Button)findViewById(R.id.favorites_button);
        
        mBtnBack = (Button)findViewById(R.id.button_back);
        
        mPhoneTab.setOnClickListener(this);
        mContactsTab.setOnClickListener(this);
        mFavoritesTab.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        
        mDialingFragment = new DialingFragment();
        mContactsFragment = new ContactsFragment();
        mFavoriteFragment = new FavoriteFragment();
        
        // Marks the phone tab as selected at start, matching the dialing fragment that initLayout
        // shows when the container is empty.
        setupTitle(R.id.phone_button);
        
        task = new AsyncContactImage3(getApplicationContext());
        registerProtocolReceiver();
    }
    
    /**
     * If the container already holds a fragment, for example one restored by the FragmentManager,
     * that fragment is committed again; otherwise the dialer is shown.
     */
    protected void initLayout() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_fragment);
        if(fragment == null){
            /** Fragment부터 먼저 생성될 떄 고려 */
            changeFragment(mDialingFragment);
        }else{
            changeFragment(fragment);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
		// Reloaded on every resume so contacts changed while paused reach PhoneBookManager.
		contactListItem = ContactCache.getInstance(getApplicationContext()).getContactList(); 
        PhoneBookManager.getInstance().setContactDataList(contactListItem);
        
        // Runs before initLayout, so the dialer already has the passed number when it is placed.
        setCallNumberData();
        initLayout();
        
    }

    @Override
    protected void onPause() {
        super.onPause();
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PhoneBookManager.getInstance().clear();
        if(task != null ) 
        	task.recycle();
        unregisterProtocolReceiver();
    }

    public ArrayList<ContactsData> getContactListItem() {
    	return contactListItem;
    }
    
    public AsyncContactImage3 getAsyncContactImage() {
    	return task;
    }
    
    /**
     * Replaces whatever is in main_fragment. commitAllowingStateLoss avoids an exception when
     * called after state is saved, at the cost that the change may be lost if the activity is
     * restored.
     */
    public void changeFragment(Fragment fragment){
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    /**
     * Reads the extra keyed "android.intent.action.DIAL" and removes every hyphen by splitting and
     * rejoining. For example, "12-345-678" becomes {"12","345","678"} and then "12345678". With no
     * intent or no extra, the dialer is left unchanged.
     */
    private void setCallNumberData(){
        Intent getIntent = getIntent();
        if(getIntent != null){
            String getStr = getIntent.getStringExtra("android.intent.action.DIAL");
            if(getStr != null){
                String[] strArray = getStr.split("-");
                String number = "";
                for(int i=0; i<strArray.length; i++){
                    number = number + strArray[i];
                }
                mDialingFragment.setDirectSettingDialNumber(number);
            }
        }
    }
    
    /**
     * Keeps each tab button and its tail indicator in the same selected state. Any other id, such
     * as the back button's, leaves all six views as they were.
     */
    private void setupTitle(int id) {
        switch (id) {
            case R.id.phone_button:
                mPhoneTab.setSelected(true);
                mContactsTab.setSelected(false);
                mFavoritesTab.setSelected(false);
                
                mTailPhone.setSelected(true);
                mTailContact.setSelected(false);
                mTailFavorite.setSelected(false);
                break;
            case R.id.contacts_button:
                mPhoneTab.setSelected(false);
                mContactsTab.setSelected(true);
                mFavoritesTab.setSelected(false);
                
                mTailPhone.setSelected(false);
                mTailContact.setSelected(true);
                mTailFavorite.setSelected(false);
                break;
            case R.id.favorites_button:
                mPhoneTab.setSelected(false);
                mContactsTab.setSelected(false);
                mFavoritesTab.setSelected(true);
                
                mTailPhone.setSelected(false);
                mTailContact.setSelected(false);
                mTailFavorite.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The phone and favorites tabs replace the fragment only when not already selected. The
        // contacts tab always replaces it, reusing the instance when already selected and building
        // a new one otherwise.
        int id = view.getId();
        switch (id) {
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.phone_button:
                if (!mPhoneTab.isSelected()) {
                    changeFragment(mDialingFragment);
                }
                break;
            case R.id.contacts_button:
                if (!mContactsTab.isSelected()) {
                    mContactsFragment = new ContactsFragment();
                }
                changeFragment(mContactsFragment);
                break;
            case R.id.favorites_button:
                if (!mFavoritesTab.isSelected()) {
                    changeFragment(mFavoriteFragment);
                }
                break;
            default:
                break;
        }
        // Runs after the switch for every click; for the back button it falls to the default case.
        setupTitle(view.getId());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /** Phone 종료시 관련 Broadcast 수신 등록 */
    private void registerProtocolReceiver() {
        // Paired with unregisterProtocolReceiver in onDestroy; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        IntentFilter inFilter = new IntentFilter();
        inFilter.addAction(ACTION_DESTROY_APPLICATION);
        registerReceiver(mProtocolReceiver, inFilter);
    }
    
    private void unregisterProtocolReceiver() {
        unregisterReceiver(mProtocolReceiver);
    }
    
    private BroadcastReceiver mProtocolReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only ACTION_DESTROY_APPLICATION, so this check guards against
            // other callers of onReceive.
            if (action.equals(ACTION_DESTROY_APPLICATION)){
                finish();
            }
        }

       
    };
}
