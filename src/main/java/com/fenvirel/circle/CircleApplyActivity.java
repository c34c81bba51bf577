/*
 * Lists the applications for one circle, whose id comes from the launching intent, with accept and
 * reject buttons on each row. onCreate reads that id and calls loadApplyList, which wires the
 * adapter, the list's load-more callback and a data source, then starts the first load. A button
 * tap hands the row's model through the adapter's listener to alterApplication, which posts the
 * decision and reloads the list from the start once it succeeds. The data source's finish
 * callbacks push its current rows into the adapter and switch on pull-to-load when it reports
 * more.
 */
package com.fenvirel.circle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.circle.model.CircleApplyDataSource;
import com.fenvirel.circle.model.CircleApplyModel;
import com.fenvirel.model.DataSource;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ListEmptyView;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.XListView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public class CircleApplyActivity extends BaseActivity {

	private XListView listView;
	private CircleApplyAdapter adapter;
	private ListEmptyView emptyView;
	private CircleApplyDataSource dataSource;
	
	private String circleId;
	
	/**
	 * Sends one decision for one applicant. The operation is 0 for accept and 1 for reject, as
	 * passed by the listener in loadApplyList.
	 */
	private void alterApplication(long userId, String circleId, int operation) {
		ApiRequest request = new ApiRequest("api/sns/alter_circle_application");
		request.addParam("circle_id", circleId);
		request.addParam("user_id", userId);
		request.addParam("operation", operation);
		
		request.setCallback(new ApiRequest.RequestCallback2() {
			
			@Override
			public void requestFailed(ApiRequest request, int code, String msg) {
				// Codes 1117, 1114 and 1000 share one toast, and every other failure code shows
				// the other.
				if (1117 == code || 1114 == code || 1000 == code) {
					BitmapUtil.showToastResIdWithDuration(R.string.Fd, Toast.LENGTH_SHORT);
				} else {
					BitmapUtil.showToastResIdWithDuration(R.string.Ed, Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void requestFinished(ApiRequest request) {
				// Reloads with true, the same flag as the first load, so the list is fetched again
				// from the start after a decision.
				dataSource.loadData(true);
				BitmapUtil.showToastResIdWithDuration(R.string.he, Toast.LENGTH_SHORT);
			}
		});
		
		request.sendRequest(1);
	}
	
	private void loadApplyList() {
		adapter = new CircleApplyAdapter(getApplicationContext());
		adapter.setListener(new CircleApplyAdapter.ApplyActionListener() {

			@Override
			public void onAccept(CircleApplyModel model) {
				alterApplication(model.getUserId(), circleId, 0);
			}

			@Override
			public void onReject(CircleApplyModel model) {
				alterApplication(model.getUserId(), circleId, 1);
			}
		});
		listView.setAdapter(adapter);
		
		listView.setXListViewListener(new XListView.XListViewListener() {

			@Override
			public void onRefresh() {}

			@Override
			public void onLoadMore() {
				// Passing false, unlike the true used for reloads, asks the source for more rows
				// instead of starting over.
				dataSource.loadData(false);
			}
			
		});
		
		// The adapter and list listeners read the dataSource field, not a local, so they use the
		// instance assigned here.
		dataSource = new CircleApplyDataSource(10, circleId);
		dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
			
			@Override
			public void onReloadDataFinish(final DataSource source, boolean success, int code, String msg) {
				// The success flag is not read; the adapter gets whatever rows the source holds.
				// setItems posts its own refresh through runOnWorker.
				CircleApplyActivity.this.adapter.setItems(source.getUsedDataList());
				if (source.isHasMore()) {
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							listView.setPullLoadEnable(true);
						}
					});
				}
			}
			
			@Override
			public void onLoadMoreDataFinish(final DataSource source, boolean success, int code, String msg) {
				BitmapUtil.runOnWorker(new Runnable() {
					@Override
					public void run() {
						// Ends the footer's loading state before the rows are replaced.
						listView.stopLoadMore();
						adapter.setItems(source.getUsedDataList());
						// Pull-to-load is only switched on when more data exists; it starts
						// switched off, and nothing shown here turns it off again.
						if (source.isHasMore()) {
							listView.setPullLoadEnable(true);
						}
					}
				});
			}
		});
		dataSource.loadData(true);
	}
	
	@Override
	protected View myLayoutView() {
		Context context = getApplicationContext();
		RelativeLayout baseView = new RelativeLayout(context);
		
		listView = new XListView(context);
		// Both pull actions start off; only the data source callbacks turn loading on, once more
		// data exists.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setDivider(this.getResources().getDrawable(R.mipmap.Y));
		listView.setCacheColorHint(0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		baseView.addView(listView, params);
		
		emptyView = new ListEmptyView(context);
		emptyView.setEmptyText(R.string.ej);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		baseView.addView(emptyView, params2);
		
		// Before the first load the adapter's list is null and getCount returns 0, so the empty
		// view shows until rows arrive.
		listView.setEmptyView(emptyView);
		
		return baseView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getStringExtra returns null when the extra is absent, and that value goes unchanged to
		// the data source and every request.
		circleId = getIntent().getStringExtra("circle_id");
		
		loadApplyList();
		
		setTitle(R.string.Cj);
	}
	
	
	private static class CircleApplyAdapter extends BaseAdapter {

		private Context context;
		/**
		 * Stays null until the first setItems call, and getCount treats null as zero rows.
		 */
		private List items;
		private ApplyActionListener listener;
		
		public CircleApplyAdapter(Context context) {
			this.context = context;
		}
		
		public void setListener(ApplyActionListener listener) {
			this.listener = listener;
		}
		
		public void setItems(List items) {
			// Copying means later changes to the caller's list don't reach the adapter until
			// setItems is called again.
			this.items = (null == items) ? null : new ArrayList(items);
			BitmapUtil.runOnWorker(new Runnable() {
				@Override
				public void run() {
					CircleApplyAdapter.this.notifyDataSetChanged();
				}
			});
		}
		
		@Override
		public int getCount() {
			return (null == items) ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			if (itemView == null) {
				// A new row is inflated only when there is no view to recycle. The holder kept in
				// the tag lets findViewById run once per view.
				itemView = View.inflate(context, R.layout.f5, null);
				itemView.setTag(new ApplyViewHolder(itemView));
			}
			
			ApplyViewHolder holder = (ApplyViewHolder)itemView.getTag();
			CircleApplyModel itemInfo = (CircleApplyModel)items.get(position);
			holder.bind(itemInfo);
			
			return itemView;
		}
		
		private class ApplyViewHolder implements View.OnClickListener {
			
			WebImageView avatarView;
			TextView timeView;
			TextView nameView;
			TextView reasonView;
			Button agreeButton;
			Button refuseButton;
			

			public ApplyViewHolder(View convertView) {
				avatarView = (WebImageView) convertView.findViewById(R.id.Cn);
				avatarView.setRoundCorners(true, CircleApplyAdapter.this.context.getResources().getColor(R.color.R));
				avatarView.setDefaultDrawable(R.mipmap.h);
				avatarView.setMaxBitmapSize(avatarView.getWidth());
				
				timeView = (TextView) convertView.findViewById(R.id.Gn);
				nameView = (TextView) convertView.findViewById(R.id.Dn);
				reasonView = (TextView) convertView.findViewById(R.id.En);
				agreeButton = (Button) convertView.findViewById(R.id.Bn);
				refuseButton = (Button) convertView.findViewById(R.id.Fn);
				
				agreeButton.setOnClickListener(this);
				refuseButton.setOnClickListener(this);
			}
			
			public void bind(CircleApplyModel itemInfo) {
				if (null == itemInfo) return ;
				
				avatarView.setImageUrl(itemInfo.getAvatarUrl());
				timeView.setText(CommonUtils.formatTimeAgo(itemInfo.getApplyTime()));
				nameView.setText(context.getString(R.string.Xi, itemInfo.getUserName()));
				// Wraps the reason in double quotes, so a reason of hello shows as "hello".
				reasonView.setText(String.format("\"%s\"", itemInfo.getApplyReason()));
				
				// Recycled rows get fresh tags on every bind. The shared onClick reads the model
				// from the tapped button, so it acts on the row now shown.
				agreeButton.setTag(itemInfo);
				refuseButton.setTag(itemInfo);
			}

			@Override
			public void onClick(View v) {
				// Both buttons share this one listener, and each is told apart by identity. A tap
				// with no listener set does nothing.
				if (v == agreeButton) {
					if (listener != null) {
						Object tag = v.getTag();
						listener.onAccept(null == tag ? null : (CircleApplyModel)tag);
					}
				} else if (v == refuseButton) {
					if (listener != null) {
						Object tag = v.getTag();
						listener.onReject(null == tag ? null : (CircleApplyModel)tag);
					}
				}
			}
		}
		
		/**
		 * Implemented in loadApplyList, which maps accept and reject to operations 0 and 1.
		 */
		public interface ApplyActionListener {
			public void onAccept(CircleApplyModel itemModel);
			public void onReject(CircleApplyModel itemModel);
		}
	}
}
