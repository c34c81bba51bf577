/*
 * Shows room conversations as rows with avatar, name, a header on the first row and a check box
 * that can be hidden, and lets the user pick rooms one click at a time. The constructor sets every
 * given conversation's message status to 0 and keeps its own list of them. getView reads each
 * status to set the check box and attach a click handler. The handler flips the status between 0
 * and 1 and passes the room to the listener given to setListener. Status 2 draws a checked row
 * that ignores clicks. The status lives on the caller's RoomConversation objects, so anyone
 * holding them sees the picks.
 */
package com.fenvirel.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.RoomConversation;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class ImFriChooseRoomAdapter extends BaseAdapter {
	
	private List conversations;
	private OnRoomSelectListener listener;
	private boolean checkable;
	
	/**
	 * With a null list nothing is stored, so conversations stays null, checkable stays false and
	 * getCount returns 0.
	 */
	public ImFriChooseRoomAdapter(List conversations, boolean checkable) {
		if (null != conversations) {
			for (RoomConversation c : (List<RoomConversation>) conversations) {
				c.setMsgStatus(0);	// default
			}
			// Copies the references into a new list, so later changes to the caller's list do not
			// change the rows, though the RoomConversation objects themselves are shared.
			this.conversations = new ArrayList();
			this.conversations.addAll(conversations);
			this.checkable = checkable;
		}
	}

	private static void toggleMsgStatus(RoomConversation conversation) {
		// Only 1 becomes 0; any other status, including 2, becomes 1.
		int status = conversation.getMsgStatus().intValue() == 1 ? 0 : 1;
		conversation.setMsgStatus(status);
	}
	
	private void bindHeader(int position, RoomHolder holder) {
		// Only row 0 shows the header, always with the same string resource; every other row sets
		// it GONE, which also clears a header left on a recycled view.
		if (position == 0) {
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setText(SlothChat.getInstance().getAppContext().getString(R.string.Wj));
		} else {
			holder.header.setVisibility(View.GONE);
		}
	}

	@Override
	public RoomConversation getItem(int position) {
		if (null == conversations) {
			return null;
		}
		return (RoomConversation) conversations.get(position);
	}
	
	public void setListener(OnRoomSelectListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return null == conversations ? 0 : conversations.size();
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoomHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.u3, parent, false);
			holder = new RoomHolder();
			holder.avatar = (WebImageView) convertView.findViewById(R.id.l1);
			holder.avatar.setDefaultDrawable(R.mipmap.h);
			holder.avatar.setMaxBitmapSize(holder.avatar.getLayoutParams().width);
			holder.name = (TextView) convertView.findViewById(R.id.BA);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.u3);
			holder.header = (TextView) convertView.findViewById(R.id.Vc);
			// The holder rides in the view's tag so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (RoomHolder) convertView.getTag();
		}
		final RoomConversation conversation = getItem(position);
		if (conversation != null) {
			final String roomName = conversation.getConvName();
			final String roomAvatar = conversation.getConvHeadicon();
			int status = conversation.getMsgStatus().intValue();
			holder.name.setText(roomName);
			holder.avatar.setCircleAvatarImageUrls(roomAvatar);
			bindHeader(position, holder);
			final CheckBox checkBox = holder.checkBox;
			// INVISIBLE keeps the box's space in the layout, so row content lines up the same
			// whether or not rows are checkable.
			checkBox.setVisibility(checkable ? View.VISIBLE : View.INVISIBLE);
			// Statuses 0 and 1 are selectable and 2 is shown checked but locked; the click
			// listener is set again on each bind because the view may have been recycled from
			// another row.
			switch (status) {
			case 0:
			case 1:
				if (status == 1) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
				// The handler captures this bind's conversation and check box, so a click acts on
				// the row the view was last bound to.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						toggleMsgStatus(conversation);
						if (conversation.getMsgStatus().intValue() == 0) {
							checkBox.setChecked(false);
						} else {
							checkBox.setChecked(true);
						}
						if (null != listener) {
							listener.onRoomPicked(conversation);
						}
					}
				});
				break;
			case 2:
				checkBox.setChecked(true);
				// Clearing the listener drops a handler a recycled view may still carry from a
				// selectable row.
				convertView.setOnClickListener(null);
				break;
			}
		}
		return convertView;
	}
	
	private static class RoomHolder {
		WebImageView avatar;
		TextView name;
		CheckBox checkBox;
		TextView header;		
	}
	
	public interface OnRoomSelectListener {
		void onRoomPicked(RoomConversation conv);
	}
}
