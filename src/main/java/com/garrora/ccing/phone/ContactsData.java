/*
 * Holds one contact for the phone screens: ids, display name, chosung name and sound, phone number
 * with its last digits, group and photo ids, and a detail list of label/number maps. Only the two
 * constructors that take a chosung argument strip dashes and derive tailNumber. All three turn a
 * null number into an empty string.
 */
package com.garrora.ccing.phone;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsData {
    public String _id;
    public String displayName;
    public String chosungName, chsoungSound;
    public String number, tailNumber;
    public int groupId;
    public long contactId;
    public long photo_id;

    /**
     * Filled by DetailFragment.getAllDataOfContact, one map per phone label, keyed by that
     * fragment's ITEM_TYPE and ITEM_DATA values.
     */
    ArrayList<HashMap<String, String>> mDetailData = new ArrayList<HashMap<String,String>>();
    /**
     * Keeps the number with its dashes, and leaves chosungName, chsoungSound and tailNumber null.
     */
    public ContactsData(String id, String name, long contact, String phoneNumber, int group, long photoId) {
        displayName = name;
        _id = id;
        contactId = contact;
        if(phoneNumber == null) number = "";
        else number = phoneNumber;
        groupId = group;
        photo_id = photoId;
    }
    public ContactsData(String id, String name,String chosung, long contact, String phoneNumber, int group, long photoId) {
        displayName = name;
        chosungName = chosung;
        _id = id;
        contactId = contact;
        groupId = group;
        photo_id = photoId;
        if(phoneNumber == null) { number = "";
        }else {
            // Example: "010-1234-5678" becomes "01012345678" with tailNumber "5678", while "119"
            // is its own tail.
            number = phoneNumber.replace("-", "");
             if(number.length() > 4)
                tailNumber = number.substring(number.length()-4);
             else
                 tailNumber = number;
        }
    }

    public ContactsData(String id, String name,String chosung, long contact, String phoneNumber, int group, long photoId, String sound) {
		  displayName = name;
	      chosungName = chosung;
	      _id = id;
	      contactId = contact;
	      groupId = group;
	      photo_id = photoId;
	      chsoungSound = sound;
	        // Same number handling as the seven-argument constructor; a null number leaves
	        // tailNumber null.
	        if(phoneNumber == null) { number = "";
	        }else {
	            number = phoneNumber.replace("-", "");
	             if(number.length() > 4)
	                tailNumber = number.substring(number.length()-4);
	             else
	                 tailNumber = number;
	        }
	    }
}
