package com.fenvirel.im.chat;

import app.util2.Logger;

import android.content.Intent;

import app.util2.CommonUtils;

import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.RoomConversation;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.im.table.Troop;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * In-memory cache of the chat and room conversations and of the messages loaded into them, kept
 * in static Hashtables and filled from ImDbOpera (the same way ManagerContact caches contacts).
 * Conversation rows are written by the service process when messages are stored; this cache
 * follows the same messages in the UI process and sends the list broadcasts.
 */
public class ManagerConversation {

	/** Broadcast type: a conversation was added or changed, the list reloads. */
	private static final int BROADCAST_CONV_CHANGED = 9060;
	/** Broadcast type (id 0): reload the whole list. */
	private static final int BROADCAST_CONV_RELOAD = 6666;
	/** Broadcast type: a conversation's name or avatar changed. */
	private static final int BROADCAST_CONV_NAME_CHANGED = 1225;
	/** Room broadcast types: room conversation changed / room message list changed. */
	private static final int BROADCAST_ROOM_CONV_CHANGED = 11000;
	private static final int BROADCAST_ROOM_MSG_CHANGED = 11013;

	public static volatile boolean isConversationLoaded = false;
	public static Hashtable<Long, Conversation> allConversations;
	public static Hashtable<Long, Conversation> conversations;
	public static Hashtable<Long, RoomConversation> roomConversations;
	public static Hashtable<String, SlothMsg> allMessages;
	public static Hashtable<String, RoomSlothMsg> allRoomMessages;
	public static Hashtable<String, RoomSlothMsg> allRoomRecallMessages;
	private static ManagerConversation instance;

	static {
		allConversations = new Hashtable<>();
		conversations = allConversations;
		roomConversations = new Hashtable<>();
		allMessages = new Hashtable<>();
		allRoomMessages = new Hashtable<>();
		allRoomRecallMessages = new Hashtable<>();
		instance = new ManagerConversation();
	}

	public static ManagerConversation getInstance() {
		return instance;
	}

	/**
	 * Loads every chat and room conversation of the current user's database into the cache.
	 */
	public static synchronized void init() {
		List<Conversation> convs = ImDbOpera.getInstance().loadAllConvs();
		if (convs != null) {
			for (Conversation conv : convs) {
				if (!allConversations.containsKey(conv.getConversationId())) {
					allConversations.put(conv.getConversationId(), conv);
				}
			}
		}
		List<RoomConversation> roomConvs = ImDbOpera.getInstance().loadAllRoomConvs();
		if (roomConvs != null) {
			for (RoomConversation conv : roomConvs) {
				if (!roomConversations.containsKey(conv.getConversationId())) {
					roomConversations.put(conv.getConversationId(), conv);
				}
			}
		}
		isConversationLoaded = true;
		Logger.log("sloth, 会话加载完成: " + allConversations.size() + " / " + roomConversations.size());
	}

	/** Empties the cache (logout / user change). */
	public synchronized void clear() {
		synchronized (ManagerConversation.class) {
			allConversations.clear();
			roomConversations.clear();
			allMessages.clear();
			allRoomMessages.clear();
			allRoomRecallMessages.clear();
			isConversationLoaded = false;
		}
	}

	/* ---------------- digest ---------------- */

	/** The text a conversation shows for its latest message. */
	public static String getDigest(SlothMsg msg) {
		try {
			NotificationContent content = msg.gainNewSlothMsgNotification();
			if (content != null && content.getContent() != null) {
				return content.getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg.getContent();
	}

	private static String getRoomDigest(RoomSlothMsg msg) {
		try {
			NotificationContent content = msg.gainNewSlothMsgNotification();
			if (content != null && content.getContent() != null) {
				return content.getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg.getContent();
	}

	/* ---------------- chat conversations ---------------- */

	public Hashtable<Long, Conversation> getConversations() {
		return conversations;
	}

	public List<Conversation> getAllConversations() {
		return new ArrayList<>(conversations.values());
	}

	/** The cached or stored conversation, without creating one. */
	public Conversation getExistConversation(long convId) {
		Conversation conv = conversations.get(convId);
		if (conv == null) {
			conv = ImDbOpera.getInstance().loadOneConv(convId);
			if (conv != null) {
				conversations.put(convId, conv);
			}
		}
		return conv;
	}

	/**
	 * The cached or stored conversation; when there is none but a friend, stranger, official
	 * account or troop of this id is known, a conversation is created for it. Otherwise null.
	 */
	public Conversation getConversation(long convId) {
		if (convId <= 0) {
			return null;
		}
		Conversation conv = getExistConversation(convId);
		if (conv != null) {
			return conv;
		}
		Contact contact = ManagerContact.getInstance().loadOneContact(convId);
		if (contact != null) {
			return createNewConversation(contact);
		}
		Troop troop = ManagerContact.getInstance().getOneTroop(convId);
		if (troop != null) {
			return createNewConversation(troop);
		}
		return null;
	}

	/** Creates (and stores) the conversation with a friend, stranger, official account or troop. */
	public synchronized Conversation createNewConversation(BaseContact contact) {
		if (contact == null || contact.gainId() <= 0) {
			return null;
		}
		Conversation exist = getExistConversation(contact.gainId());
		if (exist != null) {
			return exist;
		}
		Conversation conv = new Conversation();
		conv.setConversationId(contact.gainId());
		conv.setConvName(contact.gainName());
		conv.setConvHeadicon(contact.gainAvatar());
		conv.setIsTroop(contact instanceof Troop ? 1 : 0);
		conv.setMsgCount(0);
		conv.setUnReadCount(0);
		conv.setIsTop(Conversation.CONV_TOP_FALSE);
		conv.setStatus(Conversation.CONV_STATUS_NORMAL);
		conv.setIsMask(Conversation.CONV_MASK_FALSE);
		conv.setConversationTime(System.currentTimeMillis());
		conv.setDigest("");
		conv.setDigestUser(0L);
		conv.setMsgType(conversationType(contact));
		conv.setIsSend(0);
		conv.setMsgStatus(0);
		conv.setDraft("");
		conv.setReserve1(0);
		conv.setReserve2(contact instanceof Contact ? ((Contact) contact).getReserve1() : 0);
		conv.setReserve3(0L);
		conv.setReserve4(0L);
		conv = ImDbOpera.getInstance().insertConv(conv);
		if (conv != null) {
			conversations.put(conv.getConversationId(), conv);
		}
		return conv;
	}

	/** Conversation type (Conversation.CONV_*_USER) of a contact: stranger, official, else normal. */
	private int conversationType(BaseContact contact) {
		if (contact instanceof Contact) {
			int type = ((Contact) contact).getType();
			if (type == Contact.TYPE_STRANGER) {
				return Conversation.CONV_STRANGE_USER;
			} else if (type == Contact.TYPE_OFFICIAL_NUMBER) {
				return Conversation.CONV_OFFICIAL_USER;
			}
		}
		return Conversation.CONV_NORMAL_USER;
	}

	/**
	 * Makes sure a conversation with this (paid) user exists before a charged chat or call: the
	 * user is saved as a stranger when not known yet.
	 */
	public Conversation initNewChargeConv(long userId, String avatar, String nickname) {
		return initNewChargeConv(userId, avatar, nickname, 0);
	}

	public Conversation initNewChargeConv(long userId, String avatar, String nickname, int anchorType) {
		if (userId <= 0) {
			return null;
		}
		if (ManagerContact.getInstance().loadOneContact(userId) == null) {
			ManagerContact.getInstance().saveSpecialContact(userId, nickname, avatar, Contact.TYPE_STRANGER, anchorType);
		}
		Conversation conv = getConversation(userId);
		if (conv != null && conv.getReserve2() != anchorType) {
			conv.setReserve2(anchorType);
			ImDbOpera.getInstance().updateConv(conv);
		}
		return conv;
	}

	/**
	 * Applies a new message to a conversation row: digest, time, sender, status, counts. The
	 * unread count goes up for a received message unless the conversation is open (isCurrent).
	 * Returns the conversation to store, or null when there is none.
	 */
	public Conversation updateConversationInfo(Conversation conv, SlothMsg msg, boolean isCurrent) {
		if (conv == null || msg == null) {
			return null;
		}
		conv.setDigest(getDigest(msg));
		conv.setDigestUser(msg.getTalkerId());
		conv.setConversationTime(msg.getMsgTime());
		conv.setIsSend(msg.getIsSend());
		conv.setMsgStatus(msg.getMsgStatus());
		conv.setStatus(Conversation.CONV_STATUS_NORMAL);
		conv.setMsgCount(conv.getMsgCount() + 1);
		if (msg.getIsSend() == 0) {
			if (isCurrent) {
				conv.setUnReadCount(0);
			} else {
				conv.setUnReadCount(conv.getUnReadCount() + 1);
			}
		}
		return conv;
	}

	/** A user changed name or avatar: the conversation with him follows and the list is told. */
	public void updateConversationInfo(long userId, String avatar, String name) {
		Conversation conv = getExistConversation(userId);
		if (conv == null) {
			return;
		}
		if (CommonUtils.isNotEmptyText(avatar)) {
			conv.setConvHeadicon(avatar);
		}
		if (CommonUtils.isNotEmptyText(name)) {
			conv.setConvName(name);
		}
		ImDbOpera.getInstance().updateConv(conv);
		SlothChat.getInstance().sendBroadCast(gainNewConversationNameChange(userId));
	}

	/** Stores a changed conversation; with sendBroadcast the list is told. */
	public void updateConversation(Conversation conv, boolean sendBroadcast) {
		if (conv == null) {
			return;
		}
		conversations.put(conv.getConversationId(), conv);
		ImDbOpera.getInstance().updateConv(conv);
		if (sendBroadcast) {
			sendConvBroadCast(conv.getConversationId());
		}
	}

	/** Reloads one conversation from the database into the cache, keeping its loaded messages. */
	public Conversation updateOneConversation(long convId, boolean sendBroadcast) {
		Conversation old = conversations.get(convId);
		Conversation conv = ImDbOpera.getInstance().loadOneConv(convId);
		if (conv != null) {
			if (old != null) {
				conv.msgs = old.msgs;
			}
			conversations.put(convId, conv);
		} else {
			conversations.remove(convId);
		}
		if (sendBroadcast) {
			sendConvBroadCast(convId);
		}
		return conv;
	}

	/** Puts a conversation the database holds (new friend, say) into the cache and tells the list. */
	public Conversation loadNewConversationFromDb(long convId) {
		Conversation conv = getConversation(convId);
		if (conv != null) {
			SlothChat.getInstance().sendBroadCast(gainNewConversationBroadcast(conv));
		}
		return conv;
	}

	/** Drops a conversation from the cache; the next lookup reads it again. */
	public void clearCacheConversation(long convId) {
		Conversation conv = conversations.remove(convId);
		if (conv != null) {
			cleanSlothMsg(conv.msgs);
		}
	}

	/** Deletes a conversation and its messages. */
	public void deleteConversation(long convId) {
		clearCacheConversation(convId);
		ImDbOpera.getInstance().deleteConv(convId);
	}

	/** Deletes every stranger ("match") conversation. */
	public void deleteAllMatchConversation() {
		List<Long> ids = new ArrayList<>();
		for (Conversation conv : getAllConversations()) {
			if (conv.getMsgType() != null && conv.getMsgType() == Conversation.CONV_STRANGE_USER) {
				ids.add(conv.getConversationId());
			}
		}
		for (Long id : ids) {
			deleteConversation(id);
		}
	}

	/** Marks every stranger conversation read. */
	public void resetAllStrangerMsgCount() {
		for (Conversation conv : getAllConversations()) {
			if (conv.getMsgType() != null && conv.getMsgType() == Conversation.CONV_STRANGE_USER
					&& conv.getUnReadCount() > 0) {
				conv.resetUnreadMsgCount();
				ImDbOpera.getInstance().updateConv(conv);
			}
		}
		updateConvBroadCast();
	}

	public int getUnReadMsgCount() {
		int count = 0;
		for (Conversation conv : getAllConversations()) {
			if (conv.getIsMask() == Conversation.CONV_MASK_FALSE && conv.getUnReadCount() != null) {
				count += conv.getUnReadCount();
			}
		}
		return count;
	}

	/** Unread chat and room messages, for the launcher badge. */
	public int getAppBadge() {
		return getUnReadMsgCount() + getUnReadRoomMsgCount();
	}

	/* ---------------- chat messages ---------------- */

	/**
	 * A new chat message (received or sent) in the UI process: it joins its conversation's loaded
	 * messages and the conversation shows it. The row itself is written by the service process.
	 */
	public void addSlothMsg(SlothMsg msg) {
		if (msg == null || msg.getMsgUniqueId() == null) {
			return;
		}
		Conversation conv = getConversation(msg.getConversationId());
		allMessages.put(msg.getMsgUniqueId(), msg);
		if (conv == null) {
			return;
		}
		SlothMsg topic = null;
		if (msg.getTopicType() == 2 && msg.getTopicUuid() != null) {
			topic = allMessages.get(msg.getTopicUuid());
		}
		if (topic != null) {
			conv.addTopicSlothMsg(msg, topic);
		} else {
			conv.addSlothMsg(msg);
		}
		updateConversationInfo(conv, msg, SlothChatManager.getNowConversationId() == msg.getConversationId());
	}

	/** Stores a changed message (downloaded file, say) and keeps the cached copy. */
	public void updateSlothMsg(SlothMsg msg) {
		if (msg == null) {
			return;
		}
		if (msg.getMsgUniqueId() != null) {
			allMessages.put(msg.getMsgUniqueId(), msg);
		}
		ImDbOpera.getInstance().updateSlothMsg(msg);
	}

	/** A voice message has been listened to: its body's flag is stored. */
	public void setMessageListened(final SlothMsg msg) {
		SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				updateSlothMsg(msg);
			}
		});
	}

	/** Older messages read from the database join their conversations, in time order. */
	public synchronized void loadMoreSlothMsg(List<SlothMsg> data) {
		if (data == null) {
			return;
		}
		for (SlothMsg msg : data) {
			if (msg == null || msg.getMsgUniqueId() == null || allMessages.containsKey(msg.getMsgUniqueId())) {
				continue;
			}
			Conversation conv = conversations.get(msg.getConversationId());
			if (conv == null) {
				continue;
			}
			allMessages.put(msg.getMsgUniqueId(), msg);
			synchronized (conv) {
				int index = 0;
				List<SlothMsg> msgs = conv.msgs;
				while (index < msgs.size() && msgs.get(index).getMsgTime() < msg.getMsgTime()) {
					index++;
				}
				msgs.add(index, msg);
			}
		}
	}

	/** Messages dropped from a conversation's loaded list leave the message cache. */
	public void cleanSlothMsg(List<SlothMsg> msgs) {
		if (msgs == null) {
			return;
		}
		for (SlothMsg msg : new ArrayList<>(msgs)) {
			if (msg != null && msg.getMsgUniqueId() != null) {
				allMessages.remove(msg.getMsgUniqueId());
			}
		}
	}

	/** A recalled message leaves the cache. */
	public void deleSlothMsgInCache(String msgId, long convId, String topicId, int topicType) {
		if (msgId == null) {
			return;
		}
		SlothMsg msg = allMessages.remove(msgId);
		Conversation conv = conversations.get(convId);
		if (conv != null && conv.msgs != null) {
			if (msg == null) {
				for (SlothMsg m : new ArrayList<>(conv.msgs)) {
					if (msgId.equals(m.getMsgUniqueId())) {
						msg = m;
						break;
					}
				}
			}
			if (msg != null) {
				conv.removeSlothMsg(msg);
			}
		}
	}

	/**
	 * Deletes one message (added for the chat screen). When it was the last one, the
	 * conversation shows the one before it (nowPreMsg), or nothing.
	 */
	public void deleSlothMsg(SlothMsg msg, boolean isLastMsg, SlothMsg nowPreMsg) {
		if (msg == null) {
			return;
		}
		ImDbOpera.getInstance().deleteSlothMsg(msg);
		deleSlothMsgInCache(msg.getMsgUniqueId(), msg.getConversationId(), msg.getTopicUuid(),
				msg.getTopicType() == null ? 0 : msg.getTopicType());
		if (isLastMsg) {
			showLastMsg(msg.getConversationId(), nowPreMsg);
		}
	}

	/** Deletes the selected messages of one conversation (added for the chat screen). */
	public void deleMultiSlothMsg(List<?> msgs, boolean isLastMsg) {
		if (msgs == null || msgs.isEmpty()) {
			return;
		}
		long convId = 0;
		for (Object o : msgs) {
			SlothMsg msg = (SlothMsg) o;
			convId = msg.getConversationId();
			ImDbOpera.getInstance().deleteSlothMsg(msg);
			deleSlothMsgInCache(msg.getMsgUniqueId(), convId, msg.getTopicUuid(),
					msg.getTopicType() == null ? 0 : msg.getTopicType());
		}
		if (isLastMsg) {
			Conversation conv = conversations.get(convId);
			SlothMsg last = null;
			if (conv != null && conv.msgs != null && !conv.msgs.isEmpty()) {
				last = conv.msgs.get(conv.msgs.size() - 1);
			}
			showLastMsg(convId, last);
		}
	}

	private void showLastMsg(long convId, SlothMsg last) {
		Conversation conv = getExistConversation(convId);
		if (conv == null) {
			return;
		}
		if (last != null) {
			conv.setDigest(getDigest(last));
			conv.setDigestUser(last.getTalkerId());
			conv.setIsSend(last.getIsSend());
			conv.setMsgStatus(last.getMsgStatus());
		} else {
			conv.setDigest("");
			conv.setDigestUser(0L);
		}
		updateConversation(conv, true);
	}

	/* ---------------- room conversations ---------------- */

	public List<RoomConversation> getAllRoomConversations() {
		return new ArrayList<>(roomConversations.values());
	}

	public RoomConversation getRoomConversation(long convId) {
		RoomConversation conv = roomConversations.get(convId);
		if (conv == null) {
			conv = ImDbOpera.getInstance().loadOneRoomConv(convId);
			if (conv != null) {
				roomConversations.put(convId, conv);
			}
		}
		return conv;
	}

	public RoomConversation createNewRoomConversation(long roomId) {
		return createNewRoomConversation(roomId, null, null);
	}

	/** Creates (and stores) the conversation of a room; head icons are joined with "|". */
	public synchronized RoomConversation createNewRoomConversation(long roomId, String roomName, String[] headIcons) {
		if (roomId <= 0) {
			return null;
		}
		RoomConversation conv = getRoomConversation(roomId);
		if (conv == null) {
			conv = new RoomConversation();
			conv.setConversationId(roomId);
			conv.setMsgCount(0);
			conv.setUnReadCount(0);
			conv.setIsTroop(1);
			conv.setIsTop(0);
			conv.setStatus(RoomConversation.CONV_STATUS_NORMAL);
			conv.setIsMask(0);
			conv.setConversationTime(System.currentTimeMillis());
			conv.setDigest("");
			conv.setDigestUser(0L);
			conv.setMsgType(0);
			conv.setIsSend(0);
			conv.setMsgStatus(0);
			conv.setDraft("");
			conv.setReserve1(0);
			conv.setReserve2(0);
			conv.setReserve3(0L);
			conv.setReserve4(0L);
		}
		if (roomName != null) {
			conv.setConvName(roomName);
		}
		if (headIcons != null) {
			StringBuilder icons = new StringBuilder();
			for (String icon : headIcons) {
				if (CommonUtils.isNotEmptyText(icon)) {
					if (icons.length() > 0) {
						icons.append("|");
					}
					icons.append(icon);
				}
			}
			conv.setConvHeadicon(icons.toString());
		}
		if (conv.getId() == null) {
			conv = ImDbOpera.getInstance().insertRoomConv(conv);
		} else {
			ImDbOpera.getInstance().updateRoomConv(conv);
		}
		if (conv != null) {
			roomConversations.put(roomId, conv);
			sendRoomConvModifyBroadCast(roomId);
		}
		return conv;
	}

	/** Same as updateConversationInfo for a room conversation. */
	public RoomConversation updateRoomConversationInfo(RoomConversation conv, RoomSlothMsg msg, boolean isCurrent) {
		if (conv == null || msg == null) {
			return null;
		}
		conv.setDigest(getRoomDigest(msg));
		conv.setDigestUser(msg.getTalkerId());
		conv.setConversationTime(msg.getMsgTime());
		conv.setIsSend(msg.getIsSend());
		conv.setMsgStatus(msg.getMsgStatus());
		conv.setStatus(RoomConversation.CONV_STATUS_NORMAL);
		conv.setMsgCount(conv.getMsgCount() + 1);
		if (msg.getIsSend() == 0) {
			if (isCurrent) {
				conv.setUnReadCount(0);
			} else {
				conv.setUnReadCount(conv.getUnReadCount() + 1);
			}
		}
		return conv;
	}

	public boolean deleteRoomConversation(long convId) {
		RoomConversation conv = roomConversations.remove(convId);
		if (conv != null) {
			cleanRoomSlothMsg(conv.msgs);
		}
		ImDbOpera.getInstance().deleteRoomConv(convId);
		return ImDbOpera.getInstance().loadOneRoomConv(convId) == null;
	}

	public void resetRoomConvUnreadMsgCount(RoomConversation conv) {
		if (conv == null) {
			return;
		}
		conv.resetUnreadMsgCount();
		ImDbOpera.getInstance().updateRoomConv(conv);
		sendRoomConvModifyBroadCast(conv.getConversationId());
	}

	public int getUnReadRoomMsgCount() {
		int count = 0;
		for (RoomConversation conv : getAllRoomConversations()) {
			if ((conv.getIsMask() == null || conv.getIsMask() == 0) && conv.getUnReadCount() != null) {
				count += conv.getUnReadCount();
			}
		}
		return count;
	}

	/* ---------------- room messages ---------------- */

	/**
	 * A new room message (received or sent) in the UI process: it joins its room's loaded
	 * messages, the room conversation shows it (stored) and the lists are told.
	 */
	public void addRoomSlothMsg(RoomSlothMsg msg) {
		if (msg == null || msg.getMsgUniqueId() == null) {
			return;
		}
		RoomConversation conv = getRoomConversation(msg.getConversationId());
		if (conv == null) {
			conv = createNewRoomConversation(msg.getConversationId());
		}
		allRoomMessages.put(msg.getMsgUniqueId(), msg);
		if (conv != null) {
			conv.addRoomSlothMsg(msg);
			updateRoomConversationInfo(conv, msg, SlothChatManager.getNowRoomConversationId() == msg.getConversationId());
			ImDbOpera.getInstance().updateRoomConv(conv);
		}
		sendRoomMessageBroadCast(msg.getConversationId());
	}

	public void updateRoomSlothMsg(RoomSlothMsg msg) {
		if (msg == null) {
			return;
		}
		if (msg.getMsgUniqueId() != null) {
			allRoomMessages.put(msg.getMsgUniqueId(), msg);
		}
		ImDbOpera.getInstance().updateRoomSlothMsg(msg);
	}

	public synchronized void loadMoreRoomSlothMsg(List<RoomSlothMsg> data) {
		if (data == null) {
			return;
		}
		for (RoomSlothMsg msg : data) {
			if (msg == null || msg.getMsgUniqueId() == null || allRoomMessages.containsKey(msg.getMsgUniqueId())) {
				continue;
			}
			RoomConversation conv = roomConversations.get(msg.getConversationId());
			if (conv == null) {
				continue;
			}
			allRoomMessages.put(msg.getMsgUniqueId(), msg);
			synchronized (conv) {
				int index = 0;
				List<RoomSlothMsg> msgs = conv.msgs;
				while (index < msgs.size() && msgs.get(index).getMsgTime() < msg.getMsgTime()) {
					index++;
				}
				msgs.add(index, msg);
			}
		}
	}

	public void cleanRoomSlothMsg(List<RoomSlothMsg> msgs) {
		if (msgs == null) {
			return;
		}
		for (RoomSlothMsg msg : new ArrayList<>(msgs)) {
			if (msg != null && msg.getMsgUniqueId() != null) {
				allRoomMessages.remove(msg.getMsgUniqueId());
			}
		}
	}

	public void deleRoomSlothMsgInCache(String msgId, long convId) {
		if (msgId == null) {
			return;
		}
		RoomSlothMsg msg = allRoomMessages.remove(msgId);
		RoomConversation conv = roomConversations.get(convId);
		if (conv != null && conv.msgs != null) {
			if (msg == null) {
				for (RoomSlothMsg m : new ArrayList<>(conv.msgs)) {
					if (msgId.equals(m.getMsgUniqueId())) {
						msg = m;
						break;
					}
				}
			}
			if (msg != null) {
				conv.removeRoomSlothMsg(msg);
			}
		}
	}

	/**
	 * Deletes one room message. When it was the last one, the conversation shows the one before
	 * it (nowPreMsg), or nothing.
	 */
	public void deleRoomSlothMsg(RoomSlothMsg msg, boolean isLastMsg, RoomSlothMsg nowPreMsg) {
		if (msg == null) {
			return;
		}
		ImDbOpera.getInstance().deleteRoomSlothMsg(msg);
		deleRoomSlothMsgInCache(msg.getMsgUniqueId(), msg.getConversationId());
		if (isLastMsg) {
			showLastRoomMsg(msg.getConversationId(), nowPreMsg);
		}
	}

	public void deleMultiRoomSlothMsg(List<?> msgs, boolean isLastMsg) {
		if (msgs == null || msgs.isEmpty()) {
			return;
		}
		long convId = 0;
		for (Object o : msgs) {
			RoomSlothMsg msg = (RoomSlothMsg) o;
			convId = msg.getConversationId();
			ImDbOpera.getInstance().deleteRoomSlothMsg(msg);
			deleRoomSlothMsgInCache(msg.getMsgUniqueId(), convId);
		}
		if (isLastMsg) {
			RoomConversation conv = roomConversations.get(convId);
			RoomSlothMsg last = null;
			if (conv != null && conv.msgs != null && !conv.msgs.isEmpty()) {
				last = conv.msgs.get(conv.msgs.size() - 1);
			}
			showLastRoomMsg(convId, last);
		}
	}

	private void showLastRoomMsg(long convId, RoomSlothMsg last) {
		RoomConversation conv = getRoomConversation(convId);
		if (conv == null) {
			return;
		}
		if (last != null) {
			conv.setDigest(getRoomDigest(last));
			conv.setDigestUser(last.getTalkerId());
			conv.setIsSend(last.getIsSend());
			conv.setMsgStatus(last.getMsgStatus());
		} else {
			conv.setDigest("");
			conv.setDigestUser(0L);
		}
		ImDbOpera.getInstance().updateRoomConv(conv);
		sendRoomConvModifyBroadCast(convId);
	}

	/* ---------------- broadcasts ---------------- */

	public Intent gainNewConversationBroadcast(Conversation conversation) {
		return gainNewConversationBroadcast(conversation.getConversationId());
	}

	public Intent gainNewConversationBroadcast(long convId) {
		Intent intent = new Intent(SlothChat.getInstance().getConversationUpdateBroAction());
		intent.putExtra("type", BROADCAST_CONV_CHANGED);
		intent.putExtra("id", convId);
		return intent;
	}

	public Intent gainNewConversationNameChange(long conversationId) {
		Intent intent = new Intent(SlothChat.getInstance().getConversationUpdateBroAction());
		intent.putExtra("type", BROADCAST_CONV_NAME_CHANGED);
		intent.putExtra("id", conversationId);
		return intent;
	}

	public void sendConvBroadCast(long convId) {
		SlothChat.getInstance().sendBroadCast(gainNewConversationBroadcast(convId));
	}

	public void sendConvModifyBroadCast(long convId) {
		sendConvBroadCast(convId);
	}

	/** Tells the conversation lists to reload. */
	public void updateConvBroadCast() {
		Intent intent = new Intent(SlothChat.getInstance().getConversationUpdateBroAction());
		intent.putExtra("type", BROADCAST_CONV_RELOAD);
		intent.putExtra("id", 0L);
		SlothChat.getInstance().sendBroadCast(intent);
	}

	public void sendRoomConvModifyBroadCast(long convId) {
		Intent intent = new Intent(SlothChat.getInstance().getRoomConversationUpdateBroAction());
		intent.putExtra("type", BROADCAST_ROOM_CONV_CHANGED);
		intent.putExtra("id", convId);
		SlothChat.getInstance().sendBroadCast(intent);
	}

	public void sendRoomMessageBroadCast(long convId) {
		Intent intent = new Intent(SlothChat.getInstance().getRoomSlothMsgRecvBroAction());
		intent.putExtra("type", BROADCAST_ROOM_MSG_CHANGED);
		intent.putExtra("id", convId);
		SlothChat.getInstance().sendBroadCast(intent);
	}
}
