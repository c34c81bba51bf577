package app.im.queue;

import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.chatbodys.ChatMsgOffline;
import com.fenvirel.im.chat.chatbodys.TroopMsgOffline;
import com.fenvirel.im.chat.chatroombodys.ChatRoomMsgOffline;
import com.fenvirel.im.chat.recvbodys.OfflineGetMsgRecv;
import com.fenvirel.im.table.SlothMsg;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queues handed to the DB thread (MsgSaveThread) and the tables of requests waiting for the
 * server's answer. Where the callers name one queue in two ways, both names stand for it.
 */
public class FeedbackQueue {

	/** Sent chat messages to store (sendDbHandler 1). */
	public static final LinkedBlockingQueue<SlothMsg> chatSendQueue = new LinkedBlockingQueue<SlothMsg>();
	public static final LinkedBlockingQueue<SlothMsg> feedbacks = chatSendQueue;
	public static final LinkedBlockingQueue<SlothMsg> dbQueue = chatSendQueue;

	/** Sent messages the server confirmed (9060), to store (sendDbHandler 2). */
	public static final LinkedBlockingQueue<SlothMsg> serverRecvQueue = new LinkedBlockingQueue<SlothMsg>();
	public static final LinkedBlockingQueue<SlothMsg> sentMsgs = serverRecvQueue;

	/** Received chat messages to store (receiveDbHandler 3). */
	public static final LinkedBlockingQueue<SlothMsg> chatRecvQueue = new LinkedBlockingQueue<SlothMsg>();
	public static final LinkedBlockingQueue<SlothMsg> receivedMsgs = chatRecvQueue;

	/** Received get messages to store (receiveDbHandler 5). */
	public static final LinkedBlockingQueue<SlothGet> getRecvQueue = new LinkedBlockingQueue<SlothGet>();
	public static final LinkedBlockingQueue<SlothGet> getMsgs = getRecvQueue;
	public static final LinkedBlockingQueue<SlothGet> queue = getRecvQueue;

	/** Offline friend / troop / get / room messages (receiveDbHandler 6, 7, 8, 9). */
	public static final LinkedBlockingQueue<ChatMsgOffline> friendOfflineQueue = new LinkedBlockingQueue<ChatMsgOffline>();
	public static final LinkedBlockingQueue<ChatMsgOffline> offlineChatMsgQueue = friendOfflineQueue;
	public static final LinkedBlockingQueue<TroopMsgOffline> troopOfflineQueue = new LinkedBlockingQueue<TroopMsgOffline>();
	public static final LinkedBlockingQueue<TroopMsgOffline> offlineTroopMsgQueue = troopOfflineQueue;
	public static final LinkedBlockingQueue<OfflineGetMsgRecv> userOfflineQueue = new LinkedBlockingQueue<OfflineGetMsgRecv>();
	public static final LinkedBlockingQueue<OfflineGetMsgRecv> offlineGetMsgQueue = userOfflineQueue;
	public static final LinkedBlockingQueue<ChatRoomMsgOffline> chatRoomOfflineQueue = new LinkedBlockingQueue<ChatRoomMsgOffline>();
	public static final LinkedBlockingQueue<ChatRoomMsgOffline> offlineChatRoomMsgQueue = chatRoomOfflineQueue;

	/** Sent chat messages waiting for their 9060 answer, by message uuid. */
	public static final ConcurrentHashMap<String, SlothMsg> pendingMsgs = new ConcurrentHashMap<String, SlothMsg>();
	public static final ConcurrentHashMap<String, SlothMsg> awaitingFeedback = pendingMsgs;

	/** Sent get requests waiting for their answer, by key. */
	public static final ConcurrentHashMap<String, SlothGet> pendingGets = new ConcurrentHashMap<String, SlothGet>();

	public static void clear() {
		chatSendQueue.clear();
		serverRecvQueue.clear();
		chatRecvQueue.clear();
		getRecvQueue.clear();
		friendOfflineQueue.clear();
		troopOfflineQueue.clear();
		userOfflineQueue.clear();
		chatRoomOfflineQueue.clear();
		pendingMsgs.clear();
		pendingGets.clear();
	}
}
