/*
 * Base for tabbed screens: onCreate finds the TabLayout and ViewPager, then calls initTabs, where
 * a subclass passes its PagerItem list to setPagerItems. Each page fragment comes from
 * createFragment with the item's key, and the tab titles come from the item titles.
 */
package com.zalsaro.common;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalsaro.R;

import java.util.List;

/**
 * 标签 + ViewPager 的页面：initTabs 里 setPagerItems，每页由 createFragment(key) 创建
 */
public abstract class CommonPagerActivity extends CommonActivity {

    public static class PagerItem {
        private final String title;
        private final String key;

        public PagerItem(String title, String key) {
            this.title = title;
            this.key = key;
        }
    }

    protected TabLayout mTabLayout;
    protected ViewPager mViewPager;

    public abstract CommonFragment createFragment(String pagerKey);

    protected abstract void initTabs();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // Must follow the lookups above, because setPagerItems uses both views; the layout from
        // getLayoutResId has to contain them.
        initTabs();
    }

    /**
     * 只有一页时不显示标签栏
     */
    public void setPagerItems(final List<PagerItem> items) {
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter asks for one fragment per position; position 0 maps to the key of
                // the first item.
                return createFragment(items.get(position).key);
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return items.get(position).title;
            }
        });
        mTabLayout.setupWithViewPager(mViewPager);
        // With one or zero items the tab bar is hidden.
        mTabLayout.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
    }
}
