/*
 * Passes get requests from callers to the socket layer and passes sync replies back to those
 * callers. Requests come in through sendGet in the same process or through the IGetInterface
 * binder. Each request is stored in FeedbackQueue.pendingGets under its key and queued on
 * ChatMsgQueues.getSendQueue, and then ChatSocketThread.sendHandler gets what 101. Replies go the
 * other way: MsgSaveThread stores a sync reply, puts it on FailedMsgQueue.syncGetQueue and sends
 * what 1 to messageHandler. That handler hands the reply to the callback held by the matching
 * pending request. messageHandler stays null until onCreate runs.
 */
package com.fenvirel.im.service;

import app.util2.Logger;

import app.im.queue.ChatMsgQueues;
import app.im.queue.FailedMsgQueue;
import app.im.queue.FeedbackQueue;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import app.im.socket.ChatSocketThread;

import com.fenvirel.im.chat.IGetCallBack;
import com.fenvirel.im.chat.IGetInterface;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;

public class GetService extends Service {


	/**
	 * Built in onCreate with the no-argument Handler constructor, so it runs on the looper of the
	 * thread that created the service. MsgSaveThread checks it for null before sending to it.
	 */
	public static GetServiceHandler messageHandler;
	public static IGetCallBack callBack;
	private static SlothGet pendingGet = new SlothGet();
	public static boolean started = false;

	public static String currentKey = null;
	public static String lastMessage = null;

	public static GetService instance;

	/**
	 * Returns the object stored by onCreate, and builds a new one only when nothing has been
	 * stored yet.
	 */
	public static GetService getInstance() {
		if (instance == null) {
			instance = new GetService();
		}
		return instance;
	}

	/*
	 * 
	 * 供同进程down 的调用；
	 */
	public void sendGet(SlothGet get, IGetCallBack callBack) {
		// A null callback does not stop the send. The pending entry then has no callback, so a
		// later non-incremental sync reply for this key is logged as expired and not delivered.
		if (callBack == null) {
			Logger.log("sloth, reveived imsgCallBack == null!");
		} else {
			get.setiGetCallBack(callBack);
			Logger.log("sloth, reveived imsgCallBack is not null!key: " + get.getKey());
		}
		// The entry is stored before the request is queued, so it is already present when any
		// reply for the key is matched against pendingGets.
		FeedbackQueue.pendingGets.put(get.getKey(), get);
		ChatMsgQueues.getSendQueue.offer(get);
		Message message = Message.obtain();
		message.what = 101;
		ChatSocketThread.sendHandler.sendMessage(message);
	}

	public static class GetServiceHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			// 收到get同步消息回调
			case 1:
				Logger.log("sloth --GetService接收到同步get消息----GET_RECV_TOUI！");
				// Drains syncGetQueue. Each head is peeked, handled and then polled, even when it
				// is null or has no body, so one bad entry cannot stall the loop.
				while (!FailedMsgQueue.syncGetQueue.isEmpty()) {
					SlothGet slothGetSend = FailedMsgQueue.syncGetQueue.peek();
					if (slothGetSend != null && slothGetSend.getBody() != null) {
						if (slothGetSend.getBody().getGetMsgType() == 1) {
							// Incremental replies have no waiting request. They only raise a
							// broadcast when the body asks for one, and they leave pendingGets
							// untouched.
							if (slothGetSend.getBody().isIncrementMsg()) {
								Logger.log("sloth, ---->>同步增量消息----待处理同步增量消息类型： " + slothGetSend.getBody().getType());
								if (slothGetSend.getBody().isNeedSendBrodCast()) {
									SlothChat.getInstance().sendBroadCast(slothGetSend.getBody().gainBroadCastIntent());
								}
							} else {
								// 此处可能存在key对应的同步信息已经过期了；
								SlothGet originalGetSend = FeedbackQueue.pendingGets.get(slothGetSend.getKey());
								// The entry may be gone because cancelGetMsg removed it, or it may
								// lack a callback because it was sent without one. In both cases
								// the reply is only logged.
								if (originalGetSend != null && originalGetSend.getiGetCallBack() != null) {
									try {
										originalGetSend.getiGetCallBack().onSyncGetMsgRecv(slothGetSend);
									} catch (RemoteException e) {
										Logger.log("sloth, 跨进程Get同步消息回调失败！");
										e.printStackTrace();
									}									
								}
								else {
									Logger.log("sloth, 接收到的同步消息已经过期了！---GetService");
								}
								// The entry is removed whether or not delivery worked, so a second
								// reply with the same key is logged as expired.
								FeedbackQueue.pendingGets.remove(slothGetSend.getKey());
							}
						} else {
							Logger.log("sloth, GetService----Get消息类型错误！");
						}
					}
					FailedMsgQueue.syncGetQueue.poll();
				}
				break;
			}
		}
	}

	public IGetInterface.Stub binder = new IGetInterface.Stub() {

		@Override
		public void sendGetMsg(SlothGet slothGet) throws RemoteException {
			// Same as sendMsgToGetService except that no callback is attached, so non-incremental
			// sync replies for this key reach no callback.
			FeedbackQueue.pendingGets.put(slothGet.getKey(), slothGet);
			ChatMsgQueues.getSendQueue.offer(slothGet);
			Message message = Message.obtain();
			message.what = 101;
			ChatSocketThread.sendHandler.sendMessage(message);
		}

		@Override
		public void sendMsgToGetService(SlothGet slothGet, IGetCallBack imsgCallBack) throws RemoteException {

			if (imsgCallBack == null) {
				Logger.log("sloth, reveived imsgCallBack == null!");
			} else {
				slothGet.setiGetCallBack(imsgCallBack);
				Logger.log("sloth, reveived imsgCallBack is not null!key: " + slothGet.getKey());
			}
			FeedbackQueue.pendingGets.put(slothGet.getKey(), slothGet);
			ChatMsgQueues.getSendQueue.offer(slothGet);
			Message message = Message.obtain();
			message.what = 101;
			ChatSocketThread.sendHandler.sendMessage(message);
		}

		@Override
		public void setGetCallBack(IGetCallBack imsgCallBack) throws RemoteException {
			if (imsgCallBack == null) {
				Logger.log("sloth, reveived imsgCallBack == null!");
			} else {
				// A null argument leaves the earlier callback in place and does not clear it.
				GetService.callBack = imsgCallBack;
				Logger.log("sloth, reveived imsgCallBack is not null!");
			}
		}

		// 注销的时候及时的把请求队列整理；
		@Override
		public void cancelGetMsg(String key) throws RemoteException {
			// After this removal, MsgSaveThread drops a non-incremental sync reply for this key
			// without storing it.
			FeedbackQueue.pendingGets.remove(key);
			Logger.log("sloth, 撤销Get同步请求id：" + key);
		}
	};

	/**
	 * 在绑定服务的时候调用
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Logger.log("sloth, -----GetService-----onBind--->>!!!");
		return binder;
	}

	/**
	 * 当服务创建的时候调用
	 */
	@Override
	public void onCreate() {
		// Lets getInstance return the running service instead of building a separate object.
		instance = this;
		messageHandler = new GetServiceHandler();
		Logger.log("sloth, -----GetService-----onCreate--->>!!!");
	}

	@Override
	public void onDestroy() {
		// 去掉通知栏
		stopForeground(true);

		sendBroadcast(new Intent("com.fenvirel.synchfun"));
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}

}
