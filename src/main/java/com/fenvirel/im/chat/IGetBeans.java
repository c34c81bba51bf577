package com.fenvirel.im.chat;

import android.content.Intent;

import com.fenvirel.im.exception.DatabaseException;

/**
 * What every "get" message body offers to the IM layer (see MessageGetBody).
 */
public interface IGetBeans {

	/** Saves the data of the get reply. */
	void InsertToDb(SlothGet get) throws DatabaseException;

	/** Saves the data of a full or incremental get reply, given the request it answers. */
	void InsertToDb(SlothGet beIncreGet, SlothGet lastAllMsgInsertGet) throws DatabaseException;

	/** Broadcast sent when the reply has been handled. */
	Intent gainBroadCastIntent();

	/** Notification shown for the reply, or null. */
	NotificationContent gainNotificationContent();
}
