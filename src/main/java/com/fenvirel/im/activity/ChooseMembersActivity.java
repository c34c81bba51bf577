/*
 * Builds a tabbed picker whose pages come from four boolean intent extras, creating one
 * ImChooseMembersFragment per requested source with type codes 0 to 3 in a fixed order. onCreate
 * must run first to fill the fragment list. Tapping the title-bar menu then reads each fragment's
 * selected ids into a long array keyed "data_" plus its type. It returns them all with result code
 * 13 and closes.
 */
package com.fenvirel.im.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.BaseFragmentPagerAdapter;
import com.fenvirel.im.fragment.ImChooseMembersFragment;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ViewPagerTab;

import java.util.ArrayList;

public class ChooseMembersActivity extends BaseActivity {

	private ViewPager viewPager;
	private ViewPagerTab pagerTab;
	private BaseFragmentPagerAdapter pagerAdapter;
	
	private ImChooseMembersFragment contactFragment, conversationFragment, groupFragment, roomFragment;
	
	/**
	 * Holds the pages in tab order; onTitleBarMenuClicked walks this list, so a source that was
	 * not requested adds no key to the result.
	 */
	private ArrayList fragments = new ArrayList<>();
	
	@Override
	protected int myLayoutId() {
		return R.layout.o;
	}
	
	@Override
	protected int myTitleBarTextMenu() {
		return R.string.C9;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needConversation = getIntent().getBooleanExtra("needConversation", false);
		needContact = getIntent().getBooleanExtra("needContact", false);
		needGroup = getIntent().getBooleanExtra("needGroup", false);
		needRoom = getIntent().getBooleanExtra("needRoom", false);
		int tabsCount = 0;
		if(needConversation)
			tabsCount ++;
		if(needContact)
			tabsCount ++;
		if(needGroup)
			tabsCount++;
		if(needRoom)
			tabsCount++;
		
		// With no source requested the screen closes at once, before any view lookup, and
		// sets no result.
		if(tabsCount == 0){
			finish();
			return;
		}
		
		viewPager = (ViewPager) findViewById(R.id.v3);
		pagerTab = (ViewPagerTab) findViewById(R.id.w3);
		
		ArrayList<String> titles = new ArrayList<>();
		
		if(needConversation){
			conversationFragment = new ImChooseMembersFragment(0);
			fragments.add(conversationFragment);
			titles.add("会话");
		}
		
		if(needContact){
			contactFragment = new ImChooseMembersFragment(1);
			fragments.add(contactFragment);
			titles.add("好友");
		}
		
		if(needGroup){
			groupFragment = new ImChooseMembersFragment(2);
			fragments.add(groupFragment);
			titles.add("群");
		}
		
		if(needRoom){
			roomFragment = new ImChooseMembersFragment(3);
			fragments.add(roomFragment);
			titles.add("飞聊");
		}
		pagerAdapter = new BaseFragmentPagerAdapter(fragments, getSupportFragmentManager(), titles.toArray(new String[]{}));
		viewPager.setAdapter(pagerAdapter);
		// Keeps every page attached while another is shown: with three tabs the limit is 2, so no
		// page is torn down by swiping.
		viewPager.setOffscreenPageLimit(tabsCount - 1);
		viewPager.setCurrentItem(0);
		pagerTab.setViewPager(viewPager);
		
	}

	@Override
	protected void onTitleBarMenuClicked(int menuResId) {
		Bundle bundle = new Bundle();
		ImChooseMembersFragment fragment;
		for(Object obj : fragments){
			fragment = (ImChooseMembersFragment)obj;
			Long[] ids = fragment.getSelectedIds();
			// Bundle stores primitive arrays, so the boxed ids are copied one by one; for example,
			// type 2 with ids {5, 9} becomes "data_2" = [5, 9].
			long[] selectedIds = new long[ids.length];
			for(int i = 0; i < selectedIds.length; i++){
				selectedIds[i] = ids[i];
			}
			bundle.putLongArray("data_"+fragment.getType(), selectedIds);
		}
		
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(13, intent);
		finish();
	}
	
	/**
	 * Read once from the launching intent in onCreate; a missing extra counts as false.
	 */
	private boolean needConversation;
	private boolean needContact;
	private boolean needGroup;
	private boolean needRoom;
	
	
}
