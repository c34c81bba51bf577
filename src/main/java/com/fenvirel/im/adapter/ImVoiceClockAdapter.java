/*
 * Shows string labels, supplied through setItems, as clickable rows. A tap on a row passes its
 * label and position to the ItemClickListener registered with setListener, through
 * OnNoMultiClickListener's onNoMultiClick.
 */
package com.fenvirel.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;

import java.util.List;

import app.util2.CommonUtils;

public class ImVoiceClockAdapter extends BaseAdapter  {

	private Context context;
	/**
	 * The caller's list is stored by reference. setItems does not refresh the view, so callers
	 * need notifyDataSetChanged after changing it.
	 */
	private List<String> items = null;
	private ItemClickListener listener;

	public ImVoiceClockAdapter(Context context)
	{
		this.context = context;

	}


	public interface ItemClickListener{
		void onItemClick(final String time,final int pos);
	}

	@Override
	public String getItem(int position)
	{
		// Only the upper bound is checked, so a position of size or more gives null.
		if (null != items  && items.size() > position)
		{
			return items.get(position);
		}
		return null;
	}


	public void setItems(List<String> items) {
		this.items = items;
	}


	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}


	@Override
	public int getCount() {
		// Both a null list and an empty list report 0 rows.
		if (null != items && !items.isEmpty()) {
			return items.size();
		}
		return 0;
	}


	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}


	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (null == convertView) {
			// Inflating against the parent without attaching gives the row layout params taken
			// from the parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_voice_clock, parent, false);
		}
		VoiceViewHolder holder = (VoiceViewHolder) convertView.getTag();
		if (null == holder) {
			holder = new VoiceViewHolder();
			holder.labelView = (TextView) convertView.findViewById(R.id.clock_label);
			convertView.setTag(holder);
		}
		final String label = getItem(position);
		// For a null or empty label, the text and click handler of a recycled view are cleared.
		if (CommonUtils.isNotEmptyText(label))
		{
			holder.labelView.setText(label);
			holder.labelView.setOnClickListener(new OnNoMultiClickListener() {
				@Override
				public void onNoMultiClick(View v) {
					// The listener is read at click time, so one set after binding still receives
					// the click; with none set, the tap is ignored.
					if (null != listener)
					{
						listener.onItemClick(label, position);
					}
				}
			});
		}
		else
		{
			holder.labelView.setText("");
			holder.labelView.setOnClickListener(null);
		}

		return convertView;
	}


	private static class VoiceViewHolder{
		TextView labelView;
	}



}
