/*
 * Supplies the tab pages of a ViewPager. Position 0 is a new GalleryFragment and position 1 a new
 * TopBackgroundsFragment, each built when the pager first asks for it. The page count comes from
 * the caller, and getItem returns null for any position other than 0 or 1.
 */
package com.km.cutpaste.gallerywithflicker.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.km.cutpaste.gallerywithflicker.fragment.GalleryFragment;
import com.km.cutpaste.gallerywithflicker.fragment.TopBackgroundsFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private int pageCount;

    /**
     * pageCount is reported as-is by getCount.
     */
    public TabPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        switch (position) {
            case 0:
                fragment = GalleryFragment.newInstance();
                break;
            case 1:
                fragment = TopBackgroundsFragment.newInstance();
                break;

            default:
                fragment = null;
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
