/*
 * Gives position-based access to SlothMsg items in the messages list, with positions as row ids.
 */
package com.fenvirel.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvirel.im.table.SlothMsg;

import java.util.List;

public class ImSearchMsgAdapter extends BaseAdapter {
	private List messages;

	@Override
	public SlothMsg getItem(int position) {
		// A null list counts as empty, and any out-of-range position gives null.
		if (null != messages) {
			if (position >= 0 && position < messages.size()) {
				return (SlothMsg) messages.get(position);
			}
		}
		return null;
	}


	@Override
	public int getCount() {
		int count = 0;
		if (null != messages) {
			count = messages.size();
		}
		return count;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}



}
