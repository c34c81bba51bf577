/*
 * Lists friend groups with a name and a check icon, and tracks one selected position. The
 * constructor marks the group whose id equals checkedId. toggleSelection then sets, moves or
 * clears the mark through each group's isChecked field and selectedPosition, and asks for a redraw
 * through ToastUtils.runOnWorker. The mark is set on the caller's FriendGroup objects, since the
 * list is kept, not copied. Display mode 2 hides the check icon.
 */
package com.fenvirel.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.ToastUtils;

import com.fenvirel.im.table.FriendGroup;
import com.fenvirel.synchfun.R;

import java.util.List;

public class ImGroupChooseAdapter extends BaseAdapter {
	
	private List groups;
	/**
	 * -1 means no group is selected; otherwise it is the index of the checked group.
	 */
	private int selectedPosition = -1;
	private int displayMode;
		
	public ImGroupChooseAdapter(List dataSource, long checkedId, int displayMode) {
		groups = dataSource;
		this.displayMode = displayMode;
		// An id of 0 or less selects nothing. If several groups share checkedId, each one is
		// marked and selectedPosition ends at the last of them.
		if (dataSource != null && checkedId > 0) {
			int count = groups.size();
			for (int i = 0; i < count; i++) {
				FriendGroup group = (FriendGroup) groups.get(i);
				if (group.getGroupId().longValue() == checkedId) {
					group.isChecked = true;
					selectedPosition = i;
				}
			}
		}
	}
	
	private void notifyChanged() {
		ToastUtils.runOnWorker(new Runnable() {
			
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public FriendGroup getItem(int position) {
		if (groups != null) {
			return (FriendGroup) groups.get(position);
		}
		return null;
	}
	
	public void setGroups(List groups) {
		this.groups = groups;
		super.notifyDataSetChanged();
	}
	
	/**
	 * @return current item position, -1 if nothing checked
	 */
	public int toggleSelection(int position) {
		FriendGroup group = null;
		// Nothing selected yet: the tapped group is checked and its position returned.
		if (selectedPosition < 0) {
			group = getItem(position);
			if (group != null) {
				group.isChecked = true;
				selectedPosition = position;
			}
			notifyChanged();
			return position;
		}
		// Tapping the selected row unchecks it and returns -1; if that group was already
		// unchecked, the selection stays and its position is returned.
		if (selectedPosition == position) {
			group = getItem(position);
			if (group != null && group.isChecked) {
				group.isChecked = false;
				selectedPosition = -1;
			}
			notifyChanged();
			return selectedPosition;
		}
		// Otherwise the mark moves. For example, with row 2 selected, toggleSelection(5) clears
		// row 2, checks row 5 and returns 5.
		if (selectedPosition >= 0) {
			group = getItem(selectedPosition);
			if (group != null) {
				group.isChecked = false;
			}
		}
		if (position >= 0) {
			group = getItem(position);
			if (group != null) {
				group.isChecked = true;
				selectedPosition = position;
			}
		}
		notifyChanged();
		return position;
	}

	@Override
	public int getCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.K3, parent, false);
			holder = new GroupViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.ud);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.sd);
			// Applied once at inflation; displayMode is set only in the constructor, so it holds
			// for every row.
			if (displayMode == 2) {
				holder.checkIcon.setVisibility(ImageView.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		FriendGroup group = getItem(position);
		if (group != null) {
			holder.nameView.setText(group.getGroupName());
			holder.checkIcon
					.setImageResource(group.isChecked ? R.drawable.Q : R.drawable.R);
		}
		return convertView;
	}
	
	private static class GroupViewHolder {
		TextView nameView;
		ImageView checkIcon;
	}

}
