/*
 * Hosts `LiveListFragment` and provides a single "add" title-bar button. When a logged-in user
 * taps it, the screen queries api/live/get_live_request_status and routes on the returned
 * "is_approved" value. Depending on that value it opens the approval screen, the preset screen, or
 * only shows a toast.
 */
package com.fenvirel.live;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.MenuItem;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.utils.CheckUtils;
import com.fenvirel.utils.UiUtils;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class LiveListActivity extends BaseActivity {
	private LiveListFragment listFragment;

	@Override
	protected int myLayoutId() {
		return R.layout.activity_live_layout;
	}

	@Override
	protected List<MenuItem> myTitleBarMenus() {
		List<MenuItem> menus = new ArrayList<MenuItem>();
		menus.add(new MenuItem(R.drawable.ic_add));
		return menus;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		// After a restore, the fragment the system re-created is looked up by container id instead
		// of adding a second one.
		if (savedInstanceState != null) {
			listFragment = (LiveListFragment) fm.findFragmentById(R.id.fragment_container);
		} else {
			listFragment = new LiveListFragment();

			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fragment_container, listFragment);
			ft.commit();
		}
	}

	@Override
	protected void onTitleBarMenuClicked(int menuIndex) {
		if (SessionManager.getInstance().checkLogin(true)) {
			ApiRequest request = new ApiRequest("api/live/get_live_request_status");
			request.setCallback(new ApiRequest.RequestCallback2() {
				@Override
				public void requestFinished(ApiRequest request) {
					JSONObject jsonObject = request.getJsonObject();
					// A missing or unparsable body does nothing.
					if (jsonObject != null) {
						int isApproved = jsonObject.getIntValue("is_approved");
						String phone = jsonObject.getString("phone");
						boolean is_bind = jsonObject.getBooleanValue("is_bind");
						// Routing: -1 and 3 show the "already_live" toast and open
						// `LiveApprovalActivity`; 4 opens it without a toast; 0 and 1 show a tips
						// toast only; 2 opens `LivePresetActivity`; any other value does nothing.
						switch (isApproved) {
							case -1:
								UiUtils.showToast(R.string.already_live, Toast.LENGTH_SHORT);
								Intent intent = new Intent(LiveListActivity.this, LiveApprovalActivity.class);
								// "phone" and "is_bind" are passed only when a non-empty phone
								// came back; "is_bind" is never sent on its own.
								if (CheckUtils.isNotEmpty(phone)) {
									intent.putExtra("phone", phone);
									intent.putExtra("is_bind", is_bind);
								}
								startActivity(intent);
								break;
							case 0:
							case 1:
								UiUtils.showToast(R.string.already_live_tips, Toast.LENGTH_SHORT);
								break;
							case 2:
								startActivity(new Intent(LiveListActivity.this, LivePresetActivity.class));
								break;
							case 3:
								UiUtils.showToast(R.string.already_live, Toast.LENGTH_SHORT);
								intent = new Intent(LiveListActivity.this, LiveApprovalActivity.class);
								if (CheckUtils.isNotEmpty(phone)) {
									intent.putExtra("phone", phone);
									intent.putExtra("is_bind", is_bind);
								}
								startActivity(intent);
								break;
							case 4:
								intent = new Intent(LiveListActivity.this, LiveApprovalActivity.class);
								if (CheckUtils.isNotEmpty(phone)) {
									intent.putExtra("phone", phone);
									intent.putExtra("is_bind", is_bind);
								}
								startActivity(intent);
								break;
						}
					}
				}

				// Request failures are ignored, so the tap has no visible effect.
				@Override
				public void requestFailed(ApiRequest request, int error_code,
										  String msg) {
				}
			});
			request.execute();
		}
	}

}
