/*
 * Hosts two BillFragment pages in a ViewPager with a tab strip, and takes the tab titles from a
 * string array resource. The first page lists type 2 bills and the second lists type 3 bills. Each
 * fragment gets its type through setBillType before the pager adapter is built.
 */
package com.fenvirel.charge;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.BaseFragmentPagerAdapter;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ViewPagerTab;

import java.util.ArrayList;

public class BillActivityCopy extends BaseActivity {

    private ViewPagerTab tabs;
    private ViewPager viewPager;
    private BillFragment firstFragment, secondFragment;
    private BaseFragmentPagerAdapter pagerAdapter;

    @Override
    protected int myLayoutId() {
        return R.layout.i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.r4);
        viewPager = findViewById(R.id.D1);
        tabs = findViewById(R.id.E1);
        ArrayList fragments = new ArrayList<>();
        firstFragment = new BillFragment();
        firstFragment.setBillType(2);
        secondFragment = new BillFragment();
        secondFragment.setBillType(3);
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        pagerAdapter = new BaseFragmentPagerAdapter(fragments, getSupportFragmentManager(), getResources().getStringArray(R.array.c));
        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 1 keeps the page not on screen instantiated, so switching
        // tabs does not rebuild its list.
        viewPager.setOffscreenPageLimit(1);
        tabs.setViewPager(viewPager);
    }
}
