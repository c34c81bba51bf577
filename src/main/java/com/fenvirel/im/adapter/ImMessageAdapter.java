package com.fenvirel.im.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.VoicePlayer;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ImSmartVideoView;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util2.BitmapUtil;

/**
 * Rows of one conversation (a friend or a troop), oldest first, read from the local IM database.
 * Sent messages sit on the right with their state (sending, failed), received ones on the left.
 * In select mode each row gets a check box; the checked rows are returned by getSelectedMessages.
 */
public class ImMessageAdapter extends BaseAdapter {
	/** Rows read from the database per page. */
	public static final int PAGE_SIZE = 20;

	protected final Context context;
	protected final long talkerId;
	protected final int isTroop;
	protected final ListView listView;
	protected final List messages = Collections.synchronizedList(new ArrayList());
	protected SlothMsg topicMsg;
	private final Set<SlothMsg> selected = new HashSet<>();
	private boolean selectMode;
	private boolean anonymousAvatar;

	public ImMessageAdapter(Context context, long talkerId, final int is_troop, final ListView view) {
		this.context = context;
		this.talkerId = talkerId;
		this.isTroop = is_troop;
		this.listView = view;
	}

	/** Reads the newest page from the database and shows it; scrollToBottom moves to the last row. */
	public void reloadMessages(final boolean scrollToBottom) {
		final List<SlothMsg> page = loadPage(0);
		BitmapUtil.runOnWorker(new Runnable() {
			public void run() {
				messages.clear();
				messages.addAll(page);
				notifyDataSetChanged();
				if (scrollToBottom) {
					listView.setSelection(messages.size() - 1);
				}
			}
		});
	}

	public void reloadAndScroll(final boolean scrollToBottom, final int scrollTo) {
		final List<SlothMsg> page = scrollToBottom ? loadPage(0) : null;
		BitmapUtil.runOnWorker(new Runnable() {
			public void run() {
				if (page != null) {
					messages.clear();
					messages.addAll(page);
				}
				notifyDataSetChanged();
				listView.setSelection(scrollTo);
			}
		});
	}

	public void reloadAndSelect(final boolean scrollToBottom, final boolean scrollToTopic, final int scrollTo) {
		final List<SlothMsg> page = scrollToBottom ? loadPage(0) : null;
		BitmapUtil.runOnWorker(new Runnable() {
			public void run() {
				if (page != null) {
					messages.clear();
					messages.addAll(page);
				}
				notifyDataSetChanged();
				int selectTo;
				if (scrollToTopic) {
					selectTo = topicMsg == null ? 0 : messages.indexOf(topicMsg);
				} else if (scrollTo >= 0) {
					selectTo = scrollTo;
				} else {
					selectTo = messages.size() - 1;
				}
				listView.setSelection(selectTo);
			}
		});
	}

	/**
	 * Puts the next older page in front of the shown rows. Returns how many rows were added.
	 */
	public int loadOlder() {
		long oldest = messages.isEmpty() ? 0 : ((SlothMsg) messages.get(0)).getMsgTime();
		if (oldest == 0 && !messages.isEmpty()) {
			return 0;
		}
		List<SlothMsg> page = loadPage(oldest);
		if (page.isEmpty()) {
			return 0;
		}
		messages.addAll(0, page);
		notifyDataSetChanged();
		return page.size();
	}

	/** Page older than msgTime (0: the newest), oldest first. */
	protected List<SlothMsg> loadPage(long msgTime) {
		List<SlothMsg> list = ImDbOpera.getInstance().loadMoreSlothMsg(talkerId, msgTime, PAGE_SIZE);
		List<SlothMsg> page = new ArrayList<>();
		if (list != null) {
			page.addAll(list);
			Collections.reverse(page);
		}
		return page;
	}

	/** Adds a message at the end unless a row with the same id is shown already. */
	public void addMessage(SlothMsg msg) {
		if (indexOf(msg.getMsgUniqueId()) < 0) {
			messages.add(msg);
		}
		notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
	}

	/** Replaces the row with the same id by msg; returns false when no such row is shown. */
	public boolean replaceMessage(SlothMsg msg) {
		int index = indexOf(msg.getMsgUniqueId());
		if (index < 0) {
			return false;
		}
		messages.set(index, msg);
		notifyDataSetChanged();
		return true;
	}

	public int indexOf(String msgUniqueId) {
		synchronized (messages) {
			for (int i = 0; i < messages.size(); i++) {
				if (((SlothMsg) messages.get(i)).getMsgUniqueId().equals(msgUniqueId)) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Redraws the rows as they are. */
	public void refresh() {
		BitmapUtil.runOnWorker(this::notifyDataSetChanged);
	}

	/**
	 * Redraws after a message was added to the list; with reload the rows are read again from the
	 * database first. In topic mode the list stays where it is, otherwise it moves to position.
	 */
	public void notifyAndScroll(boolean reload, boolean topicMode, int position) {
		if (reload) {
			reloadAndSelect(true, topicMode, -1);
		} else {
			notifyDataSetChanged();
			if (!topicMode) {
				listView.setSelection(position);
			}
		}
	}

	/** Anchors chat anonymously: their avatar and name are not shown. */
	public void setAnonymousAvatar(boolean anonymous) {
		this.anonymousAvatar = anonymous;
		notifyDataSetChanged();
	}

	public void stopVideoPlayback() {
		VoicePlayer.getInstance().stopPlayVoice(false);
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	public void enterSelectMode(SlothMsg first) {
		selectMode = true;
		selected.clear();
		if (first != null) {
			selected.add(first);
		}
		notifyDataSetChanged();
	}

	public void exitSelectMode() {
		selectMode = false;
		selected.clear();
		notifyDataSetChanged();
	}

	public ArrayList<SlothMsg> getSelectedMessages() {
		ArrayList<SlothMsg> list = new ArrayList<>();
		synchronized (messages) {
			for (Object o : messages) {
				if (selected.contains(o)) {
					list.add((SlothMsg) o);
				}
			}
		}
		return list;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public SlothMsg getItem(int position) {
		if (position < 0 || position >= messages.size()) {
			return null;
		}
		return (SlothMsg) messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_im_message, parent, false);
			holder = new ViewHolder();
			holder.row = convertView.findViewById(R.id.msg_row);
			holder.time = convertView.findViewById(R.id.msg_time);
			holder.sender = convertView.findViewById(R.id.msg_sender);
			holder.content = convertView.findViewById(R.id.msg_content);
			holder.state = convertView.findViewById(R.id.msg_state);
			holder.check = convertView.findViewById(R.id.msg_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SlothMsg msg = getItem(position);
		boolean mine = msg.getIsSend() != null && msg.getIsSend() == 1;
		holder.row.setGravity(mine ? Gravity.END : Gravity.START);
		holder.time.setText(DateFormat.format("MM-dd HH:mm", msg.getMsgTime() == null ? 0 : msg.getMsgTime()));
		String name = msg.gainBody() == null ? null : msg.gainBody().nickname;
		holder.sender.setVisibility(!mine && isTroop == 1 && !anonymousAvatar && name != null && name.trim().length() > 0 ? View.VISIBLE : View.GONE);
		holder.sender.setText(name);
		holder.content.setText(contentOf(msg));
		int status = msg.getMsgStatus() == null ? 1 : msg.getMsgStatus();
		if (mine && status == 0) {
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText(R.string.msg_sending);
		} else if (mine && status == -1) {
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText(R.string.msg_failed);
		} else {
			holder.state.setVisibility(View.GONE);
		}
		holder.check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
		holder.check.setOnCheckedChangeListener(null);
		holder.check.setChecked(selected.contains(msg));
		holder.check.setOnCheckedChangeListener((b, checked) -> {
			if (checked) {
				selected.add(msg);
			} else {
				selected.remove(msg);
			}
		});
		return convertView;
	}

	/**
	 * The text a row shows: the message body's content. A row read back from the database holds no
	 * body: it is rebuilt first (SlothMsg.setContent), from the JSON that the reminder, link, card
	 * and other stored types keep, or from the text row's column. An image's rebuilt body has no
	 * text, so an image row keeps showing its column.
	 */
	protected String contentOf(SlothMsg msg) {
		if (msg.gainBody() == null && msg.getMsgChatType() != MessageType.MSG_IMAGE) {
			msg.setContent(msg.getContent());
		}
		String content = msg.gainBody() != null ? msg.gainBody().getContent() : msg.getContent();
		return content == null ? "" : content;
	}

	/** Bounds of image and video thumbnails in chat rows, in pixels. */
	public static int imageMaxWidth = BitmapUtil.dpToPx(160);
	public static int imageMaxHeight = BitmapUtil.dpToPx(160);
	public static int imageMinWidth = BitmapUtil.dpToPx(80);
	public static int imageMinHeight = BitmapUtil.dpToPx(80);
	public static int imageMinWidthNarrow = BitmapUtil.dpToPx(60);
	public static int imageMinWidthWide = BitmapUtil.dpToPx(100);

	/**
	 * Views of one chat row, shared by the chat adapters; a row finds only the views of its own
	 * message type, the others stay null.
	 */
	public static class MessageViewHolder {
		public WebImageView avatarImage;
		public CheckBox checkBox;
		public ImageView mediaImage;
		public TextView textView;
		public View sendProgress;
		public View statusIcon;
		public TextView nameText;
		public ImageView voiceIcon;
		public TextView timeText;
		public View unreadDot;
		public View voiceBubble;
		public WebImageView thumbnailImage;
		public TextView sizeText;
		public TextView durationText;
		public View mediaCover;
		public View videoLayout;
		public ImSmartVideoView videoView;
		public View playIcon;
		public View bubbleLayout;
		public View topicBubble;
		public View extraTextA;
		public View extraTextB;
		public View clickLayout;
		public TextView titleText;
		public TextView summaryText;
		public WebImageView contentImage;
	}

	static class ViewHolder {
		LinearLayout row;
		TextView time;
		TextView sender;
		TextView content;
		TextView state;
		CheckBox check;
	}
}
