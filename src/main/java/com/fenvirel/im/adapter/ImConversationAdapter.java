package com.fenvirel.im.adapter;

import app.dialog.ClickItemHolder;
import actionsheet.PopupMenuHelper;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.Troop;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.EmojiHelper;
import app.util2.TimeFormat;

/**
 * 聊天会话列表
 */
public class ImConversationAdapter extends ArrayAdapter<Conversation> {

	private Activity activity;
	private ListView listView;

	private LayoutInflater inflater;

	/**
	 * This is a separate copy of the initial items. Sorting and replacing work on it and then
	 * refill the adapter's own storage with clear()/addAll().
	 */
	private List conversations;

	private EmptyStateListener emptyListener;

	public ImConversationAdapter(Context context, ListView listView, int layoutResource,
							  List objects) {
		super(context, layoutResource, objects);
		activity = (Activity)context;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
		conversations = new ArrayList();
		conversations.addAll(objects);

	}

	/**
	 * 对话框监听事件
	 */
	private ClickItemHolder menuDialog;
	private PopupMenuHelper popupMenu;
	/**
	 * Acts on the row whose position was stored in menuDialog's view type; a negative value means
	 * no row. which 0 toggles the pinned flag, and which 1 deletes the conversation.
	 */
	private void performMenuAction(int which) {

		if (menuDialog.getViewType() < 0) {
			return;
		}
		final Conversation conversation = getItem(menuDialog.getViewType());

		if (conversation != null) {
			if (which == 0) {
				if (conversation != null) {
					if (conversation.getIsTop() == 0) {
						// The flag changes in memory at once. The database write and broadcast run
						// later on imDbOperaThreadPool.
						conversation.setIsTop(1);
						SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
							@Override
							public void run() {
								ImDbOpera.getInstance().updateConv(conversation);
								SlothChat.getInstance().sendBroadCast(ManagerConversation.getInstance()
										.gainNewConversationBroadcast(conversation));

							}
						});
					} else {
						conversation.setIsTop(0);
						SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
							@Override
							public void run() {
								ImDbOpera.getInstance().updateConv(conversation);
								SlothChat.getInstance().sendBroadCast(ManagerConversation.getInstance().gainNewConversationBroadcast(conversation));
							}
						});
					}


				}
			} else if (which == 1) {
				SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
					@Override
					public void run() {
						ManagerConversation.getInstance().deleteConversation(conversation.getConversationId());
						ManagerConversation.getInstance().sendConvBroadCast(conversation.getConversationId());
					}
				});

			}
		}


	}

	private void showMenuDialog(int menuIndex, ClickItemHolder onClickListener) {

			if (popupMenu == null) {
				popupMenu = new PopupMenuHelper();
			}
			// menus stays null when the item is missing or isTop is neither 0 nor 1. The entry
			// order (pin/unpin, then delete) must match the which values in performMenuAction.
			String[] menus = null;
			if (menuIndex >= 0) {
				Conversation setPubMenuPosition = getItem(menuIndex);
				if (setPubMenuPosition != null) {
					int isTop = setPubMenuPosition.getIsTop();
					if (isTop == 0) {
						menus = new String[]{activity.getString(R.string.im_set_top_chat),
								activity.getString(R.string.im_delete_chat)};
					} else if (isTop == 1) {
						menus = new String[]{activity.getString(R.string.im_cancel_top_chat),
								activity.getString(R.string.im_delete_chat)};
					}
				}
				popupMenu.show(menus, activity, listView, onClickListener);
			}
	}

	/**
	 * 按时间排序
	 */
	public void sortByTime() {
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				Collections.sort(conversations, new Comparator<Conversation>() {

					public int compare(Conversation lhs, Conversation rhs) {

						// Pinned rows come first. Two pinned rows compare equal, and
						// Collections.sort is stable, so they keep their current order. Unpinned
						// rows are ordered newest time first.
						if (lhs.getIsTop() == 1 || rhs.getIsTop() == 1) {
							return lhs.getIsTop() == rhs.getIsTop() ? 0 : (lhs.getIsTop() == 1 ? -1 : 1);
						}
						return rhs.getConversationTime().compareTo(lhs.getConversationTime());

					}
				});

				// emptyListener must be set before sortByTime is called, because it is used here
				// without a null check.
				emptyListener.onEmptyChanged(conversations.isEmpty());
				clear();
				addAll(conversations);
			}
		});

	}

	/**
	 * 替换会话列表集合
	 */
	public void replaceConversations(final List cvs) {

		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				if (cvs != null) {
					emptyListener.onEmptyChanged(conversations.isEmpty());
					conversations.clear();
					conversations.addAll(cvs);
					clear();
					addAll(conversations);
				} else {
					// A null list empties both the copy and the adapter and reports the empty
					// state.
					if (conversations != null) {
						conversations.clear();
					}
					clear();

					if (emptyListener != null) {
						emptyListener.onEmptyChanged(true);

					}
				}
			}
		});
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		return super.getFilter();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConversationViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.g3_chat_main_item, parent, false);
		}

		// A null tag means the view is newly inflated, so the holder is built once per view and
		// then reused.
		holder = (ConversationViewHolder)convertView.getTag();

		if (holder == null) {
			holder = new ConversationViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.dm_conversation_name);
			holder.unreadView = (TextView) convertView.findViewById(R.id.dm_conversation_unread);
			holder.digestView = (TextView) convertView.findViewById(R.id.dm_conversation_digest);
			holder.timeView = (TextView) convertView.findViewById(R.id.dm_conversation_time);
			holder.avatar = (WebImageView) convertView.findViewById(R.id.dm_conversation_portrait);
			holder.avatar.setDefaultDrawable(R.mipmap.normal_head_icon);
			holder.avatar.setMaxBitmapSize(holder.avatar.getLayoutParams().width);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.topIcon = (ImageView) convertView.findViewById(R.id.dm_conv_top_icon);
			holder.container = (RelativeLayout)convertView.findViewById(R.id.dm_conv_container);
			convertView.setTag(holder);
		}

		final Conversation conversation = getItem(position);

		// The title prefers a friend's display name, then a stranger's, or for troops the troop
		// name; otherwise the conversation's stored name is kept.
		String convName = conversation.getConvName();
		//设置会话标题
		if (conversation.getIsTroop() == 0) {

			if (conversation.getConversationId() != null) {
				Contact contact = ManagerContact.getInstance().getOneContact(conversation.getConversationId());

				if (contact != null) {

					convName = contact.gainDisplayName();
				} else {
					contact = ManagerContact.getInstance().getStranger(conversation.getConversationId());

					if (contact != null) {
						convName = contact.gainDisplayName();
					}
				}

			}

		} else {
			Troop troop = ManagerContact.troops.get(conversation.getConversationId());
			if (troop != null) {
				convName = troop.getTroopName();
			}

		}

		holder.titleView.setText(convName);

		if (conversation.getIsTop() == 1) {
			//ISTOP 为 1 的时候，就显示置顶图标，否则不显示图标.
			holder.topIcon.setVisibility(View.VISIBLE);
		} else {
			holder.topIcon.setVisibility(View.GONE);
		}

		// Stays empty when no friend, stranger, troop or stored head icon supplies a URL.
		String bitmapUrl = "";
		//设置会话头像
		if (conversation.getIsTroop() == 1) {
			Troop troop = ManagerContact.troops.get(conversation.getConversationId());
			if (troop != null) {
				bitmapUrl = troop.getHeadicon();
			} else if(conversation.getConvHeadicon() != null && !conversation.getConvHeadicon().isEmpty()) {
				bitmapUrl = conversation.getConvHeadicon();
			}

		} else {
			if (ManagerContact.allFriends.get(conversation.getConversationId()) != null) {
				bitmapUrl = ManagerContact.allFriends.get(conversation.getConversationId()).getHeadicon();
			} else if (ManagerContact.getInstance().getStranger(conversation.getConversationId()) != null) {
				bitmapUrl = ManagerContact.allStrangers.get(conversation.getConversationId()).getHeadicon();
			}

		}

		holder.avatar.setCircleAvatarImageUrls(bitmapUrl);

		//设置会话未读数
		if (conversation.getUnReadCount() > 0) {
			// Shows the count capped at 99, e.g. 150 unread shows "99" and 7 shows "7".
			int unReadAmount = conversation.getUnReadCount() < 99 ? conversation.getUnReadCount() : 99;
			holder.unreadView.setText(String.valueOf(unReadAmount));
			holder.unreadView.setVisibility(View.VISIBLE);
		} else {
			holder.unreadView.setVisibility(View.INVISIBLE);
		}

		//设置会话消息时间
		holder.timeView.setText(TimeFormat.formatSmartTime(new Date(conversation.getConversationTime())));

		//设置会话消息摘要
		if (conversation.getDigest() != null && !conversation.getDigest().isEmpty()) {

			String digest = conversation.getDigest();

			int colorOffset = 0;

			// reserve1 > 0 marks a mention. The prefix is "[@" + text + "] ", so colorOffset is
			// the text length plus 4.
			if (conversation.getReserve1() > 0) {
				String temp = "[@"
						+ getContext().getResources().getString(R.string.im_mentioned_you)
						+ "] ";
				colorOffset = temp.length();
				digest = temp + digest;
			}
			//get the emoji instance from the copy string;
			Spannable spanText = EmojiHelper.buildEmojiSpannable(getContext(), digest);
			// The color span covers exactly the prefix, from 0 to colorOffset, and is applied only
			// when text follows it.
			if (colorOffset > 0 && colorOffset < digest.length()) {
				spanText.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.colorIdy)), 0, colorOffset,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			holder.digestView.setText(spanText, TextView.BufferType.SPANNABLE);
		} else {
			holder.digestView.setText("");
		}

		return convertView;
	}

	private static class ConversationViewHolder {
		TextView titleView;
		TextView unreadView;
		TextView digestView;
		TextView timeView;
		WebImageView avatar;
		View divider;
		ImageView topIcon;
		RelativeLayout container;
	}


	public void setEmptyListener(EmptyStateListener emptyListener) {

		this.emptyListener = emptyListener;

	}

	public void showMenuAt(int position) {

		if (menuDialog == null) {
			menuDialog = new ClickItemHolder();
			menuDialog.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clicked menu view's tag is the entry index, 0 or 1, which is passed on
					// as which.
					int which = (int) v.getTag();
					performMenuAction(which);
					if (popupMenu != null)
					{
						popupMenu.dismiss();
					}
				}
			});
		}
		// The position is stored here so performMenuAction can read back which row the menu
		// belongs to.
		menuDialog.setViewType(position);
		showMenuDialog(position, menuDialog);
	}


	public interface EmptyStateListener {
		void onEmptyChanged(boolean toShow);
	}
}
