/*
 * Pager adapter that serves fragments from its own copy of the given list, matched by position
 * with the titles array.
 */
package com.fenvirel.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

	private String[] titles;
	private List fragments = new ArrayList<>();

	public BaseFragmentPagerAdapter(List fragmentLt, FragmentManager fm,
			String[] titles) {
		super(fm);
		fragments.clear();
		fragments.addAll(fragmentLt);
		this.titles = titles;
	}

	@Override
	public int getCount() {
		// The page count comes from titles, not fragments, so both need equal lengths; null titles
		// give no pages.
		if (titles == null) {
			return 0;
		}
		return titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		if (fragments == null) {
			return null;
		}
		return (Fragment) fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return this.titles[position];
	}

}
