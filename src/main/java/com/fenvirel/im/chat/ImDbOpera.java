/*
 * Wraps the greenDAO session from GreenDaoManager in one shared object that the chat layer uses
 * for local reads and writes of contacts, friend groups, blocked strangers, troops and members,
 * conversations and messages, room conversations, friend recommendations, sync records, video
 * records and key/value settings. Data methods fetch the session on each call, build a query on
 * the matching DAO and return the result. Most of them catch exceptions and fall back to null,
 * false, 0, -1 or a given default. Several readers clear the session first, so rows come from the
 * table rather than greenDAO's entity cache. Upserts find a row by userId, troopId, uuid or
 * setting key and reuse its primary key.
 */
package com.fenvirel.im.chat;

import app.util2.Logger;

import android.content.Context;

import app.util2.CommonUtils;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.chat.chatbodys.MsgRemind;
import com.fenvirel.im.table.BlockStranger;
import com.fenvirel.im.table.BlockStrangerDao;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.ContactDao;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.ConversationDao;
import com.fenvirel.im.table.FriendGroup;
import com.fenvirel.im.table.FriendGroupDao;
import com.fenvirel.im.table.FriendRecommend;
import com.fenvirel.im.table.FriendRecommendDao;
import com.fenvirel.im.table.RoomConversation;
import com.fenvirel.im.table.RoomConversationDao;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.im.table.RoomSlothMsgDao;
import com.fenvirel.im.table.Setting;
import com.fenvirel.im.table.SettingDao;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.im.table.SlothMsgDao;
import com.fenvirel.im.table.SynchInfo;
import com.fenvirel.im.table.SynchInfoDao;
import com.fenvirel.im.table.Troop;
import com.fenvirel.im.table.TroopDao;
import com.fenvirel.im.table.TroopMember;
import com.fenvirel.im.table.TroopMemberDao;
import com.fenvirel.im.table.VideoPtpModel;
import com.fenvirel.im.table.VideoPtpModelDao;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 使用greendao的数据库接口
 *
 */
public class ImDbOpera {
	/**
	 * Created eagerly when the class loads, so the null branch in getInstance only runs if this
	 * field has been reset; all callers share this object.
	 */
	private static ImDbOpera instance = new ImDbOpera();

	/**
	 * Application context, attached lazily by getInstance on first access rather than at
	 * construction.
	 */
	private Context context;

	/**
	 * Upper bound on rows per call for the paged and limited loaders; a request for 250 messages
	 * is cut to 100 before the query runs.
	 */
	private final int MAX_INIT_LOAD_MSG = 100;

	/**
	 * Returns the shared instance, recreating it only if the static field is null, and attaches
	 * the application context the first time it is missing.
	 */
	public static ImDbOpera getInstance() {
		if (instance == null) {
			instance = new ImDbOpera();
		}
		if (instance.context == null) {
			instance.context = VideoHomeApplication.getInstance().getApplicationContext();
		}
		return instance;
	}

	/**
	 *
	 * @Description 增加一个屏蔽的墨生人
	 */
	public void addBlockStranger(long userId, String nickname, String headicon) {
		// Inserts only when userId is positive and no row with that userId exists, so repeated
		// calls add nothing and an existing entry keeps its old nickname and headicon. If two rows
		// share the userId, unique() throws; the exception is printed and nothing is inserted.
		try {
			if (userId > 0) {
				BlockStranger bs = GreenDaoManager.getDaoSession().getBlockStrangerDao().queryBuilder().where(BlockStrangerDao.Properties.UserId.eq(userId)).unique();
				if (bs == null) {
					bs = new BlockStranger();
					bs.setUserId(userId);
					bs.setNickname(nickname);
					bs.setHeadicon(headicon);
					GreenDaoManager.getDaoSession().getBlockStrangerDao().insert(bs);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 *
	 * @Description 添加好友
	 */
	public boolean addFriend(Contact contact) {
		boolean result = false;
		try {
			// Upsert keyed on userId: when rows exist, the incoming contact takes the first row's
			// primary key so update() overwrites that row in place; otherwise it is inserted.
			// Other rows with the same userId are left as they are. Any exception yields false.
			List<Contact> contacts = GreenDaoManager.getDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.UserId.eq(contact.getUserId())).list();
			if (contacts == null || contacts.isEmpty()) {
				GreenDaoManager.getDaoSession().getContactDao().insert(contact);
			} else {
				Contact contact_temp = contacts.get(0);
				contact.setId(contact_temp.getId());
				GreenDaoManager.getDaoSession().getContactDao().update(contact);
			}
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 *
	 * @Description 添加一个视频的信息
	 */
	public long addOneVideoPtpModel(VideoPtpModel model) {
		// Returns the row id that insert generates, or -1 when the insert throws.
		long id = -1;
		try {
			id = GreenDaoManager.getDaoSession().getVideoPtpModelDao().insert(model);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 *
	 * @Description 清空联系人表
	 */
	public void clearContacts() {
		// The clear helpers do not catch exceptions themselves; clearInitDbFailed runs them inside
		// one try.
		GreenDaoManager.getDaoSession().getContactDao().deleteAll();
	}

	/**
	 *
	 * @Description 清空好友分组表
	 */
	public void clearGroup() {
		GreenDaoManager.getDaoSession().getFriendGroupDao().deleteAll();
	}

	/**
	 *
	 * @Description 清空联系人、分组、群、群成员和房间数据
	 */
	public void clearInitDbFailed() {
		// A single try block covers all five clears, so an exception in one skips those after it.
		// The order is contacts, groups, troops, troop members, then room messages and room
		// conversations.
		try {
			clearContacts();
			clearGroup();
			clearTroop();
			clearTroopMember();
			clearRooms();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @Description 删除id小于指定值的同步记录
	 */
	public boolean clearOutSynchInfo(long id) {
		// Deletes sync rows whose id is strictly below the given id: with id 50, rows 1 to 49 go
		// and row 50 and above stay. A non-positive id deletes nothing and returns false. The bulk
		// delete does not detach cached entities, so objects already loaded stay in memory.
		if (id > 0) {
			boolean result = false;
			try {
				GreenDaoManager.getDaoSession().getSynchInfoDao().queryBuilder().where(SynchInfoDao.Properties.Id.lt(id)).buildDelete().executeDeleteWithoutDetachingEntities();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		} else {
			return false;
		}
	}

	/**
	 *
	 * @Description 删除所有房间消息
	 */
	public void clearRooms() {
		// Room messages are removed before room conversations. Both are separate deleteAll calls
		// with no shared transaction.
		GreenDaoManager.getDaoSession().getRoomSlothMsgDao().deleteAll();
		GreenDaoManager.getDaoSession().getRoomConversationDao().deleteAll();
	}

	/**
	 *
	 * @Description 删除troop
	 */
	public void clearTroop() {
		GreenDaoManager.getDaoSession().getTroopDao().deleteAll();
	}

	/**
	 *
	 * @Description 清空所有群成员
	 */
	public void clearTroopMember() {
		GreenDaoManager.getDaoSession().getTroopMemberDao().deleteAll();
	}

	/**
	 *
	 * @Description 删除一个屏蔽的墨生人
	 */
	public void delBlockStrangerByUid(long userId) {
		// Removes every block row for the userId in one bulk delete; a non-positive id is ignored
		// and failures are only printed.
		try {
			if (userId > 0) {
				GreenDaoManager.getDaoSession().getBlockStrangerDao().queryBuilder().where(BlockStrangerDao.Properties.UserId.eq(userId)).buildDelete().executeDeleteWithoutDetachingEntities();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @Description 删除一个视频的信息
	 */
	public boolean delOneVideoPtpModel(String uuid) {
		boolean result = false;
		// isNotEmptyText guards the query, so a null or empty uuid returns false without touching
		// the table. True means the delete ran, not that a row matched.
		if (CommonUtils.isNotEmptyText(uuid)) {
			try {
				GreenDaoManager.getDaoSession().getVideoPtpModelDao().queryBuilder().where(VideoPtpModelDao.Properties.Uuid.eq(uuid)).buildDelete().executeDeleteWithoutDetachingEntities();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 *
	 * @Description 删除一个房间的所有视频信息
	 */
	public boolean delRoomVideoPtpModel(long room_id) {
		boolean result = false;
		// Clears every video record of the room; room_id 0 or below returns false. As with the
		// other bulk deletes, true is returned even when no row matched.
		if (room_id > 0) {
			try {
				GreenDaoManager.getDaoSession().getVideoPtpModelDao().queryBuilder().where(VideoPtpModelDao.Properties.Room_id.eq(room_id)).buildDelete().executeDeleteWithoutDetachingEntities();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 *
	 * 删除一个组
	 */
	public void deleFriendGroup(long groupId) {
		// Matches on the GroupId column, not on the row's primary key; groupId 0 or below is
		// ignored.
		if (groupId > 0) {
			try {
				GreenDaoManager.getDaoSession().getFriendGroupDao().queryBuilder().where(FriendGroupDao.Properties.GroupId.eq(groupId)).buildDelete().executeDeleteWithoutDetachingEntities();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 删除指定会话所有消息
	 */
	public boolean deletConvMsgs(long convId) {
		// Removes only the conversation's messages; unlike deleteConv, the Conversation row stays.
		// convId is passed to the query without a range check.
		boolean result = false;
		try {
			GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.ConversationId.eq(convId)).buildDelete().executeDeleteWithoutDetachingEntities();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 *
	 * @Description 删除指定会话所有消息
	 */
	public boolean deletRoomConvMsgs(long convId) {
		// Room counterpart of deletConvMsgs: deletes only the RoomSlothMsg rows of the
		// conversation and keeps the RoomConversation row.
		boolean result = false;
		try {
			GreenDaoManager.getDaoSession().getRoomSlothMsgDao().queryBuilder().where(RoomSlothMsgDao.Properties.ConversationId.eq(convId)).buildDelete()
					.executeDeleteWithoutDetachingEntities();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 *
	 * @Description 删除联系人，主要是修改联系人的状态
	 */
	public void deleteContact(Contact contact) {
		// Soft delete: the contact row stays, but its type becomes 3, the value
		// insertStrangerContact and insertOfficialNumber check before changing a contact's type.
		// Only saved contacts (id above 0) are touched. The matching conversation, found through
		// ManagerConversation by the contact's userId, gets msgType 1 and is written back through
		// updateConv.
		try {
			if (contact != null && contact.getId() > 0) {
				contact.setType(3);
				GreenDaoManager.getDaoSession().update(contact);
				Conversation conv = ManagerConversation.getInstance().getConversation(contact.getUserId());
				if (conv != null) {
					conv.setMsgType(1);
					getInstance().updateConv(conv);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @Description 删除好友分组
	 */
	public boolean deleteFriendGroup(FriendGroup friendGroup) {
		// Deletes the row whose primary key the passed object carries. Returns false only when the
		// call throws.
		boolean result = false;
		try {
			GreenDaoManager.getDaoSession().getFriendGroupDao().delete(friendGroup);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *
	 * @Description 删除好友推荐表一条记录
	 */
	public void deleteFriendRecommend(FriendRecommend friendRecommend) {
		// Deletes by the object's primary key; any exception is swallowed without logging.
		try {
			GreenDaoManager.getDaoSession().getFriendRecommendDao().delete(friendRecommend);
		} catch (Exception e) {

		}
	}

	/**
	 *
	 * @Description 删除一条房间消息
	 */
	public void deleteRoomSlothMsg(RoomSlothMsg msg) {
		// Chooses the delete path by what the message carries: a saved id above 0 deletes that row
		// by primary key; otherwise every room message with the same MsgUniqueId is removed.
		// Example: a message with id null and a uuid set goes through the uuid branch.
		if (msg != null) {
			try {
				if (msg.getId() != null && msg.getId() > 0) {
					GreenDaoManager.getDaoSession().getRoomSlothMsgDao().delete(msg);
				} else {
					GreenDaoManager.getDaoSession().getRoomSlothMsgDao().queryBuilder().where(RoomSlothMsgDao.Properties.MsgUniqueId.eq(msg.getMsgUniqueId())).buildDelete()
							.executeDeleteWithoutDetachingEntities();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 删除room消息，根据uuid
	 */
	public void deleteRoomSlothMsgByUuid(String uuid) {
		// A null or empty uuid is ignored; otherwise all room messages with that MsgUniqueId are
		// removed in one bulk delete.
		if (CommonUtils.isNotEmptyText(uuid)) {
			try {
				GreenDaoManager.getDaoSession().getRoomSlothMsgDao().queryBuilder().where(RoomSlothMsgDao.Properties.MsgUniqueId.eq(uuid)).buildDelete().executeDeleteWithoutDetachingEntities();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 删除一条消息
	 */
	public void deleteSlothMsg(SlothMsg msg) {
		// Same two paths as deleteRoomSlothMsg on the chat message table: by primary key when the
		// id is positive, else by MsgUniqueId, so an unsaved copy of a message can still remove
		// the stored row.
		if (msg != null) {
			try {
				if (msg.getId() != null && msg.getId() > 0) {
					GreenDaoManager.getDaoSession().getSlothMsgDao().delete(msg);
				} else {
					GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.MsgUniqueId.eq(msg.getMsgUniqueId())).buildDelete()
							.executeDeleteWithoutDetachingEntities();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 删除消息，根据uuid
	 */
	public void deleteSlothMsgByUuid(String uuid) {
		// A null or empty uuid is ignored; otherwise every chat message with that MsgUniqueId is
		// bulk deleted.
		if (CommonUtils.isNotEmptyText(uuid)) {
			try {
				GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.MsgUniqueId.eq(uuid)).buildDelete().executeDeleteWithoutDetachingEntities();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 删除一个troop,返回troop的名字
	 */
	public String deleteTroop(long troopId, boolean deletConv) {
		// Removes the troop row found by TroopId, then every TroopMember row of that troop. When
		// deletConv is true, it also removes the conversation and messages whose conversation id
		// equals the troop id. The name comes from the deleted entity, which still holds its
		// fields in memory. An unknown troopId or any failure returns the empty string; a failure
		// partway leaves the later steps undone.
		String result = "";
		try {
			Troop troop = GreenDaoManager.getDaoSession().getTroopDao().queryBuilder().where(TroopDao.Properties.TroopId.eq(troopId)).unique();
			if (troop != null) {
				GreenDaoManager.getDaoSession().delete(troop);
				deleteAllTroopMembers(troopId);
				if (deletConv) {
					deleteConv(troopId);
				}
				result = troop.gainName();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sloth, 删除群时出错！");
		}
		return result;
	}

	/**
	 *
	 * @Description 删除一个群的所有成员
	 */
	private void deleteAllTroopMembers(long troopId) {
		// Helper for deleteTroop. It does not catch, so its exception reaches deleteTroop's catch;
		// non-positive ids delete nothing.
		if (troopId > 0) {
			GreenDaoManager.getDaoSession().getTroopMemberDao().queryBuilder().where(TroopMemberDao.Properties.TroopId.eq(troopId)).buildDelete().executeDeleteWithoutDetachingEntities();
		}
	}

	/**
	 *
	 * @Description 根据会话id删除troop 用户的所有消息
	 */
	public void deleteTroopMemberSlothMsg(long convId, long talkerId) {
		// Deletes one talker's messages in one conversation. deleteTroopMember passes the troop id
		// as convId, so troop chats are addressed by their troop id here. Both ids must be
		// positive, and failures are swallowed silently.
		if (convId > 0 && talkerId > 0) {
			try {
				GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.ConversationId.eq(convId), SlothMsgDao.Properties.TalkerId.eq(talkerId)).buildDelete()
						.executeDeleteWithoutDetachingEntities();
			} catch (Exception e) {

			}
		}
	}

	/**
	 *
	 * @Description 一次全部获取所有分组
	 */
	public List<FriendGroup> getAllFriendGroup() {
		// Returns loadAll's list, or null when the load throws, so callers have to handle both an
		// empty list and null.
		List<FriendGroup> result = null;
		try {
			result = GreenDaoManager.getDaoSession().getFriendGroupDao().loadAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *
	 * @Description 获取所有好友列表
	 */
	public List<Contact> getAllFriends() {
		List<Contact> list = null;
		try {
			// Friends are rows with Flag 1 and Type 0, sorted by the NicknamePy column ascending.
			// Rows of type 2, 3 or 4, as set by the stranger, delete and official-number paths,
			// are left out.
			list = GreenDaoManager.getDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.Flag.eq(1), ContactDao.Properties.Type.eq(0)).orderAsc(ContactDao.Properties.NicknamePy)
					.list();
		} catch (Exception e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}

	/**
	 *
	 * @Description 获取所有音视频相关的同步信息列表
	 */
	public List<SynchInfo> getAudioRtcList(int limit) {
		List<SynchInfo> result = null;
		try {
			// Newest first by id, skipping rows with Type 2, at most limit rows; null on failure.
			result = GreenDaoManager.getDaoSession().getSynchInfoDao().queryBuilder().orderDesc(SynchInfoDao.Properties.Id).where(SynchInfoDao.Properties.Type.notEq(2)).limit(limit).list();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 *
	 * @Description 根据id获取一个联系人
	 */
	public Contact getContact(long userId) {
		Contact result = null;
		try {
			// Filters on Flag 1 but not on Type, so rows marked type 3 by deleteContact and
			// stranger rows are returned too. If two rows match, unique() throws; the exception is
			// printed and the result is null.
			result = GreenDaoManager.getDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.Flag.eq(1), ContactDao.Properties.UserId.eq(userId)).unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *
	 * @Description 获取联系人
	 */
	public Contact getFriend(long userId) {
		Contact result = null;
		try {
			// Adds Type 0 to getContact's filter, so a user whose row has any other type gives
			// null.
			result = GreenDaoManager.getDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.Flag.eq(1), ContactDao.Properties.UserId.eq(userId), ContactDao.Properties.Type.eq(0))
					.unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *
	 * @Description 从本地数据库获取一个boolean的设置，没有则返回0
	 */
	public int getBooleaSetting(String key) {
		// Clears the session cache first, so the value comes from the table and not from an
		// earlier cached Setting. The stored text is parsed with Integer.valueOf. A missing key
		// returns 0, and non-numeric text throws, is printed and also returns 0. Only the first
		// row is read when a key has duplicates.
		try {
			GreenDaoManager.getDaoSession().clear();
			List<Setting> list = GreenDaoManager.getDaoSession().getSettingDao().queryBuilder().where(SettingDao.Properties.Key.eq(key)).list();
			if (list != null && !list.isEmpty()) {
				return Integer.valueOf(list.get(0).getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 *
	 * @Description 从本地数据库获取一个boolean的设置
	 */
	public int getBooleaSetting(String key, int defaultValue) {
		// Same lookup as the one-argument version, falling back to defaultValue instead of 0; with
		// no row for the key and defaultValue 1, the result is 1.
		try {
			GreenDaoManager.getDaoSession().clear();
			List<Setting> list = GreenDaoManager.getDaoSession().getSettingDao().queryBuilder().where(SettingDao.Properties.Key.eq(key)).list();
			if (list != null && !list.isEmpty()) {
				return Integer.valueOf(list.get(0).getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	/**
	 *
	 * @Description 从本地数据库获取一个Int类型的设置
	 */
	public synchronized int getIntegerSetting(String key, int defaultValue) {
		// Synchronized on the shared instance, so it cannot interleave with updateIntegerSetting's
		// clear, query and write sequence. The parameter defaultValue is reused to hold the parsed
		// value.
		try {
			GreenDaoManager.getDaoSession().clear();
			List<Setting> list = GreenDaoManager.getDaoSession().getSettingDao().queryBuilder().where(SettingDao.Properties.Key.eq(key)).list();
			if (list != null && !list.isEmpty()) {
				defaultValue = Integer.valueOf(list.get(0).getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	/**
	 *
	 * @Description 获取最后一个同步记录
	 */
	public SynchInfo getLastSynchInfo() {
		SynchInfo result = null;
		try {
			// Sorts by id descending and takes one row, giving the most recently inserted sync
			// record; an empty table yields null.
			List<SynchInfo> list = GreenDaoManager.getDaoSession().getSynchInfoDao().queryBuilder().orderDesc(SynchInfoDao.Properties.Id).limit(1).list();
			if (list != null && list.size() == 1) {
				result = list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *
	 * @Description 从本地数据库获取一个Long类型的设置
	 */
	public synchronized long getLongSetting(String key, long defaultValue) {
		// Parses with Long.valueOf: stored text "1700" gives 1700, while text that does not parse
		// is printed and defaultValue is returned.
		try {
			GreenDaoManager.getDaoSession().clear();
			List<Setting> list = GreenDaoManager.getDaoSession().getSettingDao().queryBuilder().where(SettingDao.Properties.Key.eq(key)).list();
			if (list != null && !list.isEmpty()) {
				defaultValue = Long.valueOf(list.get(0).getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	/**
	 *
	 * @Description 获取迁移消息条数
	 */
	public long getMigrationNum(long id) {
		long count = 0;
		try {
			// Counts text chat messages across all conversations, meaning rows whose MsgBigType is
			// MessageType.CHAT and whose MsgChatType is MessageType.MSG_TEXT. Returns 0 on
			// failure.
			count = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.MsgBigType.eq(MessageType.CHAT),
					SlothMsgDao.Properties.MsgChatType.eq(MessageType.MSG_TEXT)).count();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 *
	 * @Description 获取Notification显示间隔时间差值
	 */
	public long getNotificationTime() {
		long notificationTimes = 0;
		try {
			// Reads the notification_time key without clearing the session first, unlike the
			// generic setting getters. A missing key or text that does not parse gives 0.
			List<Setting> list = GreenDaoManager.getDaoSession().getSettingDao().queryBuilder().where(SettingDao.Properties.Key.eq("notification_time")).list();
			if (list != null && !list.isEmpty()) {
				notificationTimes = Long.valueOf(list.get(0).getValue());
				Logger.log("sloth, getNotificationTimes------>>notificationTimes: " + notificationTimes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notificationTimes;
	}

	/**
	 *
	 * @Description 获取Notification显示重复叠加次数
	 */
	public int getNotificationTimes() {
		int notificationTimes = 0;
		try {
			// Reads notification_times the same way as getNotificationTime but parses an int; a
			// missing key or unparsable text gives 0.
			List<Setting> list = GreenDaoManager.getDaoSession().getSettingDao().queryBuilder().where(SettingDao.Properties.Key.eq("notification_times")).list();
			if (list != null && !list.isEmpty()) {
				notificationTimes = Integer.valueOf(list.get(0).getValue());
				Logger.log("sloth, getNotificationTimes------>>notificationTimes: " + notificationTimes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notificationTimes;
	}

	/**
	 *
	 * @Description 获取某个分组
	 */
	public FriendGroup getOneFriendGroup(long id) {
		try {
			// Matches GroupId rather than the primary key. No match, two matches (unique() throws)
			// and any error all return null.
			FriendGroup result = GreenDaoManager.getDaoSession().getFriendGroupDao().queryBuilder().where(FriendGroupDao.Properties.GroupId.eq(id)).unique();
			if (result != null) {
				return result;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 *
	 * @Description 返回群所有成员
	 */
	public ArrayList<TroopMember> getOneTroopMember(long troopId) {
		ArrayList<TroopMember> result = null;
		if (troopId > 0) {
			try {
				// Returns null rather than an empty list when the troop has no member rows or
				// troopId is not positive. The greenDAO list is cast to ArrayList, and a failure
				// of that cast is caught and also yields null.
				List<TroopMember> tempList = GreenDaoManager.getDaoSession().getTroopMemberDao().queryBuilder().where(TroopMemberDao.Properties.TroopId.eq(troopId)).list();
				if (tempList != null && !tempList.isEmpty()) {
					result = (ArrayList<TroopMember>) tempList;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 *
	 * @Description 根据uuid获取一个视频的信息
	 */
	public VideoPtpModel getOneVideoPtpModel(String uuid) {
		if (CommonUtils.isNotEmptyText(uuid)) {
			try {
				// Looks up the video record by Uuid. The result is null for an empty uuid, no
				// match, or more than one match, where unique() throws and the catch returns null.
				VideoPtpModel videoPtpModel = GreenDaoManager.getDaoSession().getVideoPtpModelDao().queryBuilder().where(VideoPtpModelDao.Properties.Uuid.eq(uuid)).unique();
				return videoPtpModel;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 *
	 * @Description 查询待上告的消息
	 */
	public SynchInfo getOneWaitReportSynchInfo() {
		SynchInfo result = null;
		try {
			// Picks the newest sync row whose Report is 0 or 2; rows with any other Report value
			// are not returned. Example: row id 7 with Report 1 and row id 5 with Report 2 give
			// row 5.
			List<SynchInfo> list = GreenDaoManager.getDaoSession().getSynchInfoDao().queryBuilder().orderDesc(SynchInfoDao.Properties.Id).whereOr(SynchInfoDao.Properties.Report.eq(0), SynchInfoDao.Properties.Report.eq(2)).limit(1).list();
			if (list != null && list.size() == 1) {
				result = list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *
	 * @Description 获取推送渠道设置
	 */
	public PushChannelBean getPushChannelSetting() {
		PushChannelBean pushBean = null;
		try {
			// The setting holds the bean as JSON text written by updatePushChannelSetting. Empty
			// text or a missing key gives null, and JSON that fails to parse is printed and also
			// gives null.
			List<Setting> list = GreenDaoManager.getDaoSession().getSettingDao().queryBuilder().where(SettingDao.Properties.Key.eq("push_channel")).list();
			if (list != null && !list.isEmpty()) {
				String pushBeanStr = list.get(0).getValue();
				Logger.logFormat("sloth, pushBean from DB: %s", pushBeanStr);
				if (CommonUtils.isNotEmptyText(pushBeanStr)) {
					pushBean = JSON.parseObject(pushBeanStr, PushChannelBean.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pushBean;
	}

	/**
	 *
	 * @Description 根据uuid获取房间消息，先清空缓存
	 */
	public RoomSlothMsg getRoomSlothMsgByUuid(String uuid) {
		RoomSlothMsg result = null;
		try {
			// Clears the cache so the entity is read from the table rather than reused from an
			// earlier load. There is no empty-uuid guard here; a uuid matching two rows makes
			// unique() throw, and the result is null.
			GreenDaoManager.getDaoSession().clear();
			result = GreenDaoManager.getDaoSession().getRoomSlothMsgDao().queryBuilder().where(RoomSlothMsgDao.Properties.MsgUniqueId.eq(uuid)).unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *
	 * @Description 根据uuid获取消息砸数据库中的id
	 */
	public long getRoomSlothMsgId(String uuid) {
		try {
			// Returns the primary key of the room message with this uuid, or 0 when none exists;
			// updateRoomSlothMsg treats that 0 as a signal to insert. The session cache is not
			// cleared here.
			RoomSlothMsg msg = GreenDaoManager.getDaoSession().getRoomSlothMsgDao().queryBuilder().where(RoomSlothMsgDao.Properties.MsgUniqueId.eq(uuid)).unique();
			if (msg != null) {
				return msg.getId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 *
	 * @Description 计算会话未读消息条数
	 */
	public int getRoomUnreadCount(long conversationId) {
		int result = 0;
		try {
			// Sums UnReadCount over room conversation rows with this id that have a positive
			// count: rows with 3 and 4 give 7, and no rows give 0. Exceptions are swallowed, so
			// the result is whatever sum had been reached.
			List<RoomConversation> list = GreenDaoManager.getDaoSession().getRoomConversationDao().queryBuilder().where(RoomConversationDao.Properties.ConversationId.eq(conversationId))
					.where(RoomConversationDao.Properties.UnReadCount.gt(0)).list();
			if (CommonUtils.isNotEmptyCollection(list)) {
				for (RoomConversation conversation : list) {
					result = result + conversation.getUnReadCount();
				}
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 *
	 * @Description 根据id获取消息，先清空缓存
	 */
	public SlothMsg getSlothMsgById(long id) {
		SlothMsg result = null;
		try {
			// Clears the session so the message is read fresh from the table; an unknown id or an
			// error gives null.
			GreenDaoManager.getDaoSession().clear();
			result = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.Id.eq(id)).unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *
	 * @Description 根据uuid获取消息，先清空缓存
	 */
	public SlothMsg getSlothMsgByUuid(String uuid) {
		SlothMsg result = null;
		try {
			GreenDaoManager.getDaoSession().clear();
			result = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.MsgUniqueId.eq(uuid)).unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *
	 * @Description 根据uuid获取消息砸数据库中的id
	 */
	public long getSlothMsgId(String uuid) {
		try {
			// Chat-message counterpart of getRoomSlothMsgId: the primary key for a uuid, or 0 when
			// none exists, which updateSlothMsg reads as "insert instead of update".
			SlothMsg msg = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.MsgUniqueId.eq(uuid)).unique();
			if (msg != null) {
				return msg.getId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 *
	 * @Description 从本地数据库获取一个String类型的设置
	 */
	public synchronized String getStringSetting(String key, String defaultValue) {
		try {
			// Returns the stored text as it is, without parsing, or defaultValue when the key is
			// missing or the read throws.
			GreenDaoManager.getDaoSession().clear();
			List<Setting> list = GreenDaoManager.getDaoSession().getSettingDao().queryBuilder().where(SettingDao.Properties.Key.eq(key)).list();
			if (list != null && !list.isEmpty()) {
				defaultValue = list.get(0).getValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	/**
	 *
	 * @Description 获取日志数
	 */
	public long getSynchInfoCount() {
		long result = 0;
		try {
			// Counts sync rows with a positive id; 0 on failure.
			result = GreenDaoManager.getDaoSession().getSynchInfoDao().queryBuilder().where(SynchInfoDao.Properties.Id.gt(0)).count();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *
	 * @Description 获取同步记录
	 */
	public List<SynchInfo> getSynchList(int limit) {
		List<SynchInfo> result = null;
		try {
			// Newest sync rows first by id, at most limit rows, without any Type filter; null on
			// failure.
			result = GreenDaoManager.getDaoSession().getSynchInfoDao().queryBuilder().orderDesc(SynchInfoDao.Properties.Id).limit(limit).list();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 *
	 * @Description 计算会话未读消息条数
	 */
	public int getUnreadCount(long conversationId) {
		int result = 0;
		try {
			// Same summation as getRoomUnreadCount over Conversation rows: all rows with this
			// conversation id and a positive UnReadCount are added, and an exception leaves the
			// partial sum.
			List<Conversation> list = GreenDaoManager.getDaoSession().getConversationDao().queryBuilder().where(ConversationDao.Properties.ConversationId.eq(conversationId))
					.where(ConversationDao.Properties.UnReadCount.gt(0)).list();
			if (CommonUtils.isNotEmptyCollection(list)) {
				for (Conversation conversation : list) {
					result = result + conversation.getUnReadCount();
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 *
	 * @Description 根据id获取一个联系人
	 */
	public Contact getUser(long userId) {
		Contact result = null;
		try {
			// No Flag or Type filter, so any contact row for the userId is returned, including
			// types 2, 3 and 4; the query is the same as loadOneContact's.
			result = GreenDaoManager.getDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.UserId.eq(userId)).unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *
	 * @Description 获取保存的版本号
	 */
	public synchronized int getVersionCode() {
		int versionCodes = -1;
		try {
			// -1 stands for "no stored version" and is returned when the key is missing or its
			// text is not an integer. Once a value is stored, updateVersionCode only raises it.
			List<Setting> list = GreenDaoManager.getDaoSession().getSettingDao().queryBuilder().where(SettingDao.Properties.Key.eq("version_code")).list();
			Logger.log("sloth, Process:xx------>>getVersionCode: " + list);
			if (list != null && !list.isEmpty()) {
				versionCodes = Integer.valueOf(list.get(0).getValue());
				Logger.log("sloth, Process: XX------>>versionCodes: " + versionCodes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCodes;
	}

	/**
	 * Deletes the conversation's messages first, then the Conversation row, as two bulk deletes
	 * without a shared transaction. Returns true only when both ran without error; convId 0 or
	 * below returns false without touching either table.
	 */
	public boolean deleteConv(long convId) {
		if (convId > 0) {
			try {
				GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.ConversationId.eq(convId)).buildDelete().executeDeleteWithoutDetachingEntities();
				GreenDaoManager.getDaoSession().getConversationDao().queryBuilder().where(ConversationDao.Properties.ConversationId.eq(convId)).buildDelete().executeDeleteWithoutDetachingEntities();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log("sloth, 删除会话失败！");
			}
		}
		return false;
	}

	/**
	 * Same two steps as the id overload, but the conversation row is deleted by the entity's
	 * primary key. A null conv throws inside the try and gives false; the conversation id is not
	 * range-checked here.
	 */
	public boolean deleteConv(Conversation conv) {
		try {
			long convId = conv.getConversationId();
			GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.ConversationId.eq(convId)).buildDelete().executeDeleteWithoutDetachingEntities();
			GreenDaoManager.getDaoSession().getConversationDao().delete(conv);
			return true;
		} catch (Exception e) {
			Logger.log("sloth, 删除会话失败！");
		}
		return false;
	}

	/**
	 * Room counterpart of deleteConv(long): room messages first, then the RoomConversation row;
	 * convId 0 or below returns false.
	 */
	public boolean deleteRoomConv(long convId) {
		if (convId > 0) {
			try {
				GreenDaoManager.getDaoSession().getRoomSlothMsgDao().queryBuilder().where(RoomSlothMsgDao.Properties.ConversationId.eq(convId)).buildDelete().executeDeleteWithoutDetachingEntities();
				GreenDaoManager.getDaoSession().getRoomConversationDao().queryBuilder().where(RoomConversationDao.Properties.ConversationId.eq(convId)).buildDelete().executeDeleteWithoutDetachingEntities();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log("sloth, 删除会话失败！");
			}
		}
		return false;
	}

	/**
	 * Room counterpart of deleteConv(Conversation); a null conv ends in the catch and returns
	 * false.
	 */
	public boolean deleteRoomConv(RoomConversation conv) {
		try {
			long convId = conv.getConversationId();
			GreenDaoManager.getDaoSession().getRoomSlothMsgDao().queryBuilder().where(RoomSlothMsgDao.Properties.ConversationId.eq(convId)).buildDelete().executeDeleteWithoutDetachingEntities();
			GreenDaoManager.getDaoSession().getRoomConversationDao().delete(conv);
			return true;
		} catch (Exception e) {
			Logger.log("sloth, 删除会话失败！");
		}
		return false;
	}

	/**
	 * Three steps: drop the member from the troop's member map and rewrite the troop's member id
	 * and nickname columns; delete the TroopMember row for the pair; then delete the member's
	 * messages in the conversation whose id is the troop id. loadOneTroop clears the session
	 * first. The troop row is updated only when the member was in its map, while the later deletes
	 * run either way.
	 */
	public void deleteTroopMember(long troopId, long memberId) {
		if (troopId > 0 && memberId > 0) {
			try {
				Troop troop = getInstance().loadOneTroop(troopId);
				Logger.log("sloth, 准备删除Troop中的成员！" + troop);
				Logger.log("sloth, " + troop.getMemberId() + "----" + troop.getMemberNickname());
				Logger.log("sloth, " + troop.gainMembers() + "--" + (troop.gainMembers() != null && !troop.gainMembers().isEmpty()) + "----" + troop.gainMembers().containsKey(memberId));
				// gainMemberIds and gainMemberNickNames are called after the removal, so the
				// columns written by updateTroop no longer list the member.
				if (troop.gainMembers() != null && !troop.gainMembers().isEmpty()) {
					if (troop.gainMembers().containsKey(memberId)) {
						troop.gainMembers().remove(memberId);
						troop.setMemberId(troop.gainMemberIds());
						troop.setMemberNickname(troop.gainMemberNickNames());
						Logger.log("sloth, 更新后： " + troop.gainMembers());
						Logger.log("sloth, 更新troop： " + troop.getMemberId() + "--" + troop.getMemberNickname());
						updateTroop(troop);
					}
				}

				// unique() on troopId plus memberId; if two rows matched it throws, and the
				// message delete below is skipped as well.
				TroopMember member = GreenDaoManager.getDaoSession().getTroopMemberDao().queryBuilder().where(TroopMemberDao.Properties.TroopId.eq(troopId), TroopMemberDao.Properties.MemberId.eq(memberId)).unique();
				if (member != null) {
					GreenDaoManager.getDaoSession().delete(member);
				}
				deleteTroopMemberSlothMsg(troopId, memberId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 从群中删除一个成员，并在版本号更大时更新群的版本号
	 */
	public void deleteTroopMember(long troopId, long memberId, int version) {
		// Same steps as the two-argument version, but when the member was present the troop's
		// Reserve1 is raised to version if larger: Reserve1 5 with version 7 becomes 7, and with
		// version 3 it stays 5. Reserve1 is not touched when the member was absent from the map.
		if (troopId > 0 && memberId > 0) {
			try {
				Troop troop = getInstance().loadOneTroop(troopId);
				Logger.log("sloth, 准备删除Troop中的成员！" + troop);
				Logger.log("sloth, " + troop.getMemberId() + "----" + troop.getMemberNickname());
				Logger.log("sloth, " + troop.gainMembers() + "--" + (troop.gainMembers() != null && !troop.gainMembers().isEmpty()) + "----" + troop.gainMembers().containsKey(memberId));
				if (troop.gainMembers() != null && !troop.gainMembers().isEmpty()) {
					if (troop.gainMembers().containsKey(memberId)) {
						troop.gainMembers().remove(memberId);
						troop.setMemberId(troop.gainMemberIds());
						troop.setMemberNickname(troop.gainMemberNickNames());
						if (troop.getReserve1() < version) {
							troop.setReserve1(version);
						}
						Logger.log("sloth, 更新后： " + troop.gainMembers());
						Logger.log("sloth, 更新troop： " + troop.getMemberId() + "--" + troop.getMemberNickname());
						updateTroop(troop);
					}
				}

				TroopMember member = GreenDaoManager.getDaoSession().getTroopMemberDao().queryBuilder().where(TroopMemberDao.Properties.TroopId.eq(troopId), TroopMemberDao.Properties.MemberId.eq(memberId)).unique();
				if (member != null) {
					GreenDaoManager.getDaoSession().delete(member);
				}
				deleteTroopMemberSlothMsg(troopId, memberId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 首次搜索根据msgtime，type对应决定SlothMsg加载设置，
	 */
	public List<SlothMsg> initSearchSlothMsg(long convId, long msgTime, int type, boolean searchDesc) {
		// type is used as the row count, capped at MAX_INIT_LOAD_MSG, so type 250 loads 100 rows.
		// With searchDesc true the method returns messages strictly before msgTime, newest id
		// first. With false it returns messages at or after msgTime, oldest id first, so the
		// message at msgTime is included. msgTime 0 drops the time bound; a negative msgTime or
		// convId, or a type of 0 or below, leaves null. Only rows with TopicType below 2 are
		// loaded.
		List<SlothMsg> list = null;
		try {
			Logger.log("sloth,  initSearchSlothMsg convId: " + convId + " msgtime: " + msgTime + " desc: " + searchDesc);
			if (searchDesc) {
				if (convId >= 0 && type > 0) {
					int count = type;
					if (count > MAX_INIT_LOAD_MSG) {
						count = MAX_INIT_LOAD_MSG;
					}
					if (msgTime > 0) {
						list = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder()
								.where(SlothMsgDao.Properties.ConversationId.eq(convId), SlothMsgDao.Properties.TopicType.lt(2), SlothMsgDao.Properties.MsgTime.lt(msgTime)).orderDesc(SlothMsgDao.Properties.Id).limit(count).list();
					} else if (msgTime == 0) {
						list = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.ConversationId.eq(convId), SlothMsgDao.Properties.TopicType.lt(2)).orderDesc(SlothMsgDao.Properties.Id).limit(count).list();
					}
				}
			} else {
				if (convId >= 0 && type > 0) {
					int count = type;
					if (count > MAX_INIT_LOAD_MSG) {
						count = MAX_INIT_LOAD_MSG;
					}
					if (msgTime > 0) {
						list = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.ConversationId.eq(convId), SlothMsgDao.Properties.TopicType.lt(2),
								SlothMsgDao.Properties.MsgTime.ge(msgTime)).orderAsc(SlothMsgDao.Properties.Id).limit(count).list();
					} else if (msgTime == 0) {
						list = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.ConversationId.eq(convId), SlothMsgDao.Properties.TopicType.lt(2)).orderAsc(SlothMsgDao.Properties.Id).limit(count).list();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 *
	 * @Description 一次全部插入所有屏蔽的墨生人的信息
	 */
	public void insertAllBlockStrangers(List<BlockStranger> blockStrangers) {
		// Full replace done in two separate try blocks, so the insert is still attempted when
		// deleteAll fails. insertInTx writes the whole list in one transaction.
		try {
			GreenDaoManager.getDaoSession().getBlockStrangerDao().deleteAll();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sloth, 初始化-----，删除所有屏蔽的陌生人数据！");
		}
		try {
			GreenDaoManager.getDaoSession().getBlockStrangerDao().insertInTx(blockStrangers);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sloth, 初始化-----，插入所有屏蔽的陌生人数据！");
		}

	}

	/**
	 *
	 * @Description 一次全部插入所有联系人的信息
	 */
	public void insertAllFriend(List<Contact> contacts) {
		// Full replace in one try: a failing deleteAll skips the insert. deleteAll runs before
		// insertInTx's transaction and is not part of it.
		try {
			GreenDaoManager.getDaoSession().getContactDao().deleteAll();
			GreenDaoManager.getDaoSession().getContactDao().insertInTx(contacts);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sloth, 开启事物，插入联系人失败！");
		}
	}

	/**
	 *
	 * @Description 一次性插入所有用户组信息
	 */
	public void insertAllFriendGroup(List<FriendGroup> groups) {
		// Same replace pattern as insertAllFriend for friend groups: the delete and the
		// transactional insert share one try, and the delete is outside the insert's transaction.
		try {
			GreenDaoManager.getDaoSession().getFriendGroupDao().deleteAll();
			GreenDaoManager.getDaoSession().getFriendGroupDao().insertInTx(groups);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sloth, 开启事物，插入用户组信息失败！");
		}
	}

	/**
	 *
	 * @Description 添加所有群组成员
	 */
	public void insertAllTroopMembers(List<TroopMember> troopMembers) {
		// Same two-try replace as insertAllBlockStrangers: every TroopMember row of every troop is
		// deleted, and the insert is tried even if that delete failed.
		try {
			GreenDaoManager.getDaoSession().getTroopMemberDao().deleteAll();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sloth, 初始化-----，删除所有群成员TroopMembers失败！");
		}
		try {
			GreenDaoManager.getDaoSession().getTroopMemberDao().insertInTx(troopMembers);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sloth, 初始化-----，插入所有群成员TroopMembers失败！");
		}
	}

	/**
	 *
	 * @Description 一次全部插入所有群的全部信息
	 */
	public void insertAllTroops(List<Troop> troops) {
		// Same one-try replace as insertAllFriend for the troop table; a failing deleteAll skips
		// the insert.
		try {
			GreenDaoManager.getDaoSession().getTroopDao().deleteAll();
			GreenDaoManager.getDaoSession().getTroopDao().insertInTx(troops);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sloth, 初始化，插入所有群失败！");
		}
	}

	/**
	 *
	 * @Description 添加一个联系人
	 */
	public void insertContact(Contact contact) {
		Logger.logFormat("sloth, 插入新好友消息！ImDbopera--->>insertContact: %s", (contact != null && contact.getUserId() > 0));
		if (contact != null && contact.getUserId() > 0) {
			try {
				// Merges a friend into the contact table by userId. With no row, the contact is
				// inserted as given. An existing type 0 row only gets a new UpdateTime. A type 1
				// row is replaced only when the incoming contact is itself type 0. A row of any
				// other type is replaced by the incoming contact forced to type 0. A replacement
				// keeps the stored primary key and remark, and updateRemarkPingYin is called with
				// that remark.
				Contact contact_result = GreenDaoManager.getDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.UserId.eq(contact.getUserId())).unique();
				if (contact_result == null) {
					Logger.logFormat("sloth-contact, insertContact（）：插入一条新好友Contact记录！ImDbopera--->>insertContact昵称: %s----服务器id: %s", contact.gainDisplayName(), contact.getUserId());
					GreenDaoManager.getDaoSession().getContactDao().insert(contact);
				} else {
					if (contact_result.getType() == 0) {
						contact_result.setUpdateTime(System.currentTimeMillis());
						GreenDaoManager.getDaoSession().update(contact_result);
					} else {
						if (contact_result.getType() == 1) {
							if (contact.getType() == 0) {
								contact.setType(0);
								contact.setId(contact_result.getId());
								contact.setRemark(contact_result.getRemark());
								contact.updateRemarkPingYin(contact_result.getRemark());
								GreenDaoManager.getDaoSession().update(contact);
							}
						} else {
							contact.setType(0);
							contact.setId(contact_result.getId());
							contact.setRemark(contact_result.getRemark());
							contact.updateRemarkPingYin(contact_result.getRemark());
							GreenDaoManager.getDaoSession().update(contact);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 添加一个会话
	 */
	public Conversation insertConv(Conversation conv) {
		try {
			// The conversation row is inserted first and its generated id written back; if that
			// fails, null is returned and no reminder message is written.
			long id = GreenDaoManager.getDaoSession().getConversationDao().insert(conv);
			conv.setId(id);
		} catch (Exception e) {
			Logger.log("sloth, 新建会话，插入数据库错误！");
			return null;
		}
		try {
			// After a successful insert, a MsgRemind body addressed to the conversation id is
			// wrapped in a SlothMsg by allotBody and saved through insertSlothMsg. The text
			// depends on AppConfig.languageType: 3 selects one text, 1 another, and any other
			// value a third. Failures here are ignored, and the conversation is still returned.
			MessageChatBody msgTemplateBody = new MsgRemind();
			msgTemplateBody.setReceiver_id(conv.getConversationId());
			String msgRemind = "";
			if (AppConfig.languageType == 3) {
				msgTemplateBody.setContent("‘ChatNest’  advocates for green interaction and encourages compliance with the platform's code of conduct. It strictly prohibits explicit or pornographic activities, the dissemination of vulgar videos or images, " +
						"politically sensitive content, gambling scams, and false advertising. If someone requests to entices you to download illegal financial, chatting, or gambling apps, please be extremely cautious and guard against telecommunications fraud. If the content sent by someone makes you uncomfortable, please block them and report them on their profile page.");
			} else {
				if (AppConfig.languageType == 1) {
					msgRemind = "乐聊倡导绿色互动，请遵守平台文明公约\n" +
							"严禁低俗色情活动，严禁传播低俗视频图片、政治敏感、赌博诈骗、虚假广告等内容\n" +
							"如对方要求添加QQ、微信，或引诱下载非法理财、聊天、博彩类APP，请万分提高警惕，谨防电信诈骗\n" +
							"如对方发送的内容，让你感到不适，请屏蔽对方并到TA的主页进行举报。";
				} else {
					msgRemind = "樂聊宣導綠色互動，請遵守平臺文明公約\n" +
							"嚴禁低俗色情活動，嚴禁傳播低俗視頻圖片、政治敏感、賭博詐騙、虛假廣告等內容\n" +
							"如對方要求添加QQ、微信，或引誘下載非法理財、聊天、博彩類APP，請萬分提高警惕，謹防電信詐騙\n" +
							"如對方發送的內容，讓你感到不適，請遮罩對方並到TA的主頁進行舉報。";
				}
				msgTemplateBody.setContent(msgRemind);
			}
			SlothMsg msg = new SlothMsg();
			msg.allotBody(msgTemplateBody);
			getInstance().insertSlothMsg(msg);
		} catch (Exception e) {
			// 添加默认消息失败则不管
		}
		return conv;
	}

	/**
	 *
	 * @Description 添加一个用户组
	 */
	public boolean insertFriendGroup(FriendGroup friendGroup) {
		try {
			// Writes the generated key back into the entity, so later updateFriendGroup or
			// deleteFriendGroup calls on the same object address this row.
			long id = GreenDaoManager.getDaoSession().getFriendGroupDao().insert(friendGroup);
			friendGroup.setId(id);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 *
	 * @Description 添加群新成员
	 */
	public void insertNewTroopMembers(List<TroopMember> troopMembers) {
		try {
			// Appends members in one transaction; unlike insertOneTroopMember, no check is made
			// for an existing troopId and memberId pair.
			GreenDaoManager.getDaoSession().getTroopMemberDao().insertInTx(troopMembers);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @Description 添加一个官方号
	 */
	public void insertOfficialNumber(Contact contact) {
		Logger.logFormat("sloth, 插入官方号联系人！ImDbopera--->>insertOfficialNumber: %s", (contact != null && contact.getUserId() > 0));
		if (contact != null && contact.getUserId() > 0) {
			try {
				// New users are inserted as type 4. An existing row changes to type 4 only from
				// type 3, the value deleteContact sets, and gets a new UpdateTime. Rows of any
				// other type, including type 0 friends, stay unchanged, and the refusal is logged.
				Contact contact_result = GreenDaoManager.getDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.UserId.eq(contact.getUserId())).unique();
				if (contact_result == null) {
					contact.setType(4);
					Logger.logFormat("sloth--insertOfficialNumber：插入一条陌生人Contact记录！ImDbopera--->>昵称: %s----用户id: %d", contact.gainDisplayName(), contact.getUserId());
					GreenDaoManager.getDaoSession().getContactDao().insert(contact);
				} else {
					if (contact_result.getType() == 3) {
						contact_result.setType(4);
						contact_result.setUpdateTime(System.currentTimeMillis());
						GreenDaoManager.getDaoSession().update(contact_result);
					} else {
						Logger.logFormat("sloth, 插入终止, 该用户不是官方号...ImDbopera--->>insertOfficialNumber: %d", contact.getUserId());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 插入或者更新一个troop
	 */
	public void insertOneTroop(Troop troop) {
		try {
			// Upsert keyed on TroopId: an existing row lends its primary key to the incoming
			// troop, which then overwrites every column. A new troop gets its generated key
			// written back.
			Troop troop_db = GreenDaoManager.getDaoSession().getTroopDao().queryBuilder().where(TroopDao.Properties.TroopId.eq(troop.getTroopId())).unique();
			if (troop_db == null) {
				long id = GreenDaoManager.getDaoSession().getTroopDao().insert(troop);
				troop.setId(id);
			} else {
				troop.setId(troop_db.getId());
				GreenDaoManager.getDaoSession().getTroopDao().update(troop);
			}
			Logger.log("sloth, 插入一个群信息成功： " + troop.getId() + "---" + troop.getTroopId());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sloth, 插入一个群的信息失败！");
		}
	}

	/**
	 *
	 * @Description 添加一个群成员，已存在则不处理
	 */
	public void insertOneTroopMember(TroopMember troopMember) {
		try {
			if (troopMember != null) {
				// Skips the insert when a row for the same troopId and memberId exists; errors,
				// including a duplicate match in unique(), are swallowed without logging.
				TroopMember member = GreenDaoManager.getDaoSession().getTroopMemberDao().queryBuilder().where(TroopMemberDao.Properties.TroopId.eq(troopMember.getTroopId()),
						TroopMemberDao.Properties.MemberId.eq(troopMember.getMemberId())).unique();
				if (member == null) {
					GreenDaoManager.getDaoSession().getTroopMemberDao().insert(troopMember);
				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 *
	 * @Description 添加一个群的所有成员
	 */
	public void insertOneTroopMembers(List<TroopMember> troopMembers) {
		// The troop is taken from the first element, so the list is expected to hold one troop's
		// members. That troop's rows are deleted and the whole list inserted, and a failed delete
		// does not stop the insert. A null or empty list does nothing.
		if (troopMembers != null && !troopMembers.isEmpty()) {
			long troopId = troopMembers.get(0).getTroopId();
			// 删除该群所有的已经存在的成员
			try {
				GreenDaoManager.getDaoSession().getTroopMemberDao().queryBuilder().where(TroopMemberDao.Properties.TroopId.eq(troopId)).buildDelete().executeDeleteWithoutDetachingEntities();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 批量插入
			try {
				GreenDaoManager.getDaoSession().getTroopMemberDao().insertInTx(troopMembers);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 添加好友推荐
	 */
	public void insertRecommend(FriendRecommend friendRecommend) {
		if (friendRecommend != null) {
			try {
				// Non-troop recommendations (IsTroop 0) are keyed by userId alone, troop ones
				// (IsTroop 1) by userId plus troopId; other IsTroop values are ignored. Without a
				// stored row the recommendation is inserted as given. With one, only incoming
				// states 2 to 8 overwrite it, reusing the stored key and stamping UpdateTime with
				// the current time. Example: an incoming state 1 leaves a stored row untouched,
				// while state 3 replaces it.
				if (friendRecommend.getIsTroop() == 0) {
					FriendRecommend list = GreenDaoManager.getDaoSession().getFriendRecommendDao().queryBuilder().where(FriendRecommendDao.Properties.UserId.eq(friendRecommend.getUserId()),
							FriendRecommendDao.Properties.IsTroop.eq(0)).unique();
					if (list != null) {
						switch (friendRecommend.getState()) {
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
							// For non-troop rows a non-empty stored headicon replaces the incoming
							// one; the troop branch below has no such step.
							if (CommonUtils.isNotEmptyText(list.getHeadicon())) {
								friendRecommend.setHeadicon(list.getHeadicon());
							}
							friendRecommend.setId(list.getId());
							friendRecommend.setUpdateTime(System.currentTimeMillis());
							GreenDaoManager.getDaoSession().getFriendRecommendDao().update(friendRecommend);
							break;
						default:
							break;
						}
					} else {
						GreenDaoManager.getDaoSession().getFriendRecommendDao().insert(friendRecommend);
					}

				} else if (friendRecommend.getIsTroop() == 1) {
					FriendRecommend list = GreenDaoManager.getDaoSession().getFriendRecommendDao().queryBuilder().where(FriendRecommendDao.Properties.UserId.eq(friendRecommend.getUserId()),
							FriendRecommendDao.Properties.TroopId.eq(friendRecommend.getTroopId()), FriendRecommendDao.Properties.IsTroop.eq(1)).unique();
					if (list != null) {
						switch (friendRecommend.getState()) {
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
							friendRecommend.setId(list.getId());
							friendRecommend.setUpdateTime(System.currentTimeMillis());
							GreenDaoManager.getDaoSession().getFriendRecommendDao().update(friendRecommend);
							break;
						default:
							break;
						}
					} else {
						GreenDaoManager.getDaoSession().getFriendRecommendDao().insert(friendRecommend);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log("sloth, 数据库操作异常！");
			}
		}
	}

	/**
	 *
	 * @Description 添加一个会话
	 */
	public RoomConversation insertRoomConv(RoomConversation conv) {
		try {
			// Unlike insertConv, no reminder message is added; null is returned when the insert
			// fails.
			long id = GreenDaoManager.getDaoSession().getRoomConversationDao().insert(conv);
			conv.setId(id);
		} catch (Exception e) {
			Logger.log("sloth, 新建会话，插入数据库错误！");
			conv = null;
		}
		return conv;
	}

	/**
	 *
	 * @Description 添加一条房间消息
	 */
	public long insertRoomSlothMsg(RoomSlothMsg msg) {
		try {
			// Returns the generated key, also set on msg, or -1 when the insert throws;
			// updateRoomSlothMsg calls this for messages not yet stored.
			long id = GreenDaoManager.getDaoSession().getRoomSlothMsgDao().insert(msg);
			msg.setId(id);
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 *
	 * @Description 添加一条聊天消息
	 */
	public long insertSlothMsg(SlothMsg msg) {
		try {
			// Returns the generated key, also set on msg, or -1 when the insert throws. insertConv
			// and updateSlothMsg both write through here.
			long id = GreenDaoManager.getDaoSession().getSlothMsgDao().insert(msg);
			msg.setId(id);
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 *
	 * @Description 添加一个陌生人
	 */
	public void insertStrangerContact(Contact contact) {
		Logger.logFormat("sloth, 插入陌生人消息！ImDbopera--->>insertStrangerContact: %s", (contact != null && contact.getUserId() > 0));
		if (contact != null && contact.getUserId() > 0) {
			try {
				// New users are stored as type 2. An existing row changes to type 2 only from type
				// 3 (set by deleteContact) and gets a new UpdateTime, so a type 0 friend row is
				// never turned into type 2 here; other types are logged and left alone.
				Contact contact_result = GreenDaoManager.getDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.UserId.eq(contact.getUserId())).unique();
				if (contact_result == null) {
					contact.setType(2);
					Logger.logFormat("sloth--insertStrangeContact：插入一条陌生人Contact记录！ImDbopera--->>昵称: %s----用户id: %d", contact.gainDisplayName(), contact.getUserId());
					GreenDaoManager.getDaoSession().getContactDao().insert(contact);
				} else {
					if (contact_result.getType() == 3) {
						contact_result.setType(2);
						contact_result.setUpdateTime(System.currentTimeMillis());
						GreenDaoManager.getDaoSession().update(contact_result);
					} else {
						Logger.logFormat("sloth, 插入终止, 该用户不是陌生人...ImDbopera--->>insertStrangerContact: %s", (contact.getUserId() > 0));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 添加群的联系人
	 */
	public void insertTroopContact(List<? extends Contact> tc) {
		if (tc != null && !tc.isEmpty()) {
			try {
				// Each contact has its own try, so one failing lookup or insert does not stop the
				// loop. Only users with no row at all are inserted, after updateNickPingYin is
				// called with their nickname; existing rows of any type are not updated.
				for (int i = 0; i < tc.size(); i++) {
					Contact contact = tc.get(i);
					try {
						if (contact.getUserId() > 0) {
							Contact contact_result = GreenDaoManager.getDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.UserId.eq(contact.getUserId())).unique();
							if (contact_result == null) {
								contact.updateNickPingYin(contact.getNickname());
								GreenDaoManager.getDaoSession().getContactDao().insert(contact);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log("sloth, 一次性插入所有群成员失败！");
			}
		}
	}

	/**
	 *
	 * @Description 判断用户是否被屏蔽
	 */
	public boolean judgeBlockStranger(long userId) {
		boolean result = false;
		if (userId > 0) {
			try {
				// True only when a block row exists for a positive userId; a duplicate match makes
				// unique() throw, and the result is false.
				BlockStranger bs = GreenDaoManager.getDaoSession().getBlockStrangerDao().queryBuilder().where(BlockStrangerDao.Properties.UserId.eq(userId)).unique();
				if (bs != null) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 *
	 * @Description 查询比指定msgtime时间大的房间消息数
	 */
	public long loadAfterRoomSlothMsgNum(long convId, long msgTime) {
		long result = 0;
		try {
			// Counts room messages strictly newer than msgTime with TopicType below 2, so a
			// message stamped exactly msgTime is not counted.
			result = GreenDaoManager.getDaoSession().getRoomSlothMsgDao().queryBuilder()
					.where(RoomSlothMsgDao.Properties.ConversationId.eq(convId), RoomSlothMsgDao.Properties.TopicType.lt(2), RoomSlothMsgDao.Properties.MsgTime.gt(msgTime)).count();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 *
	 * @Description 查询比指定msgtime时间大的消息数
	 */
	public long loadAfterSlothMsgNum(long convId, long msgTime) {
		long result = 0;
		try {
			// Chat counterpart of loadAfterRoomSlothMsgNum, using the same strict msgTime
			// comparison and TopicType below 2 filter; 0 on failure.
			result = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder()
					.where(SlothMsgDao.Properties.ConversationId.eq(convId), SlothMsgDao.Properties.TopicType.lt(2), SlothMsgDao.Properties.MsgTime.gt(msgTime)).count();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 *
	 * @Description 查询所有会话信息
	 */
	public List<Conversation> loadAllConvs() {
		List<Conversation> list = null;
		try {
			// Only conversations with Status 1 are returned, in database order; null on failure.
			list = GreenDaoManager.getDaoSession().getConversationDao().queryBuilder().where(ConversationDao.Properties.Status.eq(1)).list();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sloth, 查询数据库错误！");
			list = null;
		}
		return list;
	}

	/**
	 *
	 * @Description 查询所有会话信息
	 */
	public List<RoomConversation> loadAllRoomConvs() {
		List<RoomConversation> list = null;
		try {
			// Room counterpart of loadAllConvs: RoomConversation rows with Status 1, null on
			// failure.
			list = GreenDaoManager.getDaoSession().getRoomConversationDao().queryBuilder().where(RoomConversationDao.Properties.Status.eq(1)).list();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sloth, 查询数据库错误！");
			list = null;
		}
		return list;
	}

	/**
	 *
	 * @Description 一次性加载所有群信息
	 */
	public Hashtable<Long, Troop> loadAllTroops() {
		// Keys troops by TroopId; when two rows share a TroopId, the first in list order is kept.
		// Returns null, not an empty table, when there are no troops (loadListTroops maps an empty
		// result to null) or when the build fails.
		Hashtable<Long, Troop> result = new Hashtable<Long, Troop>();
		List<Troop> tempTroops = loadListTroops();
		if (tempTroops != null) {
			try {
				for (Troop t : tempTroops) {
					if (!result.containsKey(t.getTroopId())) {
						result.put(t.getTroopId(), t);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 *
	 * @Description 加载联系人推荐
	 */
	public List<FriendRecommend> loadFriendRecommend(int count, long createTime) {
		List<FriendRecommend> result = null;
		try {
			// count is capped at MAX_INIT_LOAD_MSG. A createTime above 0 pages back from that
			// point, returning rows whose UpdateTime is at or before it, newest UpdateTime first.
			// createTime 0 gives the newest rows. A negative createTime or a count of 0 or below
			// leaves null. The session is cleared first, so rows come from the table.
			GreenDaoManager.getDaoSession().clear();
			if (count > 0 && createTime >= 0) {
				if (count > MAX_INIT_LOAD_MSG) {
					count = MAX_INIT_LOAD_MSG;
				}
				if (createTime > 0) {
					result = GreenDaoManager.getDaoSession().getFriendRecommendDao().queryBuilder().where(FriendRecommendDao.Properties.UpdateTime.le(createTime))
							.orderDesc(FriendRecommendDao.Properties.UpdateTime).limit(count).list();
				} else if (createTime == 0) {
					result = GreenDaoManager.getDaoSession().getFriendRecommendDao().queryBuilder().orderDesc(FriendRecommendDao.Properties.UpdateTime).limit(count).list();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 *
	 * @Description 获取一个用户在群里的好友推荐
	 */
	public FriendRecommend loadRecommendFri(long userId, long troopId) {
		try {
			// The troop-specific recommendation for this user in this troop (IsTroop 1); no match,
			// a duplicate match or an error gives null.
			return GreenDaoManager.getDaoSession().getFriendRecommendDao().queryBuilder().where(FriendRecommendDao.Properties.IsTroop.eq(1), FriendRecommendDao.Properties.TroopId.eq(troopId),
					FriendRecommendDao.Properties.UserId.eq(userId)).unique();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 *
	 * @Description 获取一个用户的好友推荐（非群）
	 */
	public FriendRecommend loadRecommendFri(long userId) {
		// The non-troop recommendation for the user (IsTroop 0), the same key insertRecommend and
		// updateRecommendFri use for such rows.
		try {
			return GreenDaoManager.getDaoSession().getFriendRecommendDao().queryBuilder().where(FriendRecommendDao.Properties.UserId.eq(userId), FriendRecommendDao.Properties.IsTroop.eq(0))
					.unique();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 *
	 * @Description 加载最新的intimacysize行记录，升序
	 */
	public List<SlothMsg> loadIntimacySlothMsg(long convId, long msgTime, int size) {
		// size is capped at 100. With msgTime above 0 the method returns messages at or after
		// msgTime, oldest id first. With msgTime 0 it returns the newest size messages by MsgTime,
		// newest first, so the order of the result differs between the two branches.
		List<SlothMsg> list = null;
		if (convId >= 0 && size > 0) {
			if (size > MAX_INIT_LOAD_MSG) {
				size = MAX_INIT_LOAD_MSG;
			}
			try {
				if (msgTime > 0) {
					list = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder()
							.where(SlothMsgDao.Properties.ConversationId.eq(convId), SlothMsgDao.Properties.TopicType.lt(2), SlothMsgDao.Properties.MsgTime.ge(msgTime)).orderAsc(SlothMsgDao.Properties.Id)
							.limit(size).list();
				} else if (msgTime == 0) {
					list = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.ConversationId.eq(convId), SlothMsgDao.Properties.TopicType.lt(2))
							.orderDesc(SlothMsgDao.Properties.MsgTime).limit(size).list();
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
		}
		return list;
	}

	/**
	 *
	 * @Description 加载所有限时话题的房间消息
	 */
	public List<RoomSlothMsg> loadLimitTopicRoomSlothMsg() {
		List<RoomSlothMsg> result = null;
		try {
			// Rows with LimitType 1 and TopicType 1 across all room conversations, earliest
			// LimitTime first, at most 100.
			result = GreenDaoManager.getDaoSession().getRoomSlothMsgDao().queryBuilder().where(RoomSlothMsgDao.Properties.LimitType.eq(1), RoomSlothMsgDao.Properties.TopicType.eq(1))
					.orderAsc(RoomSlothMsgDao.Properties.LimitTime).limit(MAX_INIT_LOAD_MSG).list();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 *
	 * @Description 加载所有限时话题的消息
	 */
	public List<SlothMsg> loadLimitTopicSlothMsg() {
		List<SlothMsg> result = null;
		try {
			// Chat counterpart of loadLimitTopicRoomSlothMsg: LimitType 1 and TopicType 1 messages
			// from every conversation, earliest LimitTime first, capped at 100.
			result = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.LimitType.eq(1), SlothMsgDao.Properties.TopicType.eq(1))
					.orderAsc(SlothMsgDao.Properties.LimitTime).limit(MAX_INIT_LOAD_MSG).list();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 *
	 * @Description 一次性加载所有群的全部信息
	 */
	public List<Troop> loadListTroops() {
		List<Troop> result = null;
		try {
			// An empty table is reported as null, the same as a failed query; loadAllTroops relies
			// on this null.
			result = GreenDaoManager.getDaoSession().getTroopDao().queryBuilder().list();
			if ((result == null || result.isEmpty())) {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 *
	 * @Description 加载屏蔽的墨生人，按页加载
	 */
	public List<BlockStranger> loadMoreBlockStrangers(int page, int pageSize) {
		List<BlockStranger> result = null;
		// Pages are 1-based and newest first by id: page 3 with pageSize 20 skips 40 rows and
		// returns the next 20. pageSize is capped before the offset is computed, so page 2 with
		// pageSize 150 uses size 100 and offset 100. A page or pageSize below 1 returns null.
		if (pageSize > 0 && page > 0) {
			if (pageSize > MAX_INIT_LOAD_MSG) {
				pageSize = MAX_INIT_LOAD_MSG;
			}
			try {
				result = GreenDaoManager.getDaoSession().getBlockStrangerDao().queryBuilder().orderDesc(BlockStrangerDao.Properties.Id).limit(pageSize).offset((page - 1) * pageSize).list();
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 *
	 * @Description 加载最近msgTime的最近size行房间消息记录，降序
	 */
	public List<RoomSlothMsg> loadMoreRoomSlothMsg(long convId, long msgTime, int size) {
		List<RoomSlothMsg> list = null;
		// Pages back through a room conversation. With msgTime above 0 it returns messages
		// strictly older than msgTime, newest id first, so passing the oldest msgTime already
		// loaded returns the page before it. With msgTime 0 it returns the newest size messages by
		// MsgTime.
		if (convId >= 0 && size > 0) {
			if (size > MAX_INIT_LOAD_MSG) {
				size = MAX_INIT_LOAD_MSG;
			}
			try {
				if (msgTime > 0) {
					list = GreenDaoManager.getDaoSession().getRoomSlothMsgDao().queryBuilder().where(RoomSlothMsgDao.Properties.ConversationId.eq(convId),
							RoomSlothMsgDao.Properties.TopicType.lt(2), RoomSlothMsgDao.Properties.MsgTime.lt(msgTime)).orderDesc(RoomSlothMsgDao.Properties.Id).limit(size).list();
				} else if (msgTime == 0) {
					list = GreenDaoManager.getDaoSession().getRoomSlothMsgDao().queryBuilder().where(RoomSlothMsgDao.Properties.ConversationId.eq(convId), RoomSlothMsgDao.Properties.TopicType.lt(2))
							.orderDesc(RoomSlothMsgDao.Properties.MsgTime).limit(size).list();
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
		}
		return list;
	}

	/**
	 *
	 * @Description 加载即时搜索根据msgtime
	 */
	public List<SlothMsg> loadMoreSearchSlothMsg(long convId, long msgTime, int type, boolean searchDesc) {
		// The descending direction matches initSearchSlothMsg. The ascending direction uses
		// strictly after msgTime, so passing the time of the last message already shown does not
		// return it again. With msgTime 0, both directions return the newest messages, newest id
		// first. type is the row count, capped at 100.
		List<SlothMsg> list = null;
		try {
			if (searchDesc) {
				if (convId >= 0 && type > 0) {
					int count = type;
					if (count > MAX_INIT_LOAD_MSG) {
						count = MAX_INIT_LOAD_MSG;
					}
					if (msgTime > 0) {
						list = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder()
								.where(SlothMsgDao.Properties.ConversationId.eq(convId), SlothMsgDao.Properties.TopicType.lt(2), SlothMsgDao.Properties.MsgTime.lt(msgTime)).orderDesc(SlothMsgDao.Properties.Id)
								.limit(count).list();
					} else if (msgTime == 0) {
						list = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.ConversationId.eq(convId), SlothMsgDao.Properties.TopicType.lt(2))
								.orderDesc(SlothMsgDao.Properties.Id).limit(count).list();
					}
				}
			} else {
				if (convId >= 0 && type > 0) {
					int count = type;
					if (count > MAX_INIT_LOAD_MSG) {
						count = MAX_INIT_LOAD_MSG;
					}
					if (msgTime > 0) {
						list = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.ConversationId.eq(convId), SlothMsgDao.Properties.TopicType.lt(2),
								SlothMsgDao.Properties.MsgTime.gt(msgTime)).orderAsc(SlothMsgDao.Properties.Id).limit(count).list();
					} else if (msgTime == 0) {
						list = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.ConversationId.eq(convId), SlothMsgDao.Properties.TopicType.lt(2))
								.orderDesc(SlothMsgDao.Properties.Id).limit(count).list();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 *
	 * @Description 加载最近msgTime的最近size行消息记录，降序
	 */
	public List<SlothMsg> loadMoreSlothMsg(long convId, long msgTime, int size) {
		// Chat counterpart of loadMoreRoomSlothMsg: strictly older than msgTime, newest id first,
		// or the newest size messages by MsgTime when msgTime is 0; size is capped at 100.
		List<SlothMsg> list = null;
		if (convId >= 0 && size > 0) {
			if (size > MAX_INIT_LOAD_MSG) {
				size = MAX_INIT_LOAD_MSG;
			}
			try {
				if (msgTime > 0) {
					list = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.ConversationId.eq(convId), SlothMsgDao.Properties.TopicType.lt(2),
							SlothMsgDao.Properties.MsgTime.lt(msgTime)).orderDesc(SlothMsgDao.Properties.Id).limit(size).list();
				} else if (msgTime == 0) {
					list = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.ConversationId.eq(convId), SlothMsgDao.Properties.TopicType.lt(2))
							.orderDesc(SlothMsgDao.Properties.MsgTime).limit(size).list();
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
		}
		return list;
	}

	/**
	 *
	 * @Description 分页查询一个房间的视频信息
	 */
	public List<VideoPtpModel> loadMoreVideoPtpModel(int page, int pageSize, long room_id) {
		// Same 1-based paging and cap as loadMoreBlockStrangers, limited to one room's records,
		// newest id first; room_id is not range-checked.
		List<VideoPtpModel> result = null;
		if (pageSize > 0 && page > 0) {
			if (pageSize > MAX_INIT_LOAD_MSG) {
				pageSize = MAX_INIT_LOAD_MSG;
			}
			try {
				result = GreenDaoManager.getDaoSession().getVideoPtpModelDao().queryBuilder().orderDesc(VideoPtpModelDao.Properties.Id).where(VideoPtpModelDao.Properties.Room_id.eq(room_id)).limit(pageSize)
						.offset((page - 1) * pageSize).list();
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 *
	 * @Description 加载一个联系人
	 */
	public Contact loadOneContact(long userId) {
		Contact result = null;
		try {
			// Any contact row for the userId, with no Flag or Type filter; null when none exists,
			// when two match, or on error.
			result = GreenDaoManager.getDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.UserId.eq(userId)).unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *
	 * @Description 根据会话id查询会话信息
	 */
	public Conversation loadOneConv(long convId) {
		try {
			// Clears the session so the conversation, including its unread count, is read from the
			// table. No match, two matches or an error give null.
			GreenDaoManager.getDaoSession().clear();
			Conversation conv = GreenDaoManager.getDaoSession().getConversationDao().queryBuilder().where(ConversationDao.Properties.ConversationId.eq(convId)).unique();
			return conv;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sloth,  查询错误！");
			return null;
		}
	}

	/**
	 *
	 * @Description 根据会话id查询会话信息
	 */
	public RoomConversation loadOneRoomConv(long convId) {
		try {
			// Room counterpart of loadOneConv, with the same cache clear and the same null
			// results.
			GreenDaoManager.getDaoSession().clear();
			RoomConversation conv = GreenDaoManager.getDaoSession().getRoomConversationDao().queryBuilder().where(RoomConversationDao.Properties.ConversationId.eq(convId)).unique();
			return conv;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sloth,  查询错误！");
			return null;
		}
	}

	/**
	 *
	 * @Description 加载一个群
	 */
	public Troop loadOneTroop(long troopId) {
		Troop result = null;
		if (troopId > 0) {
			try {
				// Clears the session, so deleteTroopMember, which edits the returned troop, starts
				// from the stored row. A troopId of 0 or below returns null.
				GreenDaoManager.getDaoSession().clear();
				Troop troop = GreenDaoManager.getDaoSession().getTroopDao().queryBuilder().where(TroopDao.Properties.TroopId.eq(troopId)).unique();
				if (troop != null) {
					result = troop;
				} else {
					result = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 *
	 * @Description 根据用户id列表获取联系人
	 */
	public List<Contact> loadOneTroopMember(ArrayList<Long> ids) {
		List<Contact> result = null;
		try {
			if (ids != null && !ids.isEmpty()) {
				// Loads Contact rows whose UserId is in ids, in database order; users without a
				// contact row are simply absent, and a null or empty list gives null.
				result = GreenDaoManager.getDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.UserId.in(ids)).list();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *
	 * @Description 根据用户id列表获取联系人，先清空缓存
	 */
	public List<Contact> loadOneTroopMemberNoCache(ArrayList<Long> ids) {
		List<Contact> result = null;
		try {
			// Same query as loadOneTroopMember, preceded by a session clear so the contacts are
			// read from the table rather than the cache.
			GreenDaoManager.getDaoSession().clear();
			if (ids != null && !ids.isEmpty()) {
				result = GreenDaoManager.getDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.UserId.in(ids)).list();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *
	 * @Description 加载最新的size行房间消息，降序
	 */
	public List<RoomSlothMsg> loadRoomSlothMsg(long convId, int size) {
		List<RoomSlothMsg> list = null;
		if (convId >= 0 && size > 0) {
			int count = size;
			try {
				if (count > MAX_INIT_LOAD_MSG) {
					count = MAX_INIT_LOAD_MSG;
				}
				// Newest room messages of the conversation with no TopicType filter, ordered by id
				// descending, with MsgTime only as a secondary sort key. size is capped at 100.
				list = GreenDaoManager.getDaoSession().getRoomSlothMsgDao().queryBuilder().where(RoomSlothMsgDao.Properties.ConversationId.eq(convId)).orderDesc(RoomSlothMsgDao.Properties.Id)
						.orderAsc(RoomSlothMsgDao.Properties.MsgTime).limit(count).list();
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
		}
		return list;
	}

	/**
	 *
	 * @Description 加载最新的size行消息，降序
	 */
	public List<SlothMsg> loadSlothMsg(long convId, int size) {
		List<SlothMsg> list = null;
		if (convId >= 0 && size > 0) {
			int count = size;
			try {
				if (count > MAX_INIT_LOAD_MSG) {
					count = MAX_INIT_LOAD_MSG;
				}
				// Chat counterpart of loadRoomSlothMsg: id descending with MsgTime as the
				// secondary key, no TopicType filter, capped at 100.
				list = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.ConversationId.eq(convId)).orderDesc(SlothMsgDao.Properties.Id).orderAsc(SlothMsgDao.Properties.MsgTime).limit(count)
						.list();
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
		}
		return list;
	}

	/**
	 *
	 * @Description 根据topicuuid加载最新的limit行消息
	 */
	public List<RoomSlothMsg> loadTopicRoomSlothMsg(String topicUuid, long lastMsgId, int size) {
		List<RoomSlothMsg> list = null;
		try {
			// Loads TopicType 2 messages of one topic uuid, which the conversation paging loaders
			// exclude with their TopicType below 2 filter. lastMsgId 0 gives the newest size
			// messages; a positive lastMsgId gives those with a smaller id, newest first. A
			// negative lastMsgId or an empty uuid leaves null.
			if (CommonUtils.isNotEmptyText(topicUuid) && size > 0) {
				if (size > MAX_INIT_LOAD_MSG) {
					size = MAX_INIT_LOAD_MSG;
				}
				if (lastMsgId > 0) {
					list = GreenDaoManager.getDaoSession().getRoomSlothMsgDao().queryBuilder().where(RoomSlothMsgDao.Properties.TopicUuid.eq(topicUuid), RoomSlothMsgDao.Properties.TopicType.eq(2),
							RoomSlothMsgDao.Properties.Id.lt(lastMsgId)).orderDesc(RoomSlothMsgDao.Properties.Id).limit(size).list();
				} else if (lastMsgId == 0) {
					list = GreenDaoManager.getDaoSession().getRoomSlothMsgDao().queryBuilder().where(RoomSlothMsgDao.Properties.TopicUuid.eq(topicUuid), RoomSlothMsgDao.Properties.TopicType.eq(2))
							.orderDesc(RoomSlothMsgDao.Properties.Id).limit(size).list();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 *
	 * @Description 根据topicuuid加载最新的limit行消息
	 */
	public List<SlothMsg> loadTopicSlothMsg(String topicUuid, long lastMsgId, int size) {
		List<SlothMsg> list = null;
		try {
			// Chat counterpart of loadTopicRoomSlothMsg, paging TopicType 2 messages of a topic
			// backwards by id from lastMsgId.
			if (CommonUtils.isNotEmptyText(topicUuid) && size > 0) {
				if (size > MAX_INIT_LOAD_MSG) {
					size = MAX_INIT_LOAD_MSG;
				}
				if (lastMsgId > 0) {
					list = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.TopicUuid.eq(topicUuid), SlothMsgDao.Properties.TopicType.eq(2),
							SlothMsgDao.Properties.Id.lt(lastMsgId)).orderDesc(SlothMsgDao.Properties.Id).limit(size).list();
				} else if (lastMsgId == 0) {
					list = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.TopicUuid.eq(topicUuid), SlothMsgDao.Properties.TopicType.eq(2))
							.orderDesc(SlothMsgDao.Properties.Id).limit(size).list();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 *
	 * @Description 加载一个群成员
	 */
	public TroopMember loadTroopMember(long troopId, long memberId) {
		TroopMember result = null;
		if (troopId > 0 && memberId > 0) {
			try {
				// Looks up one member by troopId and memberId; either id not positive, no match, a
				// duplicate match or an error gives null.
				TroopMember troopMember = GreenDaoManager.getDaoSession().getTroopMemberDao().queryBuilder().where(TroopMemberDao.Properties.TroopId.eq(troopId), TroopMemberDao.Properties.MemberId.eq(memberId)).unique();
				if (troopMember != null) {
					result = troopMember;
				} else {
					result = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 *
	 * @Description 搜索本地数据库所有联系人
	 */
	public List<Contact> serachLocalContact(String key, int pageNum, int loadSize) {
		// pageNum is 1-based, so pageNum 2 with loadSize 20 gives offset 20. Only friends (Flag 1,
		// Type 0) whose Nickname or Remark contains key are returned. key goes inside the SQL LIKE
		// wildcards as it is, so any % or _ in key also acts as a wildcard.
		int offset = (pageNum - 1) * loadSize;
		List<Contact> list = null;
		try {
			list = GreenDaoManager.getDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.Flag.eq(1), ContactDao.Properties.Type.eq(0))
					.whereOr(ContactDao.Properties.Nickname.like("%" + key + "%"), ContactDao.Properties.Remark.like("%" + key + "%")).offset(offset).limit(loadSize).list();
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 *
	 * @Description 本地搜索，查询会话名称匹配key的所有会话
	 */
	public List<Conversation> serachLocalConversation(String key, int pageNum, int loadSize) {
		// Matches ConvName containing key, with no Status filter, in database order and with the
		// same 1-based paging.
		int offset = (pageNum - 1) * loadSize;
		List<Conversation> list = null;
		try {
			list = GreenDaoManager.getDaoSession().getConversationDao().queryBuilder().where(ConversationDao.Properties.ConvName.like("%" + key + "%")).offset(offset).limit(loadSize).list();
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 *
	 * @Description 本地搜索会话中消息，根据key
	 */
	public List<SlothMsg> serachLocalMessage(long convId, String key, int pageNum, int loadSize) {
		// Text messages (MsgChatType MSG_TEXT) of one conversation whose Content contains key,
		// newest id first, paged like the other searches.
		int offset = (pageNum - 1) * loadSize;
		List<SlothMsg> list = null;
		try {
			list = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.Content.like("%" + key + "%"), SlothMsgDao.Properties.MsgChatType.eq(MessageType.MSG_TEXT), SlothMsgDao.Properties.ConversationId.eq(convId))
					.orderDesc(SlothMsgDao.Properties.Id).offset(offset).limit(loadSize).list();
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 *
	 * @Description 搜索本地数据库里所有troop
	 */
	public List<Troop> serachLocalTroop(String key, int pageNum, int loadSize) {
		// Troops whose TroopName or TroopIntro contains key, paged from a 1-based pageNum; null on
		// failure.
		int offset = (pageNum - 1) * loadSize;
		List<Troop> list = null;
		try {
			list = GreenDaoManager.getDaoSession().getTroopDao().queryBuilder().whereOr(TroopDao.Properties.TroopName.like("%" + key + "%"), TroopDao.Properties.TroopIntro.like("%" + key + "%")).offset(offset)
					.limit(loadSize).list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 *
	 * @Description 搜索视频消息
	 */
	public List<SlothMsg> serachLocalVideoMessage(long convId, int pageNum, int loadSize) {
		// Video messages (MsgChatType MSG_VIDEO) of one conversation, newest id first, with the
		// same 1-based paging.
		int offset = (pageNum - 1) * loadSize;
		List<SlothMsg> list = null;
		try {
			list = GreenDaoManager.getDaoSession().getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.MsgChatType.eq(MessageType.MSG_VIDEO), SlothMsgDao.Properties.ConversationId.eq(convId))
					.orderDesc(SlothMsgDao.Properties.Id).offset(offset).limit(loadSize).list();
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 *
	 * @Description 更新一个boolean的设置值
	 */
	public void updateBooleaSetting(String key, int value) {
		// Upsert by key: the cache is cleared, the row fetched, and the value stored as decimal
		// text; a missing key gets a new row. Two rows with the same key make unique() throw, and
		// nothing is written.
		try {
			GreenDaoManager.getDaoSession().clear();
			Setting temp = GreenDaoManager.getDaoSession().getSettingDao().queryBuilder().where(SettingDao.Properties.Key.eq(key)).unique();
			if (temp != null) {
				temp.setValue(String.valueOf(value));
				GreenDaoManager.getDaoSession().update(temp);
			} else {
				temp = new Setting();
				temp.setKey(key);
				temp.setValue(String.valueOf(value));
				GreenDaoManager.getDaoSession().getSettingDao().insert(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @Description 更新一个会话
	 */
	public synchronized void updateConv(Conversation conv) {
		try {
			// Writes all fields of conv by its primary key, so conv must be a stored row.
			// Synchronized on the shared instance, as updateRoomConv is.
			GreenDaoManager.getDaoSession().getConversationDao().update(conv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @Description 根据id更新一个联系人
	 */
	public boolean updateFriend(Contact contact) {
		boolean result = false;
		try {
			// Writes every column by the contact's primary key; returns false only when the update
			// throws.
			GreenDaoManager.getDaoSession().getContactDao().update(contact);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 *
	 * @Description 修改好友分组
	 */
	public boolean updateFriendGroup(FriendGroup friendGroup) {
		try {
			// Writes by the group's primary key; returns false when the update throws.
			GreenDaoManager.getDaoSession().getFriendGroupDao().update(friendGroup);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 *
	 * @Description 更新一条好友推荐信息
	 */
	public void updateFriendRecommend(FriendRecommend friendRecommend) {
		if (friendRecommend != null) {
			try {
				// Writes by primary key. The log line records userId, IsTroop, state and display
				// name before the write.
				Logger.log("sloth, 更新FriendRecommend： " + "" + friendRecommend.getUserId() + "---" + friendRecommend.getIsTroop() + "---" + friendRecommend.getState() + "---" + friendRecommend.getDisplayName());
				GreenDaoManager.getDaoSession().getFriendRecommendDao().update(friendRecommend);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 更新一个Int类型的设置值
	 */
	public synchronized void updateIntegerSetting(String key, int value) {
		// Same upsert as updateBooleaSetting, but synchronized with getIntegerSetting on the
		// shared instance.
		try {
			GreenDaoManager.getDaoSession().clear();
			Setting temp = GreenDaoManager.getDaoSession().getSettingDao().queryBuilder().where(SettingDao.Properties.Key.eq(key)).unique();
			if (temp != null) {
				temp.setValue(String.valueOf(value));
				GreenDaoManager.getDaoSession().update(temp);
			} else {
				temp = new Setting();
				temp.setKey(key);
				temp.setValue(String.valueOf(value));
				GreenDaoManager.getDaoSession().getSettingDao().insert(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @Description 更新一个Long类型的设置值
	 */
	public synchronized void updateLongSetting(String key, long value) {
		// Same upsert as updateIntegerSetting, storing the long as decimal text that
		// getLongSetting parses back.
		try {
			GreenDaoManager.getDaoSession().clear();
			Setting temp = GreenDaoManager.getDaoSession().getSettingDao().queryBuilder().where(SettingDao.Properties.Key.eq(key)).unique();
			if (temp != null) {
				temp.setValue(String.valueOf(value));
				GreenDaoManager.getDaoSession().update(temp);
			} else {
				temp = new Setting();
				temp.setKey(key);
				temp.setValue(String.valueOf(value));
				GreenDaoManager.getDaoSession().getSettingDao().insert(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @Description 更新Notification显示间隔时间差值
	 */
	public void updateNotificationTime(long value) {
		// Only raises the stored value: stored 300 stays 300 for value 200 and becomes 500 for
		// value 500. A missing key stores value as given. Stored text that does not parse is
		// printed and kept. The session is not cleared first.
		try {
			Setting temp = GreenDaoManager.getDaoSession().getSettingDao().queryBuilder().where(SettingDao.Properties.Key.eq("notification_time")).unique();
			if (temp != null) {
				try {
					if (value > (Long.valueOf(temp.getValue()))) {
						temp.setValue(String.valueOf(value));
						GreenDaoManager.getDaoSession().update(temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				temp = new Setting();
				temp.setKey("notification_time");
				temp.setValue(String.valueOf(value));
				GreenDaoManager.getDaoSession().getSettingDao().insert(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @Description 更新Notification显示重复叠加次数
	 */
	public void updateNotificationTimes(int value) {
		// Same raise-only rule as updateNotificationTime for the notification_times key, compared
		// as int: stored 2 with value 4 becomes 4, with value 1 stays 2.
		try {
			Setting temp = GreenDaoManager.getDaoSession().getSettingDao().queryBuilder().where(SettingDao.Properties.Key.eq("notification_times")).unique();
			if (temp != null) {
				try {
					if (value > (Integer.valueOf(temp.getValue()))) {
						temp.setValue(String.valueOf(value));
						GreenDaoManager.getDaoSession().update(temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				temp = new Setting();
				temp.setKey("notification_times");
				temp.setValue(String.valueOf(value));
				GreenDaoManager.getDaoSession().getSettingDao().insert(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @Description 更新一条视频的信息
	 */
	public boolean updateOneVideoPtpModel(VideoPtpModel videoPtpModel) {
		boolean result = false;
		try {
			// Writes the record by its primary key; returns false only when the update throws.
			GreenDaoManager.getDaoSession().getVideoPtpModelDao().update(videoPtpModel);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 *
	 * @Description 更新推送渠道设置
	 */
	public boolean updatePushChannelSetting(PushChannelBean pushBean) {
		// A null bean returns false. For a non-null bean the result is true even if serialising or
		// writing throws, because the catch only prints. The bean is stored as JSON under
		// push_channel, the text getPushChannelSetting parses.
		if (pushBean == null) {
			return false;
		} else {
			try {
				String pushBeanStr = JSON.toJSONString(pushBean);
				Setting temp = GreenDaoManager.getDaoSession().getSettingDao().queryBuilder().where(SettingDao.Properties.Key.eq("push_channel")).unique();
				if (temp != null) {
					temp.setValue(pushBeanStr);
					GreenDaoManager.getDaoSession().update(temp);
				} else {
					temp = new Setting();
					temp.setKey("push_channel");
					temp.setValue(pushBeanStr);
					GreenDaoManager.getDaoSession().getSettingDao().insert(temp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 *
	 * @Description 更新一条好友推荐
	 */
	public void updateRecommendFri(FriendRecommend fr) {
		try {
			// An id of 0 or below means the row is unknown: a non-troop row for the same userId is
			// looked up and updated with its key if found, else fr is inserted. A positive id
			// updates directly. Unlike insertRecommend, no state check is made.
			if (fr.getId() <= 0) {
				FriendRecommend list = GreenDaoManager.getDaoSession().getFriendRecommendDao().queryBuilder().where(FriendRecommendDao.Properties.UserId.eq(fr.getUserId()),
						FriendRecommendDao.Properties.IsTroop.eq(0)).unique();
				if (list == null) {
					GreenDaoManager.getDaoSession().getFriendRecommendDao().insert(fr);
				} else {
					fr.setId(list.getId());
					GreenDaoManager.getDaoSession().getFriendRecommendDao().update(fr);
				}
			} else {
				GreenDaoManager.getDaoSession().getFriendRecommendDao().update(fr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @Description 更新一个会话
	 */
	public synchronized void updateRoomConv(RoomConversation conv) {
		try {
			// Writes the room conversation by its primary key; synchronized like updateConv.
			GreenDaoManager.getDaoSession().getRoomConversationDao().update(conv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @Description 更新一条房间消息
	 */
	public void updateRoomSlothMsg(RoomSlothMsg msg) {
		if (msg != null) {
			try {
				// Upsert. A positive id updates by key. Otherwise a non-empty uuid is looked up
				// through getRoomSlothMsgId: 0 means no row, so the message is inserted, and any
				// other value becomes msg's id before the update. A message with neither id nor
				// uuid is not written.
				if (msg.getId() != null && msg.getId() > 0) {
					GreenDaoManager.getDaoSession().getRoomSlothMsgDao().update(msg);
				} else if (msg.getMsgUniqueId() != null && msg.getMsgUniqueId().length() > 0) {
					long id = getRoomSlothMsgId(msg.getMsgUniqueId());
					if (0 == id) {
						insertRoomSlothMsg(msg);
					} else {
						msg.setId(id);
						GreenDaoManager.getDaoSession().getRoomSlothMsgDao().update(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 更新一条房间消息状态，根据uuid
	 */
	public void updateRoomSlothMsgStatusByUuid(String uuid, int status) {
		if (CommonUtils.isNotEmptyText(uuid)) {
			try {
				// Loads the stored row, changes only MsgStatus and writes it back, so the row's
				// other stored fields are kept; no row for the uuid means no change.
				RoomSlothMsg msg = GreenDaoManager.getDaoSession().getRoomSlothMsgDao().queryBuilder().where(RoomSlothMsgDao.Properties.MsgUniqueId.eq(uuid)).unique();
				if (msg != null) {
					msg.setMsgStatus(status);
					GreenDaoManager.getDaoSession().getRoomSlothMsgDao().update(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 更新一条消息
	 */
	public void updateSlothMsg(SlothMsg msg) {
		if (msg != null) {
			try {
				// Same upsert as updateRoomSlothMsg on the chat table: update by a positive id,
				// else look up by uuid, where 0 leads to insertSlothMsg and any other id to an
				// update.
				if (msg.getId() != null && msg.getId() > 0) {
					GreenDaoManager.getDaoSession().getSlothMsgDao().update(msg);
				} else if (msg.getMsgUniqueId() != null && msg.getMsgUniqueId().length() > 0) {
					long id = getSlothMsgId(msg.getMsgUniqueId());
					if (0 == id) {
						insertSlothMsg(msg);
					} else {
						msg.setId(id);
						GreenDaoManager.getDaoSession().getSlothMsgDao().update(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 更新一个String类型的设置值
	 */
	public synchronized void updateStringSetting(String key, String value) {
		try {
			GreenDaoManager.getDaoSession().clear();
			Setting temp = GreenDaoManager.getDaoSession().getSettingDao().queryBuilder().where(SettingDao.Properties.Key.eq(key)).unique();
			if (temp != null) {
				// String.valueOf on a null value stores the text "null", which getStringSetting
				// then returns as a normal string.
				temp.setValue(String.valueOf(value));
				GreenDaoManager.getDaoSession().update(temp);
			} else {
				temp = new Setting();
				temp.setKey(key);
				temp.setValue(String.valueOf(value));
				GreenDaoManager.getDaoSession().getSettingDao().insert(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @Description 更新一条同步记录
	 */
	public synchronized void updateSynchInfo(SynchInfo sy) {
		try {
			// A null id means the record is new: it is inserted and the generated key set on sy,
			// so a second call with the same object updates instead of inserting again. The record
			// is logged as JSON after either write.
			if (sy.getId() == null) {
				long id = GreenDaoManager.getDaoSession().getSynchInfoDao().insert(sy);
				sy.setId(id);
			} else {
				GreenDaoManager.getDaoSession().getSynchInfoDao().update(sy);
			}
			Logger.log("sloth  updateSynchInfo SynchInfo jsonStr: " + JSON.toJSONString(sy));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @Description 更新一个troop
	 */
	public void updateTroop(Troop troop) {
		try {
			// Writes all columns by primary key; deleteTroopMember calls it after rewriting the
			// member columns.
			GreenDaoManager.getDaoSession().getTroopDao().update(troop);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @Description 修改群名称
	 */
	public void updateTroopName(String troopName, long troopId) {
		if (CommonUtils.isNotEmptyText(troopName) && troopId > 0) {
			try {
				// Loads the troop by TroopId, so only the name column changes; an empty name or a
				// troopId of 0 or below is ignored.
				Troop troop = GreenDaoManager.getDaoSession().getTroopDao().queryBuilder().where(TroopDao.Properties.TroopId.eq(troopId)).unique();
				if (troop != null) {
					troop.setTroopName(troopName);
					GreenDaoManager.getDaoSession().update(troop);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 修改群名称，并在版本号更大时更新群的版本号
	 */
	public void updateTroopName(String troopName, long troopId, int version) {
		if (CommonUtils.isNotEmptyText(troopName) && troopId > 0) {
			try {
				// Same as the two-argument version, plus Reserve1 is raised to version when
				// larger, so an older version never lowers it: Reserve1 8 with version 6 stays 8.
				Troop troop = GreenDaoManager.getDaoSession().getTroopDao().queryBuilder().where(TroopDao.Properties.TroopId.eq(troopId)).unique();
				if (troop != null) {
					troop.setTroopName(troopName);
					if (troop.getReserve1() < version) {
						troop.setReserve1(version);
					}
					GreenDaoManager.getDaoSession().update(troop);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 更新一个群成员
	 */
	public void updateTroopMember(TroopMember troopMember) {
		if (troopMember != null) {
			try {
				// Writes the member by primary key through the session; a null member is ignored.
				GreenDaoManager.getDaoSession().update(troopMember);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @Description 更新保存的版本号，只在新值更大时更新
	 */
	public synchronized void updateVersionCode(int versionCode) {
		try {
			// The stored version only grows: stored 12 stays 12 for versionCode 10 and becomes 15
			// for 15. A missing key inserts versionCode as given, and stored text that does not
			// parse is printed and kept.
			Setting temp = GreenDaoManager.getDaoSession().getSettingDao().queryBuilder().where(SettingDao.Properties.Key.eq("version_code")).unique();
			if (temp != null) {
				try {
					if (versionCode > (Integer.valueOf(temp.getValue()))) {
						temp.setValue(String.valueOf(versionCode));
						GreenDaoManager.getDaoSession().update(temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				temp = new Setting();
				temp.setKey("version_code");
				temp.setValue(String.valueOf(versionCode));
				GreenDaoManager.getDaoSession().getSettingDao().insert(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
