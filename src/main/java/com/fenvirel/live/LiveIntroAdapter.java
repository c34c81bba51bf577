/*
 * Adapter for a grid of live broadcast cells in which each cell opens its live room when clicked
 * and records an analytics event. `setLiveModels` swaps in a copy of the given list on the UI
 * thread, and `getView` sizes each `LiveItemView` to half the screen width with a 16:9 image area.
 */
package com.fenvirel.live;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.fenvirel.base.AnalyticsTracker;
import com.fenvirel.live.model.LiveModel;
import com.fenvirel.utils.CheckUtils;
import com.fenvirel.utils.LinkUtils;
import com.fenvirel.utils.ScreenUtils;
import com.fenvirel.utils.UiUtils;
import com.fenvirel.view.LiveItemView;

import java.util.ArrayList;
import java.util.List;

public class LiveIntroAdapter extends BaseAdapter {

	private List<LiveModel> liveModels = new ArrayList<LiveModel>();

	private Activity activity;

	public LiveIntroAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Covers the null list that `setLiveModels(null)` leaves behind, as well as an empty one.
		return CheckUtils.isEmpty(liveModels) ? 0 : liveModels.size();
	}

	@Override
	public Object getItem(int position) {
		// Bounds-checked, so out-of-range positions yield null instead of an exception.
		return liveModels != null && position < liveModels.size() ? liveModels
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			vh.itemView = new LiveItemView(activity);
			convertView = vh.itemView;
			// Divides before multiplying, so the height rounds down to a multiple of 9. For
			// example, a width of 530 gives 530 / 16 * 9 = 297, where multiplying first would give
			// 298.
			int width = ScreenUtils.screenWidth / 2
					- UiUtils.dip2px(activity, 4);
			int height = width / 16 * 9 + vh.itemView.getIntroH();
			ViewGroup.LayoutParams layoutParams = vh.itemView
					.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new AbsListView.LayoutParams(width, height);
			} else {
				layoutParams.width = width;
				layoutParams.height = height;
			}
			vh.itemView
					.setLayoutParams(layoutParams);
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		LiveItemView cell = vh.itemView;
		final LiveModel liveModel = liveModels.get(position);
		cell.setData(liveModel);
		// The listener is reassigned on every bind so that a recycled cell opens the room of the
		// model it now shows.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long liveId = liveModel.getId();
				LinkUtils.openLiveRoom(activity, liveId, null);
				AnalyticsTracker.onEvent("home_live_list_live", "live _id", liveId);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		LiveItemView itemView;
	}

	public void setLiveModels(final List<LiveModel> list) {
		UiUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Copying keeps later changes to the caller's list from altering what the grid
				// shows before the next call.
				liveModels = list == null ? null : new ArrayList<LiveModel>(list);
				notifyDataSetChanged();
			}
		});

	}
}
