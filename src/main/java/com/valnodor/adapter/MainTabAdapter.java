/*
 * Supplies MainFragment's pager with one new CategoryFragment per page. The page index, stored
 * under "POSITION", is the only thing linking a page to its category, and AppTest.grid finds pages
 * by that key.
 */
package com.valnodor.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valnodor.fragment.CategoryFragment;

/**
 * MainFragment's pager: page i is a CategoryFragment with "POSITION" = i.
 */
public class MainTabAdapter extends FragmentStatePagerAdapter {
    /**
     * Fixed when the adapter is built; nothing here changes it, so a different number of
     * categories needs a new adapter.
     */
    private int count;

    public MainTabAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls this only for pages without a live or saved fragment; a
        // destroyed page comes back with its saved state.
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putInt("POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }
}
