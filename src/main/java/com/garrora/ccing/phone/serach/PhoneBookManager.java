/*
 * Keeps one shared, locale-dependent index over a contact list, and searches it one typed initial
 * sound at a time. setContactDataList must run first: it splits the incoming list into sections by
 * groupId, stores a sorted copy, and pushes a base search entry whose keyboard flags mark the
 * section keys that have contacts. Each character passed to searchChosung pushes a new entry onto
 * contactSearchDataList. For one character the entry takes a whole section's range; for more it
 * narrows the previous entry's matches. It also flags which keys can follow. The request methods
 * pop that stack back toward the base entry.
 */
package com.garrora.ccing.phone.serach;

import com.garrora.ccing.phone.ContactsData;
import com.garrora.ccing.wireless.launcher.util.HangulUtils;
import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class PhoneBookManager {

	private static final String TAG = "ContactsActivity";
	/**
	 * Created lazily by getInstance and set back to null by clear, so the next getInstance call
	 * builds a fresh manager.
	 */
	private static PhoneBookManager mUniqueInstance;
    private PhoneBookManager() {
    	 section = new ArrayList<Section>();
    	 contactSearchDataList = new ArrayList<ContactSearchData>();
    }
    public static PhoneBookManager getInstance()
    {
         if (mUniqueInstance  == null) // 첫번째로 싱글턴 객체를 요청하면
        {
            mUniqueInstance = new PhoneBookManager();
        }
        return mUniqueInstance;
    }
	
    /**
     * Copy of the last list given to setContactDataList, sorted by chsoungSound; search result
     * indexes point into this list.
     */
    private ArrayList<ContactsData> contactListItem;
    /**
     * Section starts in groupId order; each key is an index into the initial-sound table for the
     * current locale.
     */
    private ArrayList<Section> section;
    /**
     * Stack of search states: index 0 is the base entry from initSectionSearchItem, and each typed
     * character pushes one more.
     */
    private ArrayList<ContactSearchData> contactSearchDataList;
    /**
     * Holds the list most recently returned by getSearchResultList; each call replaces it with a
     * new list.
     */
    private ArrayList<ContactsData> result;
    
    /**
     * A null list is ignored and keeps the previous state; otherwise sections and the whole search
     * stack are rebuilt from scratch.
     */
    public void setContactDataList(ArrayList<ContactsData> dataList){
    	if(dataList!=null){
    		section.clear();
    		contactSearchDataList.clear();
	    	Locale locale = Locale.getDefault();
			String displayName = locale.getDisplayName();
			// A default locale whose display name contains the Korean language name picks Hangul
			// sections; any other locale picks the alphabet mapping.
			if(displayName.contains("한국어")){
				setSectionAdpater(dataList);
			}else{
				setSectionForAlphabet(dataList) ;
			}
			contactListItem = new ArrayList<ContactsData>();
    		int len = dataList.size();
    		for(int index=0 ; index < len ; index++){
    			contactListItem.add(dataList.get(index));
        	}
    		// Collections.sort is stable, so sorting by length first matters: the locale
    		// comparators return 0 for equal prefixes, and shorter entries then stay before longer
    		// ones.
    		Collections.sort(contactListItem, sizeComparator);
    		if(displayName.contains("한국어")){
    			Collections.sort(contactListItem, koreaComparator);
  			}else{
  		    	Collections.sort(contactListItem, englishComparator);
  			} 
    	}
    }
    
    /**
     * Scans dataList once per table index and records where the first contact of that groupId
     * sits. For groupIds [0,0,2,2,5] this gives sections (0,0), (2,2) and (5,4); groups with no
     * contact get no section.
     */
    private void setSectionAdpater(ArrayList<ContactsData> dataList){
    	Section section;
    	if(dataList!=null){
    		int j = 0;
    		int dailDataSize = dataList.size();
    		int len = HangulUtils.MULTIPLE_INITIAL_SOUND.length;
    		for(int index =0; index < len ; index++){
        		for(int k = j; k < dailDataSize ; k++){
                    if(index == dataList.get(k).groupId){
                    	section = new Section();
                    	section.key = index;
                    	section.position = k;
                    	this.section.add(section);
                    	// The next search starts at this match, so each section position is at or
                    	// after the previous one; this only finds every group if dataList is
                    	// grouped in ascending groupId order.
                    	j=k;
                        break;
                    }
                }
            }
    		initSectionSearchItem(this.section);
    	}
    }
    
    /**
     * Like setSectionAdpater, but it matches groupId against
     * INITIAL_ALPHABET_CHOSUNG_NUMBER[index], and the key stored is the position in that table,
     * not the groupId.
     */
    private void setSectionForAlphabet(ArrayList<ContactsData> dataList) {
    	Section section;
    	if(dataList!=null){
    		int j = 0;
    		int len = HangulUtils.INITIAL_ALPHABET_CHOSUNG_NUMBER.length;
    		int dailDataSize = dataList.size();
    		for(int index =0; index < len ; index++){
        		int selectedPostion = HangulUtils.INITIAL_ALPHABET_CHOSUNG_NUMBER[index];
        		for(int k = j; k < dailDataSize ; k++){
                    if(selectedPostion == dataList.get(k).groupId){
                    	section = new Section();
                    	section.key = index;
                    	section.position = k;
                    	this.section.add(section);
                    	j=k;
                        break;
                    }
                }
        		try{
        			// Runs once per table entry, so the loop takes at least 10 ms times the table
        			// length; an interruption is swallowed.
        			Thread.sleep(10);
        		}catch(Exception e){}
            }
    		initSectionSearchItem(this.section);
    	}
	}
    
    // flag가 0이면 이전(현재) 섹션, 아니면 다음 섹션의 인덱스를 돌려준다
    public int getSectionPosition(int flag, int position){
    	// Maps a list position to a section index. With section starts [0,5,10], position 7 gives
    	// 1 for flag 0 and 2 otherwise, and position 5 gives 0 or 2. With no sections, or a
    	// position before the first start, the result is 0.
    	int result = 0;
    	if(section!=null){
			int length = section.size();
			if(length > 0){
				int selectPosition = 0;
				SmartBoxLog.w(TAG, "getSectionPosition]] firstVisiblePosition = " + position);
				
				for(int i=0; i<length; i++){
					int correctPosition = section.get(i).position;
					SmartBoxLog.w(TAG, "getSectionPosition]] start = " + correctPosition);
					// On the last section there is no next start to compare with, so only a
					// position past or at this start picks it.
					if(i+1 >= length){
						SmartBoxLog.e(TAG, "getSectionPosition]] 0000000000000000");
						if(correctPosition > position){
							result = selectPosition;
							break;
						}else{
							if(flag == 0){
							// Example: starts [0,5,10], position 10, flag 0 gives 1, because a
							// position exactly on a start steps back one section.
							selectPosition = correctPosition == position ? Math.max(i-1, 0) : i;
							SmartBoxLog.i(TAG, "getSectionPosition]] result 1= " + selectPosition);
							result =  selectPosition;
							break;
							}else{
								selectPosition = i;
								SmartBoxLog.i(TAG, "getSectionPosition]] result 2= " + selectPosition);
								result = selectPosition;
								break;
							}
						}
					}else{
						SmartBoxLog.e(TAG, "getSectionPosition]] 11111111111111");
						int nextCorrectPosition = section.get(i+1).position;
						SmartBoxLog.w(TAG, "getSectionPosition]] end = " + nextCorrectPosition);
						// Strictly inside a section: flag 0 returns this section and any other
						// flag returns the next one.
						if( (correctPosition<position && position < nextCorrectPosition)){
							SmartBoxLog.e(TAG, "getSectionPosition]] **************");
							if(flag == 0){
								selectPosition = i;
								SmartBoxLog.i(TAG, "getSectionPosition]] result 3= " + selectPosition);
								result =  selectPosition;
								break;
							}else{
								selectPosition = i+1;
								SmartBoxLog.i(TAG, "getSectionPosition]] result 4= " + selectPosition);
								result = selectPosition;
								break;
							}
						}
						else if(correctPosition == position){
							SmartBoxLog.e(TAG, "getSectionPosition]] ################");
							if(flag == 0){
								selectPosition = i-1;
								if(selectPosition < 0){
									SmartBoxLog.i(TAG, "getSectionPosition]] result 6= " + 0);
									result =  0;
									break;
								}
								SmartBoxLog.i(TAG, "getSectionPosition]] result 7= " + selectPosition);
								result =  selectPosition;
								break;
							}else{
								selectPosition = i+1;
								SmartBoxLog.i(TAG, "getSectionPosition]] result 8= " + selectPosition);
								result = selectPosition;
								break;
							}
						}
						else{
							// A provisional answer without a break: later iterations overwrite it,
							// and it only stands if none of them breaks out earlier.
							if(nextCorrectPosition<=position){
								selectPosition = length -1;
								SmartBoxLog.d(TAG, "getSectionPosition]] result 9= " + selectPosition);
								result = selectPosition;
							}
						}
					}
				}
			}
    	}
		return result;
    }
    
    /**
     * Converts a section index (for example one from getSectionPosition) to the list position
     * where it starts; returns -1 when there are no sections.
     */
    public int getListPosition(int position){
    	if(section!=null && section.size()>0){
    		return section.get(position).position;
    	}else{
    		return -1;
    	}
    }
    
    /**
     * searchText is the whole typed string, not just the newest character. One character starts a
     * new search; longer text narrows the stack top from the previous call, so calls must add one
     * character at a time.
     */
    public ContactSearchData searchChosung(String searchText) {
    	ContactSearchData data = getEmptyContactSearchData(true);
		data.setNumberSearch(false);
		String text = searchText.toLowerCase(Locale.getDefault());
		// Exceptions are swallowed; an empty string, for example, fails at charAt(-1), and the
		// returned data is then empty and never pushed.
		try {
			data.setNumberSearch(false);
			if (text.length() == 1) {
				makeOneTextRequestData(data, text);
			} else {
				makeMoreTextRequestData(data, text);
			}
		} catch (Exception e) {}
        return data;
    }
    
    /**
     * Returns the index in the section list, not the key; a character with no section falls back
     * to 0, the first section.
     */
    private int getChoStartIndex(char cho) {
		int clickIdx = 0;
		for (int idx = 0; idx < section.size(); idx++) {
			Section section = this.section.get(idx);
			if(section.key == getChosungIndex(cho)){
				clickIdx = idx;
				break;
			}
		}
		return clickIdx;
	}
    
	/**
	 * Gives the table position that the section builders store as the key: a direct lookup in
	 * Hangul locales, and a lookup through the alphabet mapping elsewhere. Returns -1 when there
	 * is no match.
	 */
	private int getChosungIndex(char cho){
		int found = -1;
		if(Locale.getDefault().getDisplayName().contains("한국어")){
			int totalSize =  HangulUtils.MULTIPLE_INITIAL_SOUND.length;
			for (int j = 0; j < totalSize; j++) {
				if(cho == HangulUtils.MULTIPLE_INITIAL_SOUND[j]){
					found = j;
					break;
				}
			}
		}else{
			int originalSection  = HangulUtils.INITIAL_ALPHABET_CHOSUNG_NUMBER.length;
			int comple = HangulUtils.getHangulInitialSound(cho);
			for (int j = 0; j <originalSection  ; j++) {
				if(comple == HangulUtils.INITIAL_ALPHABET_CHOSUNG_NUMBER[j]){
					found = j;
					break;
				}
			}
		}
		return found;
	}
    
    /**
     * The matches are the full range of the section for the typed character, followed by the keys
     * that can come next.
     */
    public void makeOneTextRequestData(ContactSearchData data,String searchChosung){
		int startSection = getChoStartIndex(searchChosung.charAt(searchChosung.length() - 1));
		makeFirstSearchIndexList(data, startSection, searchChosung);
		choNextBtnList(data, searchChosung);
		contactSearchDataList.add(data);
    }
    
    /**
     * Keeps only the previous step's matches whose chsoungSound, at the newest character's
     * position, has the same initial sound and the same script.
     */
    private void makeMoreTextRequestData(ContactSearchData data,String searchChosung) {
	    int searchIndex = searchChosung.length() - 1;
	    char text = searchChosung.charAt(searchIndex);
	    int text1 = HangulUtils.getHangulInitialSound(text);
		// Reads the stack top, so the stack must not be empty; setContactDataList leaves the base
		// entry there.
		ContactSearchData lastSearchData = contactSearchDataList.get(contactSearchDataList.size() - 1);
		for (int k = 0; k < lastSearchData.getSearchResultIndex().size(); k++) {
			int index = lastSearchData.getSearchResultIndex().get(k);
			ContactsData dailData = contactListItem.get(index);
			// Skips names shorter than the typed text, so charAt(searchIndex) stays in range.
			if (searchChosung.length() <= dailData.chsoungSound.length()){
			    char dataText = dailData.chsoungSound.charAt(searchIndex);
			    int dataText1 = HangulUtils.getHangulInitialSound(dataText);
			    int dataText2 = HangulUtils.getKoreaOrEnglish(dataText);
	            int text2 = HangulUtils.getKoreaOrEnglish(text);
			     
			    if (dataText1 == text1 && dataText2 == text2){
					    data.getSearchResultIndex().add(index);
				}
			}
		}
		choNextBtnList(data, searchChosung);
		contactSearchDataList.add(data);
	}
	
	/**
	 * For each match, looks at the character right after the typed prefix and flags its key in the
	 * English or Korean table. For typed length 2 it reads index 2, and names with nothing after
	 * the prefix add nothing.
	 */
	private void choNextBtnList(ContactSearchData contactSearchData,String searcnChosung){
		for(int k=0; k < contactSearchData.getSearchResultIndex().size(); k++){
			int index = contactSearchData.getSearchResultIndex().get(k);
			ContactsData dailData = contactListItem.get(index);
			if (searcnChosung.length() < dailData.chsoungSound.length()) {
				int chosung = HangulUtils.getInitialSound(dailData.chsoungSound.charAt(searcnChosung.length()));
				int path = HangulUtils.getKoreaOrEnglish(dailData.chsoungSound.charAt(searcnChosung.length()));
				if (path == 1) {
					// The bounds check drops initial sounds that fall outside the flag array,
					// which would otherwise throw.
					if(chosung > -1 && chosung < contactSearchData.getEnglishKeyboardEnableList().length){
						contactSearchData.getEnglishKeyboardEnableList()[chosung] = true;
					}
				}else if(path == 2){
					if( chosung > -1 && chosung < contactSearchData.getKoreanKeyboardEnableList().length){
						contactSearchData.getKoreanKeyboardEnableList()[chosung] = true;
					}
				}
			}
		}
	}
	
	/**
	 * Adds every position from the section start up to the next section start, or to the end of
	 * the list for the last section. With starts [0,4,9] and 12 contacts, section 2 yields 9, 10
	 * and 11.
	 */
	private void makeFirstSearchIndexList( ContactSearchData data ,int selectedIndex,String searcnChosung) {
		if (searcnChosung.length() == 1) {
			int preindex = section.get(selectedIndex).position;
			int totalLength = 0;
			if (selectedIndex == section.size() - 1) {
				totalLength = contactListItem.size();
			}else {
				totalLength = section.get(selectedIndex + 1).position;
			}
			int p = preindex;
			for (int k = 0; k < totalLength - preindex; k++) {
				data.getSearchResultIndex().add(p);
				p++;
			}
		} else {
			searcnChosung.length();
		}
	}

    /**
     * With add false the entry gets no result index list; this is how the base entry is built,
     * since it only carries key flags.
     */
    private ContactSearchData getEmptyContactSearchData(boolean add) {
    	ContactSearchData data = new ContactSearchData();
		if(add){
			data.setSearchResultIndex(new ArrayList<Integer>());
		}
    	// All flags start false; choNextBtnList and getSearChoIndexBtn turn on the keys that have
    	// data.
    	boolean klist[] = new boolean[19];
		boolean elist[] = new boolean[26];
		boolean nlist[] = new boolean[10];
		data.setKoreanKeyboardEnableList(klist);
		data.setEnglishKeyboardEnableList(elist);
		data.setNumberKeyBoardEnableList(nlist);
		return data;
	}
    
    /**
     * Pops from the end but never removes the last entry: with three entries it removes indexes 2
     * and 1 and keeps the base entry.
     */
    public void removeAllSearchChosung() {
		int len = contactSearchDataList.size();
		while (len > 0) {
			if (contactSearchDataList != null && contactSearchDataList.size() > 1) {
				contactSearchDataList.remove(len - 1);
			}
			len--;
		}
	}
    
    /**
     * Undoes one typed character; the base entry is never popped.
     */
    public void requestBeforeSearchChosung() {
		if (contactSearchDataList != null && contactSearchDataList.size() > 1) {
			contactSearchDataList.remove(contactSearchDataList.size() - 1);
		}
	}
    
    /**
     * Removing index 1 again and again, len-1 times, leaves only the base entry.
     */
    public void requestReturnFirstData() {
		if (contactSearchDataList != null && contactSearchDataList.size() > 1) {
			int len = contactSearchDataList.size();
			for (int i=0; i < len-1; i++) {
				contactSearchDataList.remove(1);
			}
		}
	}
    
    public ContactSearchData getLastSearchData() {
		if (contactSearchDataList != null && contactSearchDataList.size() > 0) {
			return contactSearchDataList.get(contactSearchDataList.size() - 1);
		}
		return null;
	}
    
    /**
     * Builds the base entry: each section's key is turned back into its character, and that
     * character's key is flagged in the English or Korean table. Characters whose script is 0 are
     * skipped.
     */
    public void initSectionSearchItem(ArrayList<Section> dataList) {
		if(dataList!=null){
			char text;
			int path;
			int chIndex=-1;
			ContactSearchData contactSearchData = getEmptyContactSearchData(false);
			contactSearchData.setNumberSearch(false);
			Locale language = Locale.getDefault();
			String tlcheck = language.getDisplayName();
			for (Section section : dataList) {
				if (tlcheck.contains("한국어")) {
					text = HangulUtils.MULTIPLE_INITIAL_SOUND[section.key];
					path = HangulUtils.getKoreaOrEnglish(text);
				} else {
					text = HangulUtils.MULTIPLE_INITIAL_SOUND[HangulUtils.INITIAL_ALPHABET_CHOSUNG_NUMBER[section.key]];
					path = HangulUtils.getKoreaOrEnglish(text);
				}
				if (path != 0) {
					int ini = HangulUtils.getInitialSound(text);
					// Skips a repeat of the previous section's initial; setting the same flag
					// again would not change anything.
					if(chIndex != ini){
						getSearChoIndexBtn(contactSearchData, path, ini, true);
					}
					chIndex = ini;
				}
			}
			// Pushes onto the stack rather than replacing it, so this entry is the one left at
			// index 0 after a fresh setContactDataList.
			contactSearchDataList.add(contactSearchData);
		}
	}
    
    /**
     * Sets the flag to allow and returns the key's character, which the caller ignores. Unlike
     * choNextBtnList, there is no bounds check on ini.
     */
    private char getSearChoIndexBtn(ContactSearchData contactSearchData , int path , int ini, boolean allow){
		char text = 0;
		if(path ==1 ){
			text = HangulUtils.INITIAL_ALPHABET[ini];
			contactSearchData.getEnglishKeyboardEnableList()[ini] = allow;
		}else if(path ==2 ){
			text = HangulUtils.INITIAL_SOUND[ini];
			contactSearchData.getKoreanKeyboardEnableList()[ini] = allow;
		}
		return text;
	}
    
    /**
     * initialTextNum is the stack depth: 0 is the base entry and n is the state after n typed
     * characters. Returns null past the top.
     */
    public ContactSearchData getContactSearchData(int initialTextNum) {
		if (contactSearchDataList != null) {
			if (initialTextNum >= contactSearchDataList.size()) {
				return null;
			}
			return contactSearchDataList.get(initialTextNum);
		} else {
			return null;
		}
	}
    
    /**
     * Both ends are inclusive, so (2,4) returns three contacts. If endPosition is at or past the
     * list size the result is null.
     */
    public ArrayList<ContactsData> getSearchResultList(int startIndex, int endPosition){
    	result = new ArrayList<ContactsData>();
    	if(endPosition >= contactListItem.size() ){
    		return null;
    	}
    	for(int i=startIndex; i<=endPosition; i++){
    		result.add(contactListItem.get(i));
    	}
    	return result;
    }
    
    
    /**
     * Also drops the singleton, so the next getInstance returns a new, empty manager.
     */
    public void clear(){
    	contactListItem = null;
    	section = null;
    	contactSearchDataList = null;
    	result = null;
    	mUniqueInstance = null;
    	
    }
    /**
     * 순서배열
     **/
    private final static Comparator<ContactsData> englishComparator = new Comparator<ContactsData>() {
    	// Compares English initial sounds character by character over the shorter length. "ab"
    	// against "abc" gives 0, so the earlier length sort keeps "ab" first.
    	public int compare(ContactsData o1, ContactsData o2) {
    		// An entry in OTHER_GROUP compares equal to everything, so this pass leaves it where
    		// sizeComparator put it.
    		if (o1.groupId == HangulUtils.OTHER_GROUP || o2.groupId == HangulUtils.OTHER_GROUP)
    			return 0;
    		int len = o1.chsoungSound.length();
			int len2 = o2.chsoungSound.length();
			int length = len >= len2 ? len2: len;
    		for (int i = 0; i < length; i++) {
    			int head1 = HangulUtils.getEnglishInitialSound(o1.chsoungSound.charAt(i));
    			int head2 = HangulUtils.getEnglishInitialSound(o2.chsoungSound.charAt(i));
    			if ((head1 > head2)) {
    				return 1;
    			}else if(head1 < head2){
    				return -1;
    			}else if((head1 == head2)){
					continue;
				}
    		}
   			return 0;
    	}
    };
    
    /**
     * Same scheme as englishComparator, but each character is ranked by getHangulInitialSound.
     */
    private final static Comparator<ContactsData> koreaComparator = new Comparator<ContactsData>() {
    	public int compare(ContactsData o1, ContactsData o2) {
    		if (o1.groupId == HangulUtils.OTHER_GROUP || o2.groupId == HangulUtils.OTHER_GROUP)
    			return 0;
    		int len = o1.chsoungSound.length();
			int len2 = o2.chsoungSound.length();
			int length = len >= len2 ? len2: len;
    		for (int i = 0; i < length; i++) {
    			int head1 = HangulUtils.getHangulInitialSound(o1.chsoungSound.charAt(i));
    			int head2 = HangulUtils.getHangulInitialSound(o2.chsoungSound.charAt(i));
    			if ((head1 > head2)) {
    				return 1;
    			}else if(head1 < head2){
    				return -1;
    			}else if((head1 == head2)){
    				if(i==length){
    					if(len < len2){
    						return -1;
    					}else if(len > len2){
    						return 1;
    					}else if(len == len2){
    						return 0;
    					}
    				}
					continue;
				}
    		}
   			return 0;
    	}
    };
    /**
     * The first pass of the sort: contacts outside OTHER_GROUP are ordered by chsoungSound length.
     */
    private final static Comparator<ContactsData> sizeComparator = new Comparator<ContactsData>() {
    	public int compare(ContactsData o1, ContactsData o2) {
    		if ((o1.groupId != HangulUtils.OTHER_GROUP) && (o2.groupId != HangulUtils.OTHER_GROUP)){
    			int head1 = o1.chsoungSound.length();
    			int head2 = o2.chsoungSound.length();
    			if ((head1 > head2)) {
    				return 1;
    			} else if (head1 < head2) {
    				return -1;
    			}
    			return 0;
    		}else{
    			// When either entry is in OTHER_GROUP they are ordered by groupId alone, so where
    			// OTHER_GROUP lands depends on its numeric value.
    			if ((o1.groupId > o2.groupId)) {
    				return 1;
    			} else if (o1.groupId < o2.groupId) {
    				return -1;
    			}
    			return 0;
    		}
    	}
    };
   
}
