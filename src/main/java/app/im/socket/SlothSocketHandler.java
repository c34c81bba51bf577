/*
 * Handles events from an autobahn WebSocket connection for the chat service. Open and close events
 * update static CoreService state and post message codes to the supplied handler and the service
 * handler. Each text frame is AES-decrypted, logged, parsed as JSON and routed by its "type"
 * field. A string "ping" refreshes the heartbeat time. Integer types are put on queues, followed
 * by a message to the database thread or service handler that drains them. Frames with an "_id"
 * are acknowledged by adding it to ChatMsgQueues.ackIds and posting code 107 to
 * ChatSocketThread.sendHandler.
 */
package app.im.socket;

import app.util2.Logger;

import app.im.queue.ChatMsgQueues;
import app.im.queue.FailedMsgQueue;
import app.im.queue.FeedbackQueue;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.JsonStrToSloth;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.chatbodys.ChatResult;
import com.fenvirel.im.chat.chatbodys.MsgRecall;
import com.fenvirel.im.chat.recvbodys.get.LoginResultRecv;
import com.fenvirel.im.chat.recvbodys.get.StatusResultRecv;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.service.MsgSaveThread;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.manager.SessionManager;

import app.crypto.AesCipher;
import app.util2.CommonUtils;

import de.tavendo.autobahn.WebSocket;

import java.util.Random;

public class SlothSocketHandler implements WebSocket.ConnectionHandler {

	/**
	 * Caller-owned handler; this class posts codes 1, 3 and 105 to it and removes pending code 2.
	 */
	private Handler handler;

	public SlothSocketHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * The delay is random from 0 to 999 ms, since nextInt(1000) excludes 1000.
	 */
	public void sendDelayedMessage(int msg) {
		Random random = new Random();
		int rn = random.nextInt(1000);
		handler.sendEmptyMessageDelayed(msg, rn);
	}

	@Override
	public void onBinaryMessage(byte[] arg0) {
		Logger.log("----------------->>ws onBinaryMessage !");
	}

	@Override
	public void onClose(int arg0, String arg1) {
		// Code 3 is scheduled only while CoreService reports the session as valid; the 8049 branch
		// clears that flag.
		if (CoreService.isSessionValid()) {
			sendDelayedMessage(3);
		}
		// Login state resets on every close and turns true again only on a 9026 result with error
		// 0.
		CoreService.loginSucceeded = false;
		if (CoreService.serviceHandler != null) {
			CoreService.serviceHandler.sendEmptyMessage(101);
		}
		Logger.logFormat("----------sloth------->>ws closed, 进程ID： %s, 线程ID: %s", android.os.Process.myPid(), Thread.currentThread().getId());
	}

	@Override
	public void onOpen() {
		handler.removeMessages(2);
		sendDelayedMessage(1);
		if (CoreService.serviceHandler != null) {
			CoreService.serviceHandler.sendEmptyMessage(100);
		}
		CoreService.setSessionValid(true);
		// A new connection starts logged out. lastPongTime restarts now, so heartbeat timing is
		// measured from this open, not from the previous connection.
		CoreService.loginSucceeded = false;
		CoreService.lastPongTime = System.currentTimeMillis();
		Logger.logFormat("----------sloth------->>ws opened, 进程ID： %s, 线程ID: %s", android.os.Process.myPid(), Thread.currentThread().getId());
	}

	@Override
	public void onRawTextMessage(byte[] arg0) {
		Logger.log("----------------->>ws onRawTextMessage !");
	}

	@Override
	public void onTextMessage(String msgstr) {
		try {
			// A frame that fails to decrypt is dropped without acknowledgement.
			msgstr = AesCipher.decrypt(msgstr, ChatConfig.CHAT_AES_KEY);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}

		/**
		 * 数据太长，供调试分段展示
		 */
		if (msgstr.length() > 2000) {
			// Long frames are logged in 5000-character segments, with count = length/5000 (at
			// least 1) and the last segment running to the end. For example, 12000 characters
			// gives count 2, logging 0–5000 and 5000–12000; 3000 characters gives count 1 and logs
			// the whole frame.
			int length = msgstr.length();
			int count = Math.max(1, length / 5000); // 分段
			for (int i = 0; i < count; i++) {
				if (i == count - 1) {
					Logger.logFormat("sloth, onTextMessage收到消息------->>---分段展示第--%s段----%s", i, msgstr.substring(5000 * i, length));
				} else {
					Logger.logFormat("sloth, onTextMessage收到消息------->>---分段展示第--%s段----%s", i, msgstr.substring(5000 * i, (i + 1) * 5000));
				}
			}
		} else {
			Logger.logFormat("sloth, onTextMessage收到消息------->>---%s----Service是否和UI进程绑定: %s", msgstr, CoreService.bound);
		}

		try {
			JSONObject jsonobj = JSON.parseObject(msgstr);
			Object type1 = jsonobj.getObject("type", Object.class);
			// 普通消息，业务信令，需要反馈防丢失
			if (jsonobj.containsKey("_id") && !(type1 instanceof Integer)) {
				// 告知sloth信息已收到。。。。。。
				String _id = jsonobj.getString("_id");
				// Frames with an _id and a non-integer or missing type are acknowledged here.
				// Integer-typed frames are acknowledged inside their own branches, so no frame is
				// acknowledged twice.
				ChatMsgQueues.ackIds.add(_id);
				ChatSocketThread.sendHandler.sendEmptyMessage(107);
			}
			// 普通消息，心跳消息
			if (type1 instanceof String) {
				String type2 = jsonobj.getString("type");
				// Only "ping" is acted on: it refreshes lastPongTime and posts 106 to the send
				// handler and 102 to the service handler. Other string types get only the
				// acknowledgement above.
				if ("ping".equals(type2)) {
					CoreService.lastPongTime = System.currentTimeMillis();
					ChatSocketThread.sendHandler.sendEmptyMessage(106);
					if (CoreService.serviceHandler != null) {
						CoreService.serviceHandler.sendEmptyMessage(102);
					}
				}
			}

			else if (type1 instanceof Integer) {
				Integer type2 = jsonobj.getInteger("type");
				if (type2 != null) {
					// 告知sloth信息已收到。。。。。。

					if (type2 != MessageType.CHAT) {
						// Every integer type except CHAT is acknowledged before dispatch, whatever
						// its branch then does.
						try {
							if (jsonobj.containsKey("_id")) {
								String _id = jsonobj.getString("_id");
								ChatMsgQueues.ackIds.add(_id);
								ChatSocketThread.sendHandler.sendEmptyMessage(107);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (type2 == MessageType.CHAT) {
						SlothMsg msg = JsonStrToSloth.fromJsonStr(msgstr);
						if (msg != null && msg.gainBody() != null) {
							// 过滤掉自己发给自己的消息
							if (msg.gainBody().getSender_id() == SlothChat.getInstance().getUserId()) {
								// A message whose sender id equals the current user id is
								// acknowledged but not stored.
								Logger.log("sloth, 过滤掉自己发送的消息---->>" + msg.gainBody().getContent());
								try {
									if (jsonobj.containsKey("_id")) {
										String _id = jsonobj.getString("_id");
										ChatMsgQueues.ackIds.add(_id);
										ChatSocketThread.sendHandler.sendEmptyMessage(107);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// 正常消息处理
							} else {

								// Messages with user_type 1 or 2 need a nickname, a head icon and
								// a positive sender id. If any is missing, the message is
								// acknowledged and the method returns without storing it.
								if (msg.gainBody().getUser_type() == 1 || msg.gainBody().getUser_type() == 2) {
									if (!CommonUtils.isNotEmptyText(msg.gainBody().getNickname()) || !CommonUtils.isNotEmptyText(msg.gainBody().getHeadicon()) || msg.gainBody().getSender_id() <= 0) {
										try {
											if (jsonobj.containsKey("_id")) {
												String _id = jsonobj.getString("_id");
												ChatMsgQueues.ackIds.add(_id);
												ChatSocketThread.sendHandler.sendEmptyMessage(107);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										return;
									}
									long senderId = msg.gainBody().getSender_id();
									String senderNickname = msg.gainBody().getNickname();
									String senderHeadicon = msg.gainBody().getHeadicon();

									if (msg.gainBody().getUser_type() == 1) {
										Logger.log("sloth,  stranger uid getAnchor_type: " + msg.gainBody().getAnchor_type());
										// For a user_type 1 sender, an unknown sender is saved as
										// a type 2 special contact with the frame's anchor type. A
										// stored contact of type 0 turns this message's user_type
										// into 0 before it is queued. Otherwise, a changed anchor
										// type is copied into reserve1 and written back.
										Contact stranger = ManagerContact.getInstance().getStranger(senderId);

										if (stranger == null) {
											ManagerContact.getInstance().saveSpecialContact(senderId, senderNickname, senderHeadicon, 2, msg.gainBody().getAnchor_type());
										} else if (stranger.getType() == 0) {
											msg.gainBody().setUser_type(0);
										} else if (stranger.getReserve1() != msg.gainBody().getAnchor_type()) {
											Logger.log("sloth,  stranger uid contact.getReserve1(): " + stranger.getReserve1());
											stranger.setReserve1(msg.gainBody().getAnchor_type());
											ImDbOpera.getInstance().updateFriend(stranger);
										}

									} else if (msg.gainBody().getUser_type() == 2) {
										Contact officialNumber = ManagerContact.getInstance().getOfficialNumber(senderId);
										if (officialNumber == null) {
											ManagerContact.getInstance().saveSpecialContact(senderId, senderNickname, senderHeadicon, 4, 0);
										}
									}
								}
								// 将收到的消息添加到接受队列，准备入库
								FeedbackQueue.receivedMsgs.offer(msg);
								// 调度服务线程端的消息落地线程执行入库
								Message mesg = Message.obtain();
								// The message is queued before code 3 is posted, so the database
								// thread finds it when handling the code; the acknowledgement
								// follows both.
								mesg.what = 3;
								MsgSaveThread.receiveDbHandler.sendMessage(mesg);
								Logger.log("sloth..收到新消息，准备执行入库逻辑，投递给DB线程........start...");
								try {
									if (jsonobj.containsKey("_id")) {
										String _id = jsonobj.getString("_id");
										ChatMsgQueues.ackIds.add(_id);
										ChatSocketThread.sendHandler.sendEmptyMessage(107);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// 业务消息，Feedback
					} else if (type2 == MessageType.CHAT_RESULT) {
						Object[] logObjects = new Object[1];
						ChatResult chatResult = JSON.parseObject(msgstr, ChatResult.class);
						logObjects[0] = chatResult.getUuid();
						Logger.logFormat("sloth, 接受到消息反馈 uuid-->>%s", logObjects);
						Logger.logFormat("sloth, ------>>chatResult.getUuid()不为空！--->> %s----and-->>等待反馈队列中存在：%s", chatResult.getUuid() != null && !chatResult.getUuid().equals("") ? true : false, FeedbackQueue.awaitingFeedback.containsKey(chatResult.getUuid()));
						// Feedback is acted on only when its uuid is non-empty and still in
						// awaitingFeedback; other uuids are ignored.
						if (chatResult.getUuid() != null && !chatResult.getUuid().equals("")) {
							if (FeedbackQueue.awaitingFeedback.containsKey(chatResult.getUuid())) {
								Logger.log("sloth, 接收到消息反馈。。，准备入库，准备发送至UI！");
								// A synchronous message with a callback is finished through the
								// callback and not stored. The callback fires only for MSG_RECALL,
								// with the result type, error, uuid and recalled uuid. Any other
								// message is marked status 1, isSend 1 and handed to storage.
								SlothMsg chatResultSlothMsg = FeedbackQueue.awaitingFeedback.get(chatResult.getUuid());
								// 如果消息不是异步发送，通过回调函数返给UI线程
								if (!chatResultSlothMsg.gainBody().gainASync() && chatResultSlothMsg.gainiMsgCallBack() != null) {
									if (chatResultSlothMsg.getMsgChatType() == MessageType.MSG_RECALL) {
										try {
											MsgRecall msg1 = (MsgRecall) chatResultSlothMsg.gainBody();
											if (msg1 != null) {
												chatResultSlothMsg.gainiMsgCallBack().onMsgFinished(chatResult.getType(), chatResult.getError(), chatResult.getUuid(), msg1.getRecall_uuid());
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									FeedbackQueue.awaitingFeedback.remove(chatResult.getUuid());
								} else {
									// 将收到的反馈添加到队列，准备入库
									chatResultSlothMsg.setMsgStatus(1);
									chatResultSlothMsg.setIsSend(1);
									// The same message goes to sentMsgs for the database thread
									// (code 2) and to sentNotifyMsgs for the service (code 3). The
									// awaiting entry is removed in both branches.
									FeedbackQueue.sentMsgs.offer(chatResultSlothMsg);
									// 调度服务线程端的消息落地线程执行入库
									Message mesg = Message.obtain();
									mesg.what = 2;
									MsgSaveThread.sendDbHandler.sendMessage(mesg);
									FailedMsgQueue.sentNotifyMsgs.offer(chatResultSlothMsg);
									Message mesg2 = Message.obtain();
									mesg2.what = 3;
									if (CoreService.serviceHandler != null) {
										CoreService.serviceHandler.sendMessage(mesg2);
									}
									FeedbackQueue.awaitingFeedback.remove(chatResult.getUuid());
								}
							}

						}
						// 业务消息，Login
					} else if (type2 == 9026) {
						// On error 0, success and the server version code are recorded, and 110 is
						// posted only if a push channel bean exists. Codes 0, 100 and 101 are
						// posted whatever the error.
						LoginResultRecv loginResultRecv = JSON.parseObject(msgstr, LoginResultRecv.class);
						if (loginResultRecv.getError() == 0) {
							CoreService.loginSucceeded = true;
							CoreService.loginVersionId = loginResultRecv.getVersionCode();
							if (SlothChat.getInstance().getPushChannelBean() != null) {
								ChatSocketThread.sendHandler.sendEmptyMessage(110);
								Logger.log("sloth, 推送传输通道设置成功!");
							} else {
								Logger.log("sloth, 推送传输通道设置失败!");
							}
						}
						if (CoreService.serviceHandler != null) {
							CoreService.serviceHandler.sendEmptyMessage(0);
						}
						ChatSocketThread.sendHandler.sendEmptyMessage(100);
						ChatSocketThread.sendHandler.sendEmptyMessage(101);

						// 业务消息，更新推送通道信息的回馈
					} else if (type2 == 9092) {
						// On error 0, pendingFlag is set and code 10 goes to the receive database
						// handler; failures are only logged.
						StatusResultRecv pushChannelResultRecv = JSON.parseObject(msgstr, StatusResultRecv.class);
						if (pushChannelResultRecv.getError() == 0) {
							CoreService.pendingFlag = true;
							Message mesg = Message.obtain();
							mesg.what = 10;
							MsgSaveThread.receiveDbHandler.sendMessage(mesg);
						} else {
							Logger.log("sloth, 更新推送通道信息失败！");
						}

					} else if (type2 == MessageType.CHAT_CALL_SIGNAL) {
						// Call signals are parsed like chat messages but queued in failedMsgs,
						// with code 1 posted to the service handler.
						SlothMsg msg = JsonStrToSloth.fromJsonStr(msgstr);
						if (msg != null && msg.gainBody() != null) {
							FailedMsgQueue.failedMsgs.offer(msg);
							if (CoreService.serviceHandler != null) {
								CoreService.serviceHandler.sendEmptyMessage(1);
							}
						}

					} else if (type2 == 8049) {
						// 清空会话
						SessionManager.getInstance().clearCurrentUser();
						// 清空IM相关数据
						CoreService.clearChatData();
						// Clears the user and chat data and marks the session invalid, then posts
						// -1 to the service and 105 to the owning handler.
						CoreService.setSessionValid(false);
						if (CoreService.serviceHandler != null) {
							CoreService.serviceHandler.sendEmptyMessage(-1);
						}
						handler.sendEmptyMessage(105);
					} else if (type2 == 9072 || type2 == 9086) {
						// nothing to do
					} else if ((type2 >= 5000 && type2 < 7000) || type2 >= 10000 || type2 == 4013) { // 聊天室消息
						// These ranges are tested before MSG_TYPE_RECV_MAP, so types 4013,
						// 5000–6999 and 10000 and up go as raw JSON to chatCallBack and never
						// reach the map. With no callback set, they are dropped.
						Logger.log("sloth, 接受到ChatRoom类型消息，类型： " + type2);
						if (CoreService.chatCallBack != null) {
							CoreService.chatCallBack.onJsonMsg(msgstr);
						}
					} else if (MessageType.MSG_TYPE_RECV_MAP.containsKey(type2)) {
						Logger.log("sloth, 接受到Get类型消息，类型： " + type2);
						try {
							// The class name is the map entry for key 0, a dot, then the entry for
							// this type. An unknown class, or a body that is not a MessageGetBody,
							// throws and is caught below.
							Class clz = Class.forName(MessageType.MSG_TYPE_RECV_MAP.get(Integer.valueOf(0)) + "." + MessageType.MSG_TYPE_RECV_MAP.get(type2));
							Object obj = JSON.parseObject(msgstr, clz);
							if (obj != null) {
								MessageGetBody body = (MessageGetBody) obj;
								// Only bodies passing checkNotNullAttri are wrapped in
								// SlothGet(0), queued in getMsgs and announced with code 5.
								if (body.checkNotNullAttri()) {
									SlothGet get = new SlothGet(0);
									get.setBody(body);
									FeedbackQueue.getMsgs.offer(get);
									Message mesg = Message.obtain();
									mesg.what = 5;
									MsgSaveThread.receiveDbHandler.sendMessage(mesg);
								}
							} else {
								Logger.log("sloth, 找到该类型，解析SlothGet的具体Body类型消息出错！");
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.log("sloth,解析get消息出错！");
						}
					} else if (type2 == 9126) {
						Logger.log("sloth, 忽略退出登录的返回值.");
					} else {
						Logger.log("sloth,接收到的消息类型错误！----未定义消息类型：" + type2);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sloth, WS onTextMessage解析处理出错，没有type类型数据！记录日志！！");
		}
	}

}
