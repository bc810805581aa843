/*
 * Builds a BackgroundCategoryFragment for each ViewPager position and hands it, through its
 * argument Bundle, its index under "index" and the whole category map under "currentItem". As a
 * FragmentStatePagerAdapter, it lets off-screen pages be destroyed with their state saved, so
 * getItem can be called again for the same position. instantiateItem and destroyItem keep
 * fragmentsByPosition matched to the pages that are currently alive.
 */
package com.km.cutpaste.gallerywithflicker.adapter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.km.cutpaste.gallerywithflicker.bean.TopBackground;
import com.km.cutpaste.gallerywithflicker.fragment.BackgroundCategoryFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class TopBackgroundPagerAdapter extends FragmentStatePagerAdapter {

    private HashMap<String, ArrayList<TopBackground>> topBackgroundsByCategory;
    private SparseArray<Fragment> fragmentsByPosition = new SparseArray<>();
    private int pageCount;

    public TopBackgroundPagerAdapter(FragmentManager fm, HashMap<String, ArrayList<TopBackground>> dictionary, int pageCount) {
        super(fm);
        this.topBackgroundsByCategory = dictionary;
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // A fresh fragment every time; the index lets it pick its own category out of the shared
        // map.
        fragment = BackgroundCategoryFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("index", position);
        bundle.putSerializable("currentItem", topBackgroundsByCategory );
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment restored from saved state instead of calling
        // getItem, so recording happens here and not in getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentsByPosition.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass destroys the fragment so the map never holds a destroyed
        // page.
        fragmentsByPosition.remove(position);
        super.destroyItem(container, position, object);
    }
}
