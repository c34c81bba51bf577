/*
 * Search screen with a tabbed ViewPager of conversation, friend and troop result pages. Each query
 * goes to the page currently shown. The troop page and its tab titles are left out when
 * ChatConfig.CLOSE_TROOP_FUNCTION is set.
 */
package com.fenvirel.im.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.BaseFragmentPagerAdapter;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.fragment.ImConversationListFragment;
import com.fenvirel.im.fragment.ImSearchLocalFriendFragment;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ViewPagerTab;

import java.util.ArrayList;

public class ImSearchActivity extends BaseActivity {

	private ViewPager viewPager;
	private ViewPagerTab tabs;
	private BaseFragmentPagerAdapter pagerAdapter;

	private ImSearchLocalFriendFragment friendFragment;
	private ImConversationListFragment conversationFragment;

	private ImSearchLocalFriendFragment troopFragment;

	@Override
	protected void doSearch(int searchType, String text) {

		super.doSearch(searchType, text);
		int index = viewPager.getCurrentItem();
		// Page indices follow the order in which fragments are added in onCreate: 0 is
		// conversations, 1 is friends, 2 is troops. Index 2 cannot occur while troops are turned
		// off.
		switch (index) {
		case 0:
			this.conversationFragment.search(text, 1);
			break;
		case 1:
			friendFragment.startSearch(text, 1);
			break;
		case 2:
			troopFragment.startSearch(text, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean isSearchType() {

		return true;
	}

	@Override
	protected int myLayoutId() {
		return R.layout.V;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewPager = findViewById(R.id.Rd);
		tabs = findViewById(R.id.Sd);
		friendFragment = new ImSearchLocalFriendFragment();
		conversationFragment = new ImConversationListFragment();
		troopFragment = new ImSearchLocalFriendFragment();
		// The troop page uses the friend-search fragment class with exact matching turned off.
		troopFragment.setExactMatch(false);

		ArrayList fragments = new ArrayList<>();
		fragments.add(conversationFragment);
		fragments.add(friendFragment);
		if (!ChatConfig.CLOSE_TROOP_FUNCTION) {
			fragments.add(troopFragment);
		}
		pagerAdapter = new BaseFragmentPagerAdapter(fragments, getSupportFragmentManager(),
				getResources().getStringArray(ChatConfig.CLOSE_TROOP_FUNCTION ? R.array.g : R.array.f));
		viewPager.setAdapter(pagerAdapter);
		// The limit is the page count minus one, so 2 pages give 1 and 3 pages give 2. Every page
		// stays alive when switching tabs.
		viewPager.setOffscreenPageLimit(ChatConfig.CLOSE_TROOP_FUNCTION ? 1 : 2);
		viewPager.setCurrentItem(0);
		tabs.setViewPager(viewPager);
	}

	@Override
	protected int editTextHint() {
		return R.string.wa;
	}
}
