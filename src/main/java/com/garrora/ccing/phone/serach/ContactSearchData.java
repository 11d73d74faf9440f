/*
 * Plain holder for contact search state: a number-search flag, a list of result indices and three
 * keyboard enable arrays. Setters store the given references and getters return those same
 * objects, so a caller that changes a returned list or array changes this object's state too.
 */
package com.garrora.ccing.phone.serach;

import java.util.ArrayList;

public class ContactSearchData {
    private boolean numberSearch;
    /**
     * Null until setSearchResultIndex is called; nothing here checks or copies the list.
     */
    private ArrayList<Integer> searchResultIndex;
    /**
     * Each array is null until set. Keypad.setKoreanButtonEnabled and setEnglishButtonEnabled
     * accept an array only if its length equals their button count.
     */
    private boolean[] koreanKeyboardEnableList, englishKeyboardEnableList, numberKeyBoardEnableList;

    public boolean[] getNumberKeyBoardEnableList() {
        return numberKeyBoardEnableList;
    }

    public void setNumberKeyBoardEnableList(boolean[] numberKeyBoardEnableList) {
        this.numberKeyBoardEnableList = numberKeyBoardEnableList;
    }

    public boolean isNumberSearch() {
        return numberSearch;
    }

    public void setNumberSearch(boolean numberSearch) {
        this.numberSearch = numberSearch;
    }

    public ArrayList<Integer> getSearchResultIndex() {
        return searchResultIndex;
    }

    public void setSearchResultIndex(ArrayList<Integer> searchResultIndex) {
        this.searchResultIndex = searchResultIndex;
    }

    public boolean[] getKoreanKeyboardEnableList() {
        return koreanKeyboardEnableList;
    }

    public void setKoreanKeyboardEnableList(boolean[] koreanKeyboardEnableList) {
        this.koreanKeyboardEnableList = koreanKeyboardEnableList;
    }

    public boolean[] getEnglishKeyboardEnableList() {
        return englishKeyboardEnableList;
    }

    public void setEnglishKeyboardEnableList(boolean[] englishKeyboardEnableList) {
        this.englishKeyboardEnableList = englishKeyboardEnableList;
    }
}
