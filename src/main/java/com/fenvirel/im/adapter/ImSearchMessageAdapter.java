/*
 * Backs a list of found messages from one conversation, showing each as a row with a name, avatar,
 * time and emoji-rendered content. The constructor resolves the conversation and its contact up
 * front. For a group, it also starts loading a member map that loadAvatar later uses to find each
 * sender's avatar. The message list is created lazily and filled through replaceMessages or
 * appendMessages, and getView reads it by position.
 */
package com.fenvirel.im.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.im.chat.BaseUser;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.util2.CommonUtils;
import app.util2.EmojiHelper;
import app.util2.TimeFormat;

public class ImSearchMessageAdapter extends BaseAdapter  {
	private List messages;
	private Activity activity;
	private long conversationId;
	private Conversation conversation;
	public BaseUser baseUser;
	/**
	 * Filled asynchronously, and only for group conversations. Until the callback stores it,
	 * loadAvatar sets no avatar for group senders.
	 */
	public HashMap userMap;

	public ImSearchMessageAdapter(Activity context, long conversationId) {
		this.activity = context;
		this.conversationId = conversationId;
		// getConversation must return non-null here, because getIsTroop is called on the result
		// below without a check.
		conversation = ManagerConversation.getInstance().getConversation(
				this.conversationId);
		Contact contact = ManagerContact.getInstance().getOneContact(
				conversationId);
		// Tries the in-memory contact from ManagerContact first, then falls back to loading it
		// through ImDbOpera.
		if (null == contact) {
			contact = ImDbOpera.getInstance().loadOneContact(conversationId);
		}
		if (null != contact) {
			baseUser = contact.gainBaseUser();
		}
		if (conversation.getIsTroop() == 1) {
			ManagerContact.getInstance().loadBaseUserHashMap(conversationId,
					new ManagerContact.OnContactLoaded() {

						@Override
						public void onSucceed(Object object) {
							// If the result is not a HashMap, the cast throws, the exception is
							// swallowed and userMap keeps its old value. The failure callback does
							// nothing.
							try {
								userMap = (HashMap) object;
							} catch (Exception e) {
							}

						}

						@Override
						public void onFialed() {

						}
					});
		}
	}

	/**
	 * Own messages (isSend 1) show the signed-in user's avatar with round corners. Group messages
	 * use the sender's entry in userMap keyed by talker id. Other messages prefer baseUser's
	 * avatar, then the conversation head icon. When no branch applies, no image call is made.
	 */
	private void loadAvatar(SlothMsg message, WebImageView avatarView) {
		if (message.getIsSend() == 1) {
			avatarView.setRoundCorners(true,
					activity.getResources().getColor(R.color.avatar_border));
			avatarView.setImageUrl(SlothChat.getInstance().getUserAvatar());
		} else {
			if (message.getIsTroop() == 1) {
				if (null != userMap
						&& userMap.containsKey(message.getTalkerId())) {
					avatarView.setCircleAvatarImageUrls(((BaseUser) userMap.get(
							message.getTalkerId())).gainAvatar());
				}
			} else {
				if (null != baseUser && null != baseUser.gainAvatar()) {
					avatarView.setCircleAvatarImageUrls(baseUser.gainAvatar());
				} else if (null != conversation
						&& !CommonUtils.isEmptyText(conversation.getConvHeadicon())) {
					avatarView.setCircleAvatarImageUrls(conversation.getConvHeadicon());
				}
			}
		}
	}

	/**
	 * A null argument adds nothing, but the view is still refreshed.
	 */
	public void appendMessages(List messages) {
		if (null != messages) {
			getMessages().addAll(messages);
		}

		notifyDataSetChanged();
	}

	@Override
	public SlothMsg getItem(int position) {
		if (null != messages) {
			if (position >= 0 && position < messages.size()) {
				return (SlothMsg) messages.get(position);
			}
		}
		return null;
	}

	public List getMessages() {
		if (null == messages) {
			messages = new ArrayList();
		}
		return messages;
	}

	/**
	 * The list is cleared first, so passing null empties it.
	 */
	public void replaceMessages(List messages) {
		getMessages().clear();
		if (null != messages) {
			getMessages().addAll(messages);
		}

		notifyDataSetChanged();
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
		View view = null;
		if (null == convertView) {
			view = View.inflate(parent.getContext(), R.layout.item_search_message, null);
		} else {
			view = convertView;
		}
		// The holder is built once per row view and is then reused from its tag.
		MessageViewHolder conViewHolder = (MessageViewHolder) view.getTag();
		if (null == conViewHolder) {
			conViewHolder = new MessageViewHolder();
			conViewHolder.headerView = view.findViewById(R.id.item_header);
			conViewHolder.nameView = (TextView) view.findViewById(R.id.conv_name);
			conViewHolder.unreadView = (TextView) view.findViewById(R.id.unread_count);
			conViewHolder.digestView = (TextView) view.findViewById(R.id.conv_digest);
			conViewHolder.timeView = (TextView) view.findViewById(R.id.conv_time);
			conViewHolder.avatarView = (WebImageView) view.findViewById(R.id.conv_avatar);
			conViewHolder.avatarView.setDefaultDrawable(R.mipmap.default_avatar);
			conViewHolder.avatarView.setMaxBitmapSize(conViewHolder.avatarView
					.getLayoutParams().width);
			conViewHolder.footerView = view.findViewById(R.id.conv_divider);
			conViewHolder.topIcon = (ImageView) view.findViewById(R.id.top_icon);
			conViewHolder.container = (RelativeLayout) view
					.findViewById(R.id.conv_container);
			view.setTag(conViewHolder);
		}

		SlothMsg sm = getItem(position);
		if (null != sm) {
			String convName = sm.getTalkerName();
			// For one-to-one messages, the contact's display name replaces the stored talker name
			// when the contact is found.
			if (0 == sm.getIsTroop()) {
				if (null != sm.getConversationId()) {
					Contact contact = ManagerContact.getInstance()
							.getOneContact(sm.getConversationId());
					if (null != contact) {
						convName = contact.gainDisplayName();
					}
				}
			}
			conViewHolder.nameView.setText(convName);

			// Message rows never show the pin icon or the unread badge, so both are hidden on
			// every bind.
			conViewHolder.topIcon.setVisibility(View.GONE);
			loadAvatar(sm, conViewHolder.avatarView);
			conViewHolder.unreadView.setVisibility(View.INVISIBLE);

			// The message time is passed to Date as epoch milliseconds.
			conViewHolder.timeView.setText(TimeFormat.formatSmartTime(new Date(
					sm.getMsgTime())));
			// Only null content clears the text; an empty string still goes through EmojiHelper.
			if (null != sm.getContent()) {
				Spannable span = EmojiHelper.buildEmojiSpannable(
						parent.getContext(), sm.getContent());
				conViewHolder.digestView.setText(span,
						TextView.BufferType.SPANNABLE);
			} else {
				conViewHolder.digestView.setText("");
			}
		}
		return view;
	}

	private static class MessageViewHolder {
		ImageView topIcon;
		View headerView;
		TextView nameView;
		TextView unreadView;
		TextView digestView;
		TextView timeView;
		WebImageView avatarView;
		View footerView;
		RelativeLayout container;
	}

}
