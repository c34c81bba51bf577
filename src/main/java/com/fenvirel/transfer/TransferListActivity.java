/*
 * Hosts a two-page pager, with in-progress transfers on the first page and history on the second,
 * and keeps both lists updated from UploadQueueManager events. While the activity is resumed, one
 * listener receives meta events and another receives transcode events. Both move an item by its
 * state: state 1 puts it at the top of the current list, state 2 replaces it in place, and states
 * 3 and 4 move it into history. The title bar's text menu appears only away from the first page
 * and clears the stored history after confirmation.
 */
package com.fenvirel.transfer;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.BaseFragmentPagerAdapter;
import com.fenvirel.synchfun.R;
import com.fenvirel.transfer.model.Meta;
import com.fenvirel.view.ViewPagerTab;

import java.util.ArrayList;
import java.util.List;

import app.util2.DialogUtils;
import app.util2.PrefsStore;

public class TransferListActivity extends BaseActivity {

	private ViewPager viewPager;
	private ViewPagerTab tabBar;
	private BaseFragmentPagerAdapter pagerAdapter;
	private CurrentFragment currentFragment;
	private HistoryFragment historyFragment;

	private UploadQueueManager.MetaChangeListener transferListener;
	private UploadQueueManager.MetaChangeListener transferStateListener;

	@Override
	protected int myLayoutId() {
		return R.layout.d1;
	}

	@Override
	protected int myTitleBarTextMenu() {
		// Any page other than the first gets the menu text; 0 is returned for the first page or
		// before the pager exists.
		if (viewPager != null && viewPager.getCurrentItem() != 0) {
			return R.string.n4;
		}
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.Go);
		tabBar = (ViewPagerTab) findViewById(R.id.Ez);
		viewPager = (ViewPager) findViewById(R.id.Dz);
		List<Fragment> fs = new ArrayList<Fragment>();

		currentFragment = new CurrentFragment();
		historyFragment = new HistoryFragment();

		fs.add(currentFragment);
		fs.add(historyFragment);

		pagerAdapter = new BaseFragmentPagerAdapter(fs,
				getSupportFragmentManager(), getResources().getStringArray(R.array.k));
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Page changes call updateToolbarMenu, so the menu can follow the newly selected
				// page.
				updateToolbarMenu();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		tabBar.setViewPager(viewPager);

		transferListener = new UploadQueueManager.MetaChangeListener() {

			@Override
			public void onMetaChanged(Meta meta) {
				// Adapters are null-checked because each fragment creates its adapter in its own
				// onCreate, which may not have run when the first event arrives.
				switch (meta.getState()) {
				case 1:
					if (currentFragment.adapter != null) {
						currentFragment.adapter.prependItem(meta);
					}
					break;
				case 2:
					if (currentFragment.adapter != null) {
						currentFragment.adapter.replaceItem(meta);
					}
					break;
				// States 3 and 4 remove the entry from the current list by uuid and prepend it to
				// history. For example, an upload reaching state 3 leaves page one and appears at
				// the top of page two.
				case 3:
				case 4:
					if (currentFragment.adapter != null) {
						currentFragment.adapter.removeItem(meta);
					}
					if (historyFragment.adapter != null) {
						historyFragment.adapter.prependItem(meta);
					}
					break;

				default:
					break;
				}

			}

		};

		transferStateListener = new UploadQueueManager.MetaChangeListener() {

			@Override
			public void onMetaChanged(Meta meta) {
				switch (meta.getState()) {
				case 1:
					if (currentFragment.adapter != null) {
						currentFragment.adapter.prependItem(meta);
					}
					break;
				case 2:
					if (currentFragment.adapter != null) {
						currentFragment.adapter.replaceItem(meta);
					}
					break;
				case 3:
				case 4:
					if (currentFragment.adapter != null) {
						currentFragment.adapter.removeItem(meta);
					}
					if (historyFragment.adapter != null) {
						historyFragment.adapter.prependItem(meta);
					}
					break;

				default:
					break;
				}

			}

		};

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Listeners are detached on pause and reattached on resume. Events fired while paused
		// never reach the adapters, and the lists are not re-read on resume.
		UploadQueueManager.getInstance().removeMetaListener(transferListener);
		UploadQueueManager.getInstance().removeTranscodeListener(
				transferStateListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		UploadQueueManager.getInstance().addMetaListener(transferListener);
		UploadQueueManager.getInstance().addTranscodeListener(
				transferStateListener);
	}

	@Override
	protected void onTitleBarMenuClicked(int menuId) {
		super.onTitleBarMenuClicked(menuId);
		// menuId is not checked. Confirming wipes the saved history JSON first and then empties
		// the history adapter.
		DialogUtils.showNonCancelableDialog(
				TransferListActivity.this,
				R.string.wc,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						PrefsStore.putString("upload_history", "");
						historyFragment.adapter.clearItems();

					}
				}, true);
	}
}
