/*
 * Hosts ImSearchOnlineFriendFragment as the whole search UI. Text submitted in the base class
 * search box reaches the fragment through doSearch and searchFriends. A result for request 99 with
 * code 100 and type 1 passes a positive groupId to sendAddFriendRequest. onCreate places the
 * fragment and opens the keyboard after 500 ms.
 */
package com.fenvirel.im.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.util2.BitmapUtil;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.fragment.ImSearchOnlineFriendFragment;
import com.fenvirel.synchfun.R;

public class ImAddFriendAndTroopActivity extends BaseActivity {
	
	private ImSearchOnlineFriendFragment searchFragment;

	@Override
	protected int myLayoutId() {
		return R.layout.O;
	}
	
	@Override
	protected int editTextHint() {
		return R.string.va;
	}
	
	@Override
	protected boolean isSearchType() {
		return true;
	}
	
	@Override
	protected void doSearch(int type, String searchValue) {
		super.doSearch(type, searchValue);
		// searchFragment is only assigned in onCreate, so this relies on onCreate having run
		// first.
		searchFragment.searchFriends(searchValue);
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 99 && resultCode == 100 && data != null){
			// A missing "type" is treated as 1, and a missing groupId reads as 0, which the id > 0
			// check then skips.
			int type = data.getIntExtra("type", 1);
			if (type == 1) {
				long id = data.getLongExtra("groupId", 0);
				if (id > 0) {
					searchFragment.sendAddFriendRequest(id);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchFragment = new ImSearchOnlineFriendFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Replace removes whatever fragment already sits in the container before adding this one.
		transaction.replace(R.id.Nd, searchFragment);
		transaction.show(searchFragment);
		transaction.commit();
		
		// Show the keyboard for the search field once the layout has settled
		BitmapUtil.postToMainDelayed(new Runnable() {
			
			@Override
			public void run() {
				BitmapUtil.showKeyboard(getSearchEditText());
			}
		}, 500);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
