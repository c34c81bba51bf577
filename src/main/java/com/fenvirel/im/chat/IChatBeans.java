package com.fenvirel.im.chat;

import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.SlothMsg;

/**
 * What every chat message body offers to the IM layer (see MessageChatBody).
 */
public interface IChatBeans {

	/** Saves the message carrying this body. */
	void InsertToDb(SlothMsg msg) throws DatabaseException;

	/** Whether the body is sent without waiting for a reply. */
	boolean gainASync();

	/** Whether the message is stored after sending. */
	boolean gainSendToDb();
}
