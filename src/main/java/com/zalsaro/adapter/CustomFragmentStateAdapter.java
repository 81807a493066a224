/*
 * Serves a fixed list of page fragments to a ViewPager, with count and items taken from a private
 * copy of the list.
 */
package com.zalsaro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalsaro.common.CommonFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 固定页面列表的 FragmentStatePagerAdapter；复制列表，调用方之后改动列表不影响本适配器
 */
public class CustomFragmentStateAdapter extends FragmentStatePagerAdapter {

    private List<CommonFragment> mFragments;

    public CustomFragmentStateAdapter(FragmentManager fm, List<CommonFragment> fragments) {
        super(fm);
        // Copying means later changes to the caller's list are not seen; an empty list yields zero
        // pages.
        mFragments = new ArrayList<CommonFragment>(fragments);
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
