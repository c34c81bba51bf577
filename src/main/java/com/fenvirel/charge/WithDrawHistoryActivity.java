/*
 * Lists past withdrawals page by page using a WithdrawHistoryDataSource built with 20. The scroll
 * listener asks for more when the last row is visible. Both finish callbacks hand the source's
 * list to the adapter. The adapter copies that list, toggles the empty view, and renders each
 * record using the status and account-type lookups.
 */
package com.fenvirel.charge;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.charge.model.WithdrawHistoryDataSource;
import com.fenvirel.charge.model.WithdrawHistoryModel;
import com.fenvirel.model.DataSource;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.TimeFormat;

public class WithDrawHistoryActivity extends BaseActivity {

	private ListView listView;
	private WithdrawHistoryDataSource dataSource;
	private HistoryAdapter adapter;
	private View emptyView;

	/**
	 * Maps status codes 0 to 3 to their own strings; any other code shares the Dt string.
	 */
	private String getStatusText(int status) {
		switch (status) {
		case 0:
			return getString(R.string.zt);
		case 1:
			return getString(R.string.At);
		case 2:
			return getString(R.string.Bt);
		case 3:
			return getString(R.string.Ct);
		default:
			break;
		}

		return getString(R.string.Dt);
	}

	/**
	 * Maps account types 6, 9, 10, 11 and 12 to strings; any other value gives an empty label.
	 */
	private String getAccountTypeText(int status) {
		switch (status) {
		case 6:
			return getString(R.string.Et);
		case 9:
			return getString(R.string.Ft);
		case 10:
			return getString(R.string.Gt);
		case 11:
			return getString(R.string.Ht);
		case 12:
			return getString(R.string.It);
		default:
			break;
		}

		return "";
	}

	@Override
	protected int myLayoutId() {
		return R.layout.u1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.pt);
		listView = (ListView) findViewById(R.id.vE);
		emptyView = findViewById(R.id.xE);
		adapter = new HistoryAdapter();
		dataSource = new WithdrawHistoryDataSource(20);

		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				// Sends no request once the source reports nothing more to load.
				if (!dataSource.isHasMore()) {
					return;
				}
				// i is the first visible position and i1 the visible count, so the left side is
				// the last visible index. For example, first 15, 5 visible and 20 items gives 19
				// == 19, which loads more. isLoading blocks a second request while one is running,
				// since onScroll fires repeatedly.
				if (i + i1 - 1 == absListView.getAdapter().getCount() - 1) {
					if (dataSource.isLoading()) {
						return;
					}
					dataSource.loadData(false);
				}
			}
		});

		dataSource.setListener(new DataSource.OnDataSourceFinishListener() {

			@Override
			public void onLoadMoreDataFinish(DataSource source, boolean success, int code, String msg) {
				// Items are replaced with the source's whole list even when success is false.
				adapter.setItems(source.getUsedDataList());
			}

			@Override
			public void onReloadDataFinish(DataSource source, boolean success, int code, String msg) {
				adapter.setItems(source.getUsedDataList());
			}
		});
		dataSource.loadData(true);
	}

	class HistoryAdapter extends BaseAdapter {

		private List items = new ArrayList();

		public WithdrawHistoryModel getItem(int position) {
			return (WithdrawHistoryModel) items.get(position);
		}

		/**
		 * Clears the items and copies the given list into them rather than keeping a reference, so
		 * later changes to that list don't show until setItems runs again. A list that fails
		 * isNotEmptyCollection leaves no rows and shows the empty view.
		 */
		public void setItems(final List list) {
			BitmapUtil.runOnWorker(new Runnable() {
				public void run() {
					items.clear();
					if (CommonUtils.isNotEmptyCollection(list)) {
						items.addAll(list);
					}
					notifyDataSetChanged();
					emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
				}
			});

		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are inflated once and then reused; the holder kept in the tag saves the
			// findViewById calls on reuse.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(WithDrawHistoryActivity.this, R.layout.v1, null);

				holder.timeText = (TextView) convertView.findViewById(R.id.zE);
				holder.auditTimeText = (TextView) convertView.findViewById(R.id.sE);
				holder.finishTimeText = (TextView) convertView.findViewById(R.id.uE);
				holder.statusText = (TextView) convertView.findViewById(R.id.yE);
				holder.wayText = (TextView) convertView.findViewById(R.id.BE);
				holder.accountTypeText = (TextView) convertView.findViewById(R.id.AE);
				holder.moneyText = (TextView) convertView.findViewById(R.id.wE);
				holder.vcoinText = (TextView) convertView.findViewById(R.id.tE);
				holder.auditMsgText = (TextView) convertView.findViewById(R.id.rE);

				convertView.setTag(holder);

			}

			WithdrawHistoryModel model = getItem(position);

			holder = (ViewHolder) convertView.getTag();
			holder.timeText.setText(getString(R.string.qt) + TimeFormat.formatDateTime(model.getTime()));
			holder.statusText.setText(getStatusText(model.getStatus()));
			// Way 1 shows the Alipay id; any other way shows getWxName().
			holder.wayText.setText(getString(R.string.rt)
					+ (model.getWay() == 1 ? getString(R.string.st) + model.getAlipayId() : getString(R.string.tt)
							+ model.getWxName()));
			holder.accountTypeText.setText(getAccountTypeText(model.getAccountType()));
			// Money is divided by 100 for display; for example, 1234 shows as 12.34.
			holder.moneyText.setText(getString(R.string.ut) + model.getMoney() / 100.0f);
			holder.vcoinText.setText(getString(R.string.vt) + model.getVcoin());
			// A time of 0 hides its line. Each branch sets visibility both ways because a reused
			// row keeps the previous record's state, and the same holds for the finish time and
			// the audit message.
			if (model.getAuditTime() == 0) {
				holder.auditTimeText.setVisibility(View.GONE);
			} else {
				holder.auditTimeText.setText(getString(R.string.wt) + TimeFormat.formatDateTime(model.getAuditTime()));
				holder.auditTimeText.setVisibility(View.VISIBLE);
			}

			if (model.getFinishTime() == 0) {
				holder.finishTimeText.setVisibility(View.GONE);
			} else {
				holder.finishTimeText
						.setText(getString(R.string.xt) + TimeFormat.formatDateTime(model.getFinishTime()));
				holder.finishTimeText.setVisibility(View.VISIBLE);
			}

			if (CommonUtils.isEmptyText(model.getAuditMsg())) {
				holder.auditMsgText.setVisibility(View.GONE);
			} else {
				holder.auditMsgText.setText(getString(R.string.yt) + model.getAuditMsg());
				holder.auditMsgText.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's TextViews and is stored as the row view's tag.
	 */
	class ViewHolder {
		TextView timeText;
		TextView auditTimeText;
		TextView finishTimeText;
		TextView statusText;
		TextView wayText;
		TextView accountTypeText;
		TextView moneyText;
		TextView vcoinText;
		TextView auditMsgText;
	}
}
