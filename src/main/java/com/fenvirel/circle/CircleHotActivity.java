/*
 * Lists hot circles with pull-to-refresh and paging from CircleHotDataSource, plus a search mode.
 * myLayoutView builds the XListView with both gestures off. onCreate attaches the adapter and item
 * clicks, then starts the first reload, which re-enables refresh. doSearch either queries
 * search_circle for non-empty text or clears the keyword and reloads the hot list. The keyword
 * field records the latest search so that stale responses are dropped. The adapter keeps its own
 * copy of the list it shows.
 */
package com.fenvirel.circle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.circle.model.BaseCircleModel;
import com.fenvirel.circle.model.CircleHotDataSource;
import com.fenvirel.model.DataSource;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.XListView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;

/**
 * 热门圈子 activity。
 */
public class CircleHotActivity extends BaseActivity {
	private XListView listView;
	private HotCircleAdapter adapter;
	private CircleHotDataSource dataSource;

	/**
	 * The latest search text, or empty after a cleared search. searchCircles compares each
	 * response's text with it.
	 */
	private String keyword;

	@Override
	protected boolean isSearchType() {
		return true;
	}

	@Override
	protected void doSearch(int searchType, String searchText) {
		// Empty text returns to the hot list by a full reload, which turns refresh back on.
		if (CommonUtils.isNotEmptyText(searchText)) {
			this.searchCircles(searchText);
		} else {
			keyword = "";
			dataSource.loadData(true);
		}
	}

	private void searchCircles(final String searchText) {
		keyword = searchText;

		HashMap param = new HashMap();
		param.put("circle_name", searchText);
		ApiRequest req = new ApiRequest("api/sns/search_circle", param);
		req.setCallback(new ApiRequest.RequestCallback2() {

			public void requestFailed(ApiRequest req, int errorCode,
					String errorInfo) {
				BitmapUtil.showToastResIdWithDuration(R.string.Ed,
						Toast.LENGTH_SHORT);
			}

			public void requestFinished(ApiRequest req) {
				// 有可能搜索了多次。保证显示的圈子列表和文本框输入的keyword一致。
				boolean isLatestSearch = searchText.equals(keyword);
				if (!isLatestSearch) {
					return;
				}

				// Only a non-empty result replaces the list, so a search with no matches keeps
				// showing the previous circles.
				List result = JSON.parseArray(req.getData(),
						BaseCircleModel.class);
				if (CommonUtils.isNotEmptyCollection(result)) {
					adapter.setCircles(result);
				}
				BitmapUtil.runOnWorker(new Runnable() {

					public void run() {
						// 圈子搜索结果不允许下拉刷新。
						listView.setPullRefreshEnable(false);
						// Both gestures stay off until a later hot-list reload turns refresh back
						// on.
						listView.setPullLoadEnable(false);
					}
				});
			}
		});

		req.execute();
	}

	@Override
	protected View myLayoutView() {
		// onCreate uses listView right after super.onCreate, so this method must already have run
		// by then.
		listView = new XListView(this.getApplicationContext());
		listView.setDividerHeight(BitmapUtil.dpToPx(1));
		listView.setDivider(this.getResources().getDrawable(R.mipmap.Y));
		listView.setCacheColorHint(0);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		return listView;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new HotCircleAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BaseCircleModel clickedCircle = (BaseCircleModel) parent
						.getItemAtPosition(position);
				ActivityNavigator.openCircleContent(CircleHotActivity.this,
						clickedCircle.getId());
			}
		});

		listView.setXListViewListener(new XListView.XListViewListener() {
			// 下拉刷新
			public void onRefresh() {
				dataSource.loadData(true);
			}

			// 上拉加载
			public void onLoadMore() {
				dataSource.loadData(false);
			}
		});

		// Both constructor arguments are passed as is.
		dataSource = new CircleHotDataSource(10, 10);
		dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
			public void onReloadDataFinish(DataSource datasource,
					boolean success, int errorCode, String errorInfo) {
				final DataSource source = datasource;
				BitmapUtil.runOnWorker(new Runnable() {
					public void run() {
						// The adapter is updated even on failure, before the failure toast.
						adapter.setCircles(source.getUsedDataList());
						listView.setPullLoadEnable(source.isHasMore());
						// Refresh is re-enabled here because search results turn it off.
						listView.setPullRefreshEnable(true);

						listView.stopRefresh();
						if (!success) {
							BitmapUtil.showToastResIdWithDuration(
									R.string.Ed, Toast.LENGTH_SHORT);
						}
					}
				});
			}

			public void onLoadMoreDataFinish(DataSource datasource,
					boolean success, int errorCode, String errorInfo) {
				final DataSource source = datasource;
				BitmapUtil.runOnWorker(new Runnable() {
					public void run() {
						adapter.setCircles(source.getUsedDataList());
						listView.stopLoadMore();
						listView.setPullLoadEnable(source.isHasMore());
					}
				});
			}
		});
		dataSource.loadData(true);
	}

	/**
	 * Static, so the activity context is held explicitly for inflating rows and reading resources.
	 */
	private static class HotCircleAdapter extends BaseAdapter {
		private Context context;
		private List circles;

		public HotCircleAdapter(Context ctx) {
			this.context = ctx;
		}

		public int getCount() {
			if (circles == null) {
				return 0;
			}
			return circles.size();
		}

		public Object getItem(int position) {
			if (circles == null) {
				return null;
			}
			return circles.get(position);
		}

		/**
		 * Every row reports id 0, so clicks are resolved through getItemAtPosition instead.
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycled rows reuse the holder stored in their tag; new rows inflate and attach one.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.j5, null);
				CircleViewHolder holder = new CircleViewHolder(convertView);
				convertView.setTag(holder);
			}

			CircleViewHolder holder = (CircleViewHolder) convertView.getTag();
			holder.bind((BaseCircleModel) circles.get(position));

			return convertView;
		}

		/**
		 * Copying keeps later changes to the data source's list from altering rows already shown.
		 * The change notice is posted through runOnWorker.
		 */
		public void setCircles(final List circleModels) {
			if (circleModels == null) {
				circles = null;
			} else {
				// 单独复制一份list
				circles = new ArrayList(circleModels);
			}

			BitmapUtil.runOnWorker(new Runnable() {
				public void run() {
					notifyDataSetChanged();
				}
			});
		}

		class CircleViewHolder {
			WebImageView avatarView;
			ImageView badgeView;
			TextView nameText;
			TextView ownerText;
			TextView introText;
			TextView countText;
			TextView newCountText;
			TextView hintText;
			LinearLayout newCountLayout;

			CircleViewHolder(View view) {
				avatarView = (WebImageView) view
						.findViewById(R.id.xo);
				avatarView.setRoundCorners(true,
						context.getResources().getColor(R.color.R));
				avatarView.setDefaultDrawable(R.mipmap.h);
				badgeView = (ImageView) view.findViewById(R.id.Bo);
				ownerText = (TextView) view.findViewById(R.id.Go);
				nameText = (TextView) view.findViewById(R.id.zo);
				countText = (TextView) view.findViewById(R.id.Eo);
				introText = (TextView) view
						.findViewById(R.id.yo);
				hintText = (TextView) view.findViewById(R.id.Co);
				newCountText = (TextView) view
						.findViewById(R.id.Ao);
				newCountLayout = (LinearLayout) view
						.findViewById(R.id.Do);

				// 热门圈子列表里隐藏不需要的部分
				newCountLayout.setVisibility(View.GONE);
				view.findViewById(R.id.Fo)
						.setVisibility(View.GONE);
			}

			void bind(BaseCircleModel circle) {
				avatarView.setImageUrl(circle.getIconUrl());
				nameText.setText(circle.getName());

				// A positive new count shows the badge and formatted count; zero or less shows the
				// hint instead.
				if (circle.getNewCount() > 0) {
					badgeView.setVisibility(View.VISIBLE);
					newCountText.setVisibility(View.VISIBLE);
					hintText.setVisibility(View.GONE);
					newCountText.setText(context.getString(
							R.string.ii, circle
									.getNewCount()));
				} else {
					badgeView.setVisibility(View.GONE);
					newCountText.setVisibility(View.GONE);
					hintText.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
