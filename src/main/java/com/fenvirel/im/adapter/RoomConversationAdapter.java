package com.fenvirel.im.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.table.RoomConversation;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.EmojiHelper;
import app.util2.TimeFormat;

/**
 * Room conversation list sorted newest first and loaded on a worker thread.
 */
public class RoomConversationAdapter extends BaseAdapter {

	private Context context;
	private List<RoomConversation> conversations = new ArrayList<>();
	private EmptyStateListener listener;

	public RoomConversationAdapter(Context context)
	{
		this.context = context;

	}

	public interface EmptyStateListener {
		void onEmptyChanged(boolean isEmpty);
	}


	@Override
	public RoomConversation getItem(int position) {
		// No bounds check: the position must be below getCount or the list throws
		// IndexOutOfBoundsException.
		return conversations.get(position);
	}


	public void loadConversations() {
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				// The list is cleared before the result is checked, so a null result leaves it
				// empty. The empty-state callback runs on the worker thread before the list is
				// refilled.
				List<RoomConversation> convs = ManagerConversation.getInstance().getAllRoomConversations();
				conversations.clear();
				if (null != convs) {
					if (convs.isEmpty()) {
						if (null != listener) {
							listener.onEmptyChanged(true);
						}
					} else {
						if (null != listener) {
							listener.onEmptyChanged(false);
						}
					}
					conversations.addAll(convs);
					Collections.sort(conversations, new Comparator<RoomConversation>() {
						@Override
						public int compare(RoomConversation o1, RoomConversation o2) {
							// o2 is compared to o1 for newest first: times 100, 300, 200 sort to
							// 300, 200, 100. Every conversation time must be non-null for
							// compareTo.
							return o2.getConversationTime().compareTo(o1.getConversationTime());
						}
					});
				} else {
					if (null != listener)
					{
						listener.onEmptyChanged(true);
					}
				}
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Setting the listener also starts a load, so it learns the current empty state at once.
	 */
	public void setEmptyStateListener(EmptyStateListener listener) {
		this.listener = listener;
		loadConversations();
	}



	@Override
	public int getCount() {
		return conversations.size();
	}


	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_room_conversation, parent, false);
		}
		RoomViewHolder holder = (RoomViewHolder) convertView.getTag();
		if (null == holder) {
			holder = new RoomViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.conv_name);
			holder.unreadView = (TextView) convertView.findViewById(R.id.unread_count);
			holder.digestView = (TextView) convertView.findViewById(R.id.conv_digest);
			holder.timeView = (TextView) convertView.findViewById(R.id.conv_time);
			holder.avatarView = (WebImageView) convertView.findViewById(R.id.conv_avatar);
			holder.dividerView = convertView.findViewById(R.id.conv_divider);
			holder.topIcon = (ImageView) convertView.findViewById(R.id.top_icon);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.conv_container);
			convertView.setTag(holder);
		}

		RoomConversation conv = getItem(position);
		// Without a name the room is labelled through the room_name_format string using its id.
		if (CommonUtils.isNotEmptyText(conv.getConvName()))
		{
			holder.nameView.setText(conv.getConvName());
		}else holder.nameView.setText(String.format(context.getString(R.string.room_name_format), conv.getConversationId()));

		holder.avatarView.setCircleAvatarImageUrls(conv.getConvHeadicon());

		if (conv.getUnReadCount() > 0) {
			// Badge capped at 99: 5 unread shows "5", 150 shows "99".
			int showCount = (conv.getUnReadCount() < 99) ? conv.getUnReadCount() : 99;
			holder.unreadView.setText(String.valueOf(showCount));
			holder.unreadView.setVisibility(View.VISIBLE);
		} else {
			holder.unreadView.setVisibility(View.INVISIBLE);
		}
		holder.timeView.setText(TimeFormat.formatSmartTime(new Date(conv.getConversationTime())));
		if (conv.getDigest() != null && !conv.getDigest().isEmpty()) {
			String digest = conv.getDigest();
			int mentionLength = 0;
			// reserve1 above 0 marks a mention. The "[@tag] " prefix goes in front of the digest,
			// and its characters, from 0 up to mentionLength, get the highlight color.
			if (conv.getReserve1() > 0)
			{
				final String atPrefix = "[@" +context.getResources().getString(R.string.mention_tag) +"] ";
				mentionLength = atPrefix.length();
				digest = atPrefix+digest;
			}
			Spannable span = EmojiHelper.buildEmojiSpannable(context, digest);
			if (mentionLength >0 && mentionLength < digest.length())
			{
				span.setSpan(
						new ForegroundColorSpan(context.getResources().getColor(R.color.mention_highlight)),
						0, mentionLength,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			holder.digestView.setText(span, TextView.BufferType.SPANNABLE);
		} else {
			holder.digestView.setText("");
		}
		return convertView;
	}


	private static class RoomViewHolder {
		ImageView topIcon;
		TextView nameView;
		TextView unreadView;
		TextView digestView;
		TextView timeView;
		WebImageView avatarView;
		View dividerView;
		RelativeLayout container;
	}



}
