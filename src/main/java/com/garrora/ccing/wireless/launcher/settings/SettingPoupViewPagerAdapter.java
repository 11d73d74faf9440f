/*
 * Hands a ViewPager the fragments of a caller-supplied list by position, with the page count equal
 * to the list size. The list is held, not copied, so changes the caller makes to it show through
 * here.
 */
package com.garrora.ccing.wireless.launcher.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class SettingPoupViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> mFragments;

    public SettingPoupViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
