/*
 * Runs a looper thread that writes IM traffic to the database. run prepares a looper, builds two
 * handlers on it and then blocks in Looper.loop, so every write happens one at a time on this
 * single thread. Both static handlers are null until run has started. Each message code drains one
 * shared FeedbackQueue queue by peek, process, then poll. It then passes results through
 * FailedMsgQueue and signals CoreService.serviceHandler or GetService.messageHandler. Offline
 * friend and troop batches are filtered against timestamps kept in PrefsStore, so an older message
 * is not stored again.
 */
package com.fenvirel.im.service;

import app.util2.Logger;

import app.im.queue.FailedMsgQueue;
import app.im.queue.FeedbackQueue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.chatbodys.ChatMsgOffline;
import com.fenvirel.im.chat.chatbodys.OffMsgData;
import com.fenvirel.im.chat.chatbodys.TroopMsgOffline;
import com.fenvirel.im.chat.chatroombodys.ChatRoomMsgOffline;
import com.fenvirel.im.chat.recvbodys.OfflineGetMsgRecv;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.im.table.SlothMsg;

import java.util.List;

import app.util2.CommonUtils;
import app.util2.PrefsStore;

public class MsgSaveThread extends Thread {
	private Context context;

	// 消息数据库收发Handler
	public static Handler sendDbHandler;
	/**
	 * Handles received data: new chat messages (3), get replies (5), offline friend batches (6),
	 * offline troop batches (7), offline user info (8), chat room offline batches (9) and the push
	 * channel setting (10).
	 */
	public static Handler receiveDbHandler;

	public MsgSaveThread(Context context) {
		this.context = context;
	}

	/**
	 * Uses 0 as the fallback passed to parseLongOr. At 0, every message with a time above 0 passes
	 * the offline filter.
	 */
	private long loadFriendOfflineTime() {
		return CommonUtils.parseLongOr(PrefsStore.getString("im_offline_friend_timestamp"), 0);
	}

	private long loadTroopOfflineTime() {
		return CommonUtils.parseLongOr(PrefsStore.getString("im_offline_troop_timestamp"), 0);
	}
	
	private void saveFriendOfflineTime(long offlineTime) {
		Logger.log("sloth---------------保存好友离线时间戳： " + offlineTime);
		// Stored as a decimal string so that loadFriendOfflineTime can parse it back.
		PrefsStore.putString("im_offline_friend_timestamp", "" + offlineTime);
	}
	
	private void saveTroopOfflineTime(long offlineTime) {
		Logger.log("sloth---------------保存群离线时间戳： " + offlineTime);
		PrefsStore.putString("im_offline_troop_timestamp", "" + offlineTime);
	}
	
	@Override
	public void run() {
		// Must run before the handlers are built, because the no-argument Handler constructor
		// binds to the current thread's looper.
		Looper.prepare();
		// Outgoing side: what 1 stores queued chat sends and what 2 stores server receipts. This
		// handler shares one looper with receiveDbHandler, so writes never overlap.
		sendDbHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					//如果待发送队列有值，执行入库逻辑，
					Logger.log("--------sloth---->>INSERT_CHAT_SEND_TODB");
					while (!FeedbackQueue.chatSendQueue.isEmpty()) {
						// The message stays at the head while it is written and is polled
						// afterwards. A failed insert is logged and dropped, not retried.
						SlothMsg slothMsg = FeedbackQueue.chatSendQueue.peek();
						try {
							slothMsg.gainBody().InsertToDb(slothMsg);
						} catch (Exception e) {
							e.printStackTrace();
							Logger.log("sloth, 数据入库失败！");
						}
						FeedbackQueue.chatSendQueue.poll();
					}
					break;
				case 2:
					Logger.log("sloth, 将消息回执入库----消息队列大小： " + FeedbackQueue.serverRecvQueue.size());
					while (!FeedbackQueue.serverRecvQueue.isEmpty()) {
						SlothMsg slothMsg = FeedbackQueue.serverRecvQueue.peek();
						try {
							slothMsg.gainBody().InsertToDb(slothMsg);
						} catch (Exception e) {
							e.printStackTrace();
							Logger.log("sloth, 数据入库失败！");
						}
						FeedbackQueue.serverRecvQueue.poll();
					}
					break;
				}
			}
		};
		receiveDbHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3:
					// 将接收到的消息；
					Logger.log("sloth..收到新消息，执行入库逻辑，INSERT_CHAT_RECV_TODB........start...");
					while (!FeedbackQueue.chatRecvQueue.isEmpty()) {
						SlothMsg slothMsg = FeedbackQueue.chatRecvQueue.peek();
						try {
							slothMsg.gainBody().InsertToDb(slothMsg);
							// Discarded messages are stored but get no receipt. Every other
							// message goes to recvReceiptQueue, and CoreService gets what 1. If
							// serviceHandler is null, the receipt waits in the queue until a later
							// signal.
							if (!slothMsg.gainDiscard()) {
								FailedMsgQueue.recvReceiptQueue.offer(slothMsg);
								Message message = Message.obtain();
								message.what = 1;
								if (CoreService.serviceHandler != null) {
									CoreService.serviceHandler.sendMessage(message);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.log("sloth,数据入库失败！");
						}
						FeedbackQueue.chatRecvQueue.poll();
					}
					break;
				case 6:
					// 离线好友消息逻辑处理，如果是自己发送的消息，不存储系统中；
					long lastTimeStampFriend = loadFriendOfflineTime();
					Logger.log("sloth,-----------获取本地好友消息离线时间戳：" + lastTimeStampFriend);
					// Starts at the stored value, so the saved stamp never moves backwards.
					// Example: stored value 100 and messages at 90 and 130. 90 is skipped, 130 is
					// stored, and 130 is saved.
					long highestTimeStampFriend = lastTimeStampFriend;
					while (!FeedbackQueue.friendOfflineQueue.isEmpty()) {
						ChatMsgOffline offMsgResult = FeedbackQueue.friendOfflineQueue.peek();
						if (offMsgResult != null && offMsgResult.getContent() != null) {
							try {
								for (int h = 0; h < offMsgResult.getContent().size(); h++) {
									OffMsgData offMsg = offMsgResult.getContent().get(h);
									List<SlothMsg> statusMsgs = offMsg.gainSlothMsgs();
									if (!statusMsgs.isEmpty()) {
										for (int g = 0; g < statusMsgs.size(); g++) {
											SlothMsg statusMsg = statusMsgs.get(g);
											try {
												// Own messages jump past the timestamp step, so they
												// are neither stored nor able to raise the saved
												// stamp. They still stay in the list passed on
												// below.
												if (statusMsg.gainBody() != null && statusMsg.gainBody().getSender_id() == SlothChat.getInstance().getUserId()) {
													Logger.log("sloth, 过滤掉自己发送的离线消息---->>" + statusMsg.gainBody().getContent());
													continue;
												}
												
												// user_type 1：陌生人，2：官方号
												if (statusMsg.gainBody() != null && (statusMsg.gainBody().getUser_type() == 1 || statusMsg.gainBody().getUser_type() == 2) 
														&& CommonUtils.isNotEmptyText(statusMsg.gainBody().getNickname()) && CommonUtils.isNotEmptyText(statusMsg.gainBody().getHeadicon())
														&& statusMsg.gainBody().getSender_id() > 0) {										
													long sanId = statusMsg.gainBody().getSender_id();
													String nickname = statusMsg.gainBody().getNickname();
													String headIcon = statusMsg.gainBody().getHeadicon();

													// An unknown stranger is saved as a special contact
													// with type 2 and the message's anchor type. A known
													// contact of type 0 sets the message's user_type to
													// 0 before it is stored. Any other known stranger
													// has reserve1 updated only when the anchor type
													// differs.
													if (statusMsg.gainBody().getUser_type() == 1) {
														Contact stranger = ManagerContact.getInstance().getStranger(sanId);
														if (stranger == null) {
															ManagerContact.getInstance().saveSpecialContact(sanId, nickname, headIcon, 2, statusMsg.gainBody().getAnchor_type());
														}
														else {
															if (stranger.getType() == 0) {
																statusMsg.gainBody().setUser_type(0); 
															}
															else {
																if (stranger.getReserve1() != statusMsg.gainBody().getAnchor_type()) {
																	stranger.setReserve1(statusMsg.gainBody().getAnchor_type());
																	ImDbOpera.getInstance().updateFriend(stranger);
																}
															}
														}
													} 
													else if (statusMsg.gainBody().getUser_type() == 2) {
														// An official account is added with type 4 only when
														// absent. An existing one is left unchanged.
														Contact offer = ManagerContact.getInstance().getOfficialNumber(sanId);
														if (offer == null) {
															ManagerContact.getInstance().saveSpecialContact(sanId, nickname, headIcon, 4, 0);

														}
													}
												}

												// Each message is compared with the stamp loaded at
												// the start, not with the running highest. So a
												// later, older message in the same batch is still
												// stored if it is newer than the loaded value.
												if (statusMsg.gainBody() != null && statusMsg.getMsgTime() > lastTimeStampFriend) {
													statusMsg.gainBody().InsertToDb(statusMsg);
													if (statusMsg.getMsgTime() > highestTimeStampFriend) {
														highestTimeStampFriend = statusMsg.getMsgTime();
													}
													Logger.log("sloth,-----------记录最新本地好友消息离线时间戳：" + highestTimeStampFriend);
												}
											} catch (Exception e) {
												e.printStackTrace();
												Logger.log("sloth，----好友离线消息，数据入库失败！");
											}
										}

										// The whole list, including skipped and own messages, goes
										// to offlineMsgLists. CoreService then gets what 2, once
										// for each non-empty OffMsgData.
										FailedMsgQueue.offlineMsgLists.put(statusMsgs);
										// 触发返回发送请求；
										Handler handler = CoreService.serviceHandler;
										if (handler != null) {
											CoreService.serviceHandler.sendEmptyMessage(2);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								Logger.log("sloth, ----离线消息解析失败！");
							}
						}
						FeedbackQueue.friendOfflineQueue.poll();
					}

					// Written even when the queue held nothing. In that case it writes back the
					// loaded value.
					saveFriendOfflineTime(highestTimeStampFriend);
					break;
				case 7:
					///插入群离线消息///
					long lastTimeStampTroop = loadTroopOfflineTime();
					long highestTimeStampTroop = lastTimeStampTroop;
					Logger.log("sloth,-----------获取本地群消息离线时间戳："+highestTimeStampTroop);
					// As with friends, troop messages are filtered against the value loaded at the
					// start. Stored 100 with times 150 then 120 inserts both and saves 150.
					while (!FeedbackQueue.troopOfflineQueue.isEmpty()) {
						TroopMsgOffline offMsgResult = FeedbackQueue.troopOfflineQueue.peek();
						if (offMsgResult != null && offMsgResult.getContent() != null) {
							try {
								for (int h = 0; h < offMsgResult.getContent().size(); h++) {
									OffMsgData offMsg = offMsgResult.getContent().get(h);
									List<SlothMsg> statusMsgs = offMsg.gainSlothMsgs();
									if (statusMsgs != null && !statusMsgs.isEmpty()) {
										for (int g = 0; g < statusMsgs.size(); g++) {
											SlothMsg statusMsg = statusMsgs.get(g);
											try {
											// Unlike the friend path, there is no sender filter or
											// contact handling here. Every message newer than the
											// loaded stamp is stored.
											if (
													statusMsg != null && statusMsg.gainBody() != null && statusMsg.getMsgTime() > lastTimeStampTroop) {
												statusMsg.gainBody().InsertToDb(statusMsg);
												if (statusMsg.getMsgTime() > highestTimeStampTroop) {
													highestTimeStampTroop = statusMsg.getMsgTime();
												}
												Logger.log("sloth,-----------记录最新本地群消息离线时间戳："+highestTimeStampTroop);
											}
											else {
												Logger.log("sloth,-----------匹配离线时间戳不是最新的 ，过滤处理过的离线消息："+statusMsg.getMsgTime()+"-------"+highestTimeStampTroop);
											}
											} catch (Exception e) {
												e.printStackTrace();
												Logger.log("sloth，----群离线消息，数据入库失败！");
											}
										}

										// Sent once for each non-empty OffMsgData, so one troop
										// batch can raise several what 2 messages.
										FailedMsgQueue.offlineMsgLists.put(statusMsgs);
										// 触发返回发送请求；
										if (CoreService.serviceHandler != null) {
											CoreService.serviceHandler.sendEmptyMessage(2);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								Logger.log("sloth, ----离线消息解析失败！");
							}
						}
						FeedbackQueue.troopOfflineQueue.poll();
					}
					saveTroopOfflineTime(highestTimeStampTroop);
					break;
				case 5:
					while (!FeedbackQueue.getRecvQueue.isEmpty()) {
						SlothGet slothGetSend = FeedbackQueue.getRecvQueue.peek();
						String key = slothGetSend.getKey(); 
						// 入库失败时跳出，仍然移除队首消息
						HANDLE_GET: try {
							if (slothGetSend.getBody() != null) {
								int getMsgType = slothGetSend.getBody().getGetMsgType();
								Logger.log("sloth, INSERT_GET_RECV_TODB 消息是否是同步的： " + (getMsgType == 1));
								// getMsgType 2 is async: the reply is stored, queued on
								// asyncGetQueue and announced to CoreService with what 4. Type 1
								// is sync and goes to GetService. Any other value is logged and
								// dropped.
								if (getMsgType == 2) {
									try {
										slothGetSend.getBody().InsertToDb(slothGetSend);
									} catch (DatabaseException e) {
										e.printStackTrace();
										Logger.log("sloth, 异步Get消息入库失败！");
										break HANDLE_GET;
									}
									FailedMsgQueue.asyncGetQueue.offer(slothGetSend);
									// 回调通知服务更新线程
									Message message = Message.obtain();
									message.what = 4;
									if (CoreService.serviceHandler != null) {
										CoreService.serviceHandler.sendMessage(message);
									}
								} 
								else if (getMsgType == 1) {
									// Incremental sync replies are stored with a null original
									// request and passed to GetService whether or not a pending
									// entry exists.
									if (slothGetSend.getBody().isIncrementMsg()) {
										try {
											Logger.log("sloth, --->>增量消息---MsgSaveChatThread sloth---接收到同步Get消息结果slothGetSend： ");
											slothGetSend.getBody().InsertToDb(slothGetSend, null);
										} catch (DatabaseException e) {											
										 e.printStackTrace();
										 Logger.log("sloth,  --->>增量消息---同步Get消息入库失败！");
										 break HANDLE_GET;
										}
										FailedMsgQueue.syncGetQueue.offer(slothGetSend);
										// 回调通知服务更新线程
										Message message = Message.obtain();
										message.what = 1;
										if (GetService.messageHandler != null) {
											GetService.messageHandler.sendMessage(message);
										}
									}
									else {
										// A non-incremental reply needs the request that asked for
										// it. If cancelGetMsg removed the key, the reply is
										// dropped unstored. The entry is left in place here for
										// GetService's handler to remove after delivery.
										SlothGet originalGetSend = FeedbackQueue.pendingGets.get(key);
										Logger.log("sloth, MsgSaveChatThread sloth---接收到同步非增量Get消息结果slothGetSend： key: " + key + "---根据key获取发送的请求： " + originalGetSend);
										if (originalGetSend != null) {
											try {
												slothGetSend.getBody().InsertToDb(slothGetSend, originalGetSend);
											} catch (DatabaseException e) {
												Logger.log("sloth, 同步Get消息入库失败！");
												break HANDLE_GET;
											}
											FailedMsgQueue.syncGetQueue.offer(slothGetSend);
											// 回调通知服务更新线程
											Message message = Message.obtain();
											message.what = 1;
											if (GetService.messageHandler != null) {
												GetService.messageHandler.sendMessage(message);
											}
										}
										else {
											Logger.log("sloth, 接受到服务器端的同步消息，but 请求已取消,直接丢弃！");
										}									
									}
								}
								else {
									Logger.log("sloth, 接收到Get消息类型异常! getMsgType： " + slothGetSend.getBody().getGetMsgType() + "消息内容： " + slothGetSend.getBodyJsonString());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.log("sloth, Get消息处理失败，数据入库失败！");
						}
						FeedbackQueue.getRecvQueue.poll();
					}
					break;		
				// There is no break after this case, so what 8 also drains the chat room queue
				// handled by case 9.
				case 8:
					//离线用户信息消息；		
					while (!FeedbackQueue.userOfflineQueue.isEmpty()) {
						OfflineGetMsgRecv getOffMsg = FeedbackQueue.userOfflineQueue.peek();
						if (getOffMsg != null && getOffMsg.getContent() != null) {
							try {
								getOffMsg.InsertToDb();
							} catch (Exception e) {
								e.printStackTrace();
							    Logger.log("sloth, ----离线消息解析失败！");
							}
						}
						FeedbackQueue.userOfflineQueue.poll();
					}
					// 继续处理聊天室离线消息队列
				case 9:
					while (!FeedbackQueue.chatRoomOfflineQueue.isEmpty()) {
						ChatRoomMsgOffline statusOfflineCRMsg = FeedbackQueue.chatRoomOfflineQueue.peek();
						if (statusOfflineCRMsg != null && statusOfflineCRMsg.getContent() != null) {
							try {
								// A null result hands nothing on. Otherwise the list goes to
								// chatRoomMsgLists and CoreService gets what 5.
								List<RoomSlothMsg> chatRoomMsgs =  statusOfflineCRMsg.InsertToDb();
								if (chatRoomMsgs != null) {
									FailedMsgQueue.chatRoomMsgLists.put(chatRoomMsgs);
									// 触发返回发送请求；
									if (CoreService.serviceHandler != null) {
										CoreService.serviceHandler.sendEmptyMessage(5);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							    Logger.log("sloth, ----ChatRoom离线消息解析失败！");
							}
						}
						FeedbackQueue.chatRoomOfflineQueue.poll();
					}	
					break;
				case 10:
					// Writes the push channel setting held by SlothChat. With none set, this
					// message does nothing.
					if (SlothChat.getInstance().getPushChannelBean() != null) {
						ImDbOpera.getInstance().updatePushChannelSetting(SlothChat.getInstance().getPushChannelBean());
					}
					break;
				}
			}
		};

		// Dispatches both handlers for the life of the thread and returns only if the looper
		// quits.
		Looper.loop();
	}
}
