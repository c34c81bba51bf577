/*
 * Shows a list of BigCollection entries as rows of one TextView each and reports a tapped row to
 * LivePresetActivity.selectCollection. The adapter keeps its own copy of the list, which
 * updateCollections replaces on the UI thread before calling notifyDataSetChanged.
 */
package com.fenvirel.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.model.BigCollection;
import com.fenvirel.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class BigCollectionAdapter extends BaseAdapter {

	private LivePresetActivity activity;

	private List<BigCollection> collections;

	@Override
	public int getCount() {
		return collections.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public BigCollectionAdapter(LivePresetActivity activity,
			List<BigCollection> collections) {
		this.activity = activity;
		// Copied so later changes to the caller's list do not alter the rows until
		// updateCollections is called.
		this.collections = new ArrayList<BigCollection>(collections);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when there is no recycled view; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			convertView = View.inflate(activity,
					R.layout.listview_item_collection, null);
			viewHolder = new ViewHolder();
			viewHolder.label = (TextView) convertView
					.findViewById(R.id.txtView_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.label.setText(collections.get(position).getTypeName());
		// The listener is set on every bind so a recycled row reports the position it now shows.
		viewHolder.label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.selectCollection(collections.get(position));
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView label;
	}

	public void updateCollections(final List<BigCollection> collections) {
		UiUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The copy is taken inside the posted task, so it reflects the argument's contents
				// when the task runs.
				BigCollectionAdapter.this.collections = new ArrayList<BigCollection>(
						collections);
				BigCollectionAdapter.this.notifyDataSetChanged();
			}
		});
	}
}
