package app.im.queue;

import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.table.SlothMsg;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Outgoing queues of the IM socket thread (ChatSocketThread's send handler drains them). The
 * callers name each queue in two ways (CoreService / GetService / SlothSocketHandler on one side,
 * ChatSocketThread on the other); both names stand for the same queue.
 */
public class ChatMsgQueues {

	/** Chat messages to send (send handler 100). */
	public static final LinkedBlockingQueue<SlothMsg> msgQueue = new LinkedBlockingQueue<SlothMsg>();
	public static final LinkedBlockingQueue<SlothMsg> chatMsgs = msgQueue;

	/** Raw JSON frames (room signalling) to send (send handler 109). */
	public static final LinkedBlockingQueue<String> chatRoomQueue = new LinkedBlockingQueue<String>();
	public static final LinkedBlockingQueue<String> jsonMsgs = chatRoomQueue;

	/** _id values of received frames to acknowledge (send handler 107). */
	public static final LinkedBlockingQueue<String> idQueue = new LinkedBlockingQueue<String>();
	public static final LinkedBlockingQueue<String> ackIds = idQueue;

	/** Get requests to send (send handler 101). */
	public static final LinkedBlockingQueue<SlothGet> getQueue = new LinkedBlockingQueue<SlothGet>();
	public static final LinkedBlockingQueue<SlothGet> getSendQueue = getQueue;

	public static void clear() {
		msgQueue.clear();
		chatRoomQueue.clear();
		idQueue.clear();
		getQueue.clear();
	}
}
