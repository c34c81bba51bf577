/*
 * Hosts three search fragments (channels, videos and lives) as pager pages 0, 1 and 2 under a tab
 * strip, and routes each search to the fragment on the current page. onCreate must build and type
 * the fragments before initViews puts them into the pager adapter. The page named by the "type"
 * extra, 0 by default, opens first and gets an empty-keyword search.
 */
package com.fenvirel.video.search;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.BaseFragmentPagerAdapter;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ViewPagerTab;

import java.util.ArrayList;

public class VideoSearchActivity extends BaseActivity {

    private ViewPagerTab tabs;
    private ViewPager viewPager;
    private BaseFragmentPagerAdapter pagerAdapter;
    private VideoBaseSearchFragment channelFragment;
    private VideoBaseSearchFragment videoFragment;
    private VideoBaseSearchFragment liveFragment;

    public void initViews() {
        viewPager = (ViewPager) findViewById(R.id.kr);
        tabs = (ViewPagerTab) findViewById(R.id.lr);
        ArrayList fragmentList = new ArrayList();
        fragmentList.add(channelFragment);
        fragmentList.add(videoFragment);
        fragmentList.add(liveFragment);
        pagerAdapter = new BaseFragmentPagerAdapter(fragmentList, getSupportFragmentManager(), getResources().getStringArray(R.array.i));
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every other page within reach of the current one,
        // so no page's fragment view is torn down on a tab switch.
        viewPager.setOffscreenPageLimit(2);
        int  type = getIntent().getIntExtra("type",0);
        viewPager.setCurrentItem(type);
        // Starts an empty-keyword search on the opening tab once the pager has made the pages'
        // views (its first layout), which the answer is shown in.
        viewPager.post(() -> doSearch(type, ""));
        tabs.setViewPager(viewPager);
    }

    @Override
    protected void doSearch(int type, String keyword) {
        // The type argument is not read; the target is the current page, and a position outside 0
        // to 2 searches nothing.
        switch (viewPager.getCurrentItem()) {
            case 0:
                channelFragment.search(keyword);
                break;
            case 1:
                videoFragment.search(keyword);
                break;
            case 2:
                liveFragment.search(keyword);
                break;
        }
    }

    @Override
    protected boolean isSearchType() {
        return true;
    }

    @Override
    protected int myLayoutId() {
        return R.layout.F0;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelFragment = new VideoBaseSearchFragment();
        channelFragment.setSearchType(1);
        videoFragment = new VideoBaseSearchFragment();
        videoFragment.setSearchType(2);
        liveFragment = new VideoBaseSearchFragment();
        liveFragment.setSearchType(3);
        initViews();
    }
}
