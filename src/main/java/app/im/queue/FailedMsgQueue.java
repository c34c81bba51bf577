package app.im.queue;

import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.im.table.SlothMsg;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queues handed from the socket and DB threads to CoreService's handler (and GetService's), which
 * passes them on to the UI process. Where the callers name one queue in two ways, both names stand
 * for it.
 */
public class FailedMsgQueue {

	/** New chat messages and call signals for the UI (serviceHandler 1). */
	public static final LinkedBlockingQueue<SlothMsg> uiMsgs = new LinkedBlockingQueue<SlothMsg>();
	public static final LinkedBlockingQueue<SlothMsg> failedMsgs = uiMsgs;
	public static final LinkedBlockingQueue<SlothMsg> recvReceiptQueue = uiMsgs;
	public static final LinkedBlockingQueue<SlothMsg> messages = uiMsgs;
	public static final LinkedBlockingQueue<SlothMsg> queue = uiMsgs;

	/** Delivery results of sent messages for the UI (serviceHandler 3). */
	public static final LinkedBlockingQueue<SlothMsg> feedbackMsgs = new LinkedBlockingQueue<SlothMsg>();
	public static final LinkedBlockingQueue<SlothMsg> sentNotifyMsgs = feedbackMsgs;

	/** Offline message batches for the UI (serviceHandler 2). */
	public static final LinkedBlockingQueue<List<SlothMsg>> offlineGroups = new LinkedBlockingQueue<List<SlothMsg>>();
	public static final LinkedBlockingQueue<List<SlothMsg>> offlineMsgLists = offlineGroups;

	/** Offline room message batches for the UI (serviceHandler 5). */
	public static final LinkedBlockingQueue<List<RoomSlothMsg>> roomMsgs = new LinkedBlockingQueue<List<RoomSlothMsg>>();
	public static final LinkedBlockingQueue<List<RoomSlothMsg>> chatRoomMsgLists = roomMsgs;

	/** Asynchronous get messages for the UI (serviceHandler 4). */
	public static final LinkedBlockingQueue<SlothGet> asyncGets = new LinkedBlockingQueue<SlothGet>();
	public static final LinkedBlockingQueue<SlothGet> asyncGetQueue = asyncGets;

	/** Synchronous get replies for GetService (messageHandler 1). */
	public static final LinkedBlockingQueue<SlothGet> syncGetQueue = new LinkedBlockingQueue<SlothGet>();
}
