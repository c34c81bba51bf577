/*
 * Keeps one WebSocket connection to the room chat server for cinema rooms, builds JSON command
 * packets, and turns incoming packets into CinemaSignalListener callbacks. Commands are posted as
 * tasks to a SerialExecutor that the constructor starts. The guarded send methods drop their
 * packet when connected is false, so they send nothing before onOpen. Incoming text gets an
 * encrypted pong on ping. Otherwise it is filtered by room kind and by the room id that enterRoom
 * stores, then dispatched on its numeric type. A closed socket triggers a delayed reconnect until
 * leaveRoom sets left and tears the connection down.
 */
package app.call;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.CinemaModel;
import com.fenvirel.chatroom.model.CinemaSyncOrderModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.manager.SessionManager;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.util.HashMap;
import java.util.Set;

import app.crypto.AesCipher;
import app.util2.Logger;
import chatroom.ChatRoomManager;
import chatroom.RoomTimeCallback;
import chatroom.SerialExecutor;

public class CinemaSignalClient implements RoomTimeCallback {
	private WebSocketConnection connection;
	/**
	 * Written by the socket callbacks and read inside executor tasks, hence volatile. Each guarded
	 * send checks it when its task runs, not when the task is queued.
	 */
	private volatile boolean connected;
	/**
	 * Only leaveRoom sets it, and nothing resets it, so a client that has left never reconnects.
	 */
	private volatile boolean left;
	private final SerialExecutor executor = new SerialExecutor();
	private final String logTag = "CinemaSignalClient ";
	/**
	 * The room this client entered, set by enterRoom. While it is 0, the incoming filter accepts
	 * b_type 1 packets for any room id.
	 */
	private long roomId;
	private CinemaSignalListener listener;
	
	public CinemaSignalClient(CinemaSignalListener roomListener) {
		this.listener = roomListener;
		executor.start();
		// The connection is built on the executor, where connect() and the send tasks also use it.
		executor.execute(new Runnable() {
                             @Override
                             public void run() {
                                 connection = new WebSocketConnection();
                             }
                         }
		);
	}

	/**
	 * Logs every outgoing packet, then writes it as a text frame. It runs on whatever thread calls
	 * it: the executor tasks, or the caller's thread for leaveRoom and sendVideoCall.
	 */
	private void sendText(String text) {
		Logger.debug("CinemaSignalClient sendTextMessage: " + text);
		connection.sendTextMessage(text);
	}

	/**
	 * Called from onClose. It waits 200 to 1199 ms on the callback's thread: Math.random() in
	 * [0,1) times 1000 is cast down to 0..999, then 200 is added. It then queues a fresh connect
	 * task. It does nothing once connected again or after leaveRoom.
	 */
	private void scheduleReconnect() {
		if (!connected && !left) {
			try {
				Thread.sleep(200 + (long)(Math.random() * 1000));
			} catch (Exception e) {
				e.printStackTrace();
			}
			connect();
		}
	}

	@Override
	public void onResult(final int bType, final long roomId) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (connected) {
					try {
						JSONObject json = new JSONObject();
						json.put("type", 5031);
						json.put("b_type", bType);
						json.put("room_id", roomId);
						sendText(JSON.toJSONString(json));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void enterRoom(final int bType, final long userId, final long roomId, final boolean isHost) {
		// Stored at once, even when disconnected, so the incoming filter uses the new room
		// immediately. The packet below marks the host with inout 1 and everyone else with 0,
		// always with active 1.
		this.roomId = roomId;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!connected) {
					return;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("type", 5021);
					json.put("b_type", bType);
					json.put("user_id", userId);
					json.put("room_id", roomId);
					json.put("inout", isHost ? 1 : 0);
					json.put("active", 1);
					sendText(JSON.toJSONString(json));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void sendRoomQuery(final int bType, final long roomId) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!connected) {
					return;
				}
				try {
					JSONObject json = new JSONObject();
					// The query packet carries only type 5081 and room_id.
					json.put("type", 5081);
					json.put("room_id", roomId);
					sendText(JSON.toJSONString(json));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void leaveRoom(final int bType, final long userId, final long roomId) {
		// Runs on the caller's thread, so the leave packet (type 5021 with inout 0) is written
		// straight to the socket. A failure here is ignored so that teardown still happens.
		try {
			JSONObject json = new JSONObject();
			json.put("type", 5021);
			json.put("b_type", bType);
			json.put("user_id", userId);
			json.put("room_id", roomId);
			json.put("inout", 0);
			sendText(JSON.toJSONString(json));
		} catch (Exception e) {
		}
		// Set before disconnect, so any onClose that follows sees left and scheduleReconnect skips
		// reconnecting.
		left = true;
		try {
			// Stops the executor, then closes and drops the connection. Errors are swallowed,
			// including the one from a second call that finds connection null.
			executor.shutdown();
			connection.disconnect();
			connection = null;
		} catch (Exception e) {
		}
	}

	public void sendPlaybackControl(final int bType, final long roomId) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!connected) {
					return;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("type", 5051);
					json.put("b_type", bType);
					json.put("room_id", roomId);
					sendText(JSON.toJSONString(json));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fixed keys are written first and keyValue entries after them, so an entry named type or
	 * room_id replaces the fixed value. A null keyValue adds nothing.
	 */
	public void sendSignal(final int type, final int bType, final long roomId, final long sendTo, final HashMap keyValue) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!connected) {
					return;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("type", type);
					json.put("b_type", bType);
					json.put("room_id", roomId);
					json.put("send_to", sendTo);
					if (keyValue != null) {
						for (String key : (Set<String>) keyValue.keySet()) {
							json.put(key, keyValue.get(key));
						}
					}
					sendText(JSON.toJSONString(json));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds and sends at once on the caller's thread, with no connected check. The content is the
	 * MsgVideoCall object serialized by fastjson, and its message type is copied to the top level.
	 */
	public void sendVideoCall(final int bType, final long roomId, final long sendTo, final MsgVideoCall call) {
		JSONObject json = new JSONObject();
		json.put("type", 5091);
		json.put("b_type", bType);
		json.put("room_id", roomId);
		json.put("send_to", sendTo);
		json.put("content", call);
		json.put("message_type", call.getMessage_type());
		sendText(JSON.toJSONString(json));
	}

	/**
	 * Type 5071 packet. keyValue is iterated without a null check, so callers pass a map, which
	 * may be empty. Its entries are written last and can override any fixed key, type included.
	 */
	public void changeContent(final int bType, final long roomId, final String content, final HashMap keyValue) {
		executor.execute(new Runnable() {
                             @Override
                             public void run() {
	                             if (!connected) {
		                             return;
	                             }
                                 JSONObject json = new JSONObject();
                                 json.put("room_id", roomId);
                                 json.put("content", content);
	                             json.put("b_type", bType);
                                 json.put("type", 5071);
                                 for (String key : (Set<String>) keyValue.keySet()) {
                                     json.put(key, keyValue.get(key));
                                 }
                                 sendText(json.toJSONString());
	                             Logger.info(logTag + "changeContent " + json.toJSONString());
                             }
                         }
		);
	}

	/**
	 * Authenticates the socket with the user id and session. Like the other guarded sends it is
	 * dropped before onOpen, so it must be issued after onWsStatus(true).
	 */
	public void login(final long userId, final String session) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!connected) {
					return;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("type", 5001);
					json.put("user_id", userId);
					json.put("term_type", 2);
					json.put("session", session);
					sendText(JSON.toJSONString(json));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Type 5041 packet naming the user to remove under kick_user_id.
	 */
	public void kickMember(final int bType, final long kickUserId, final long roomId) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!connected) {
					return;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("type", 5041);
					json.put("b_type", bType);
					json.put("room_id", roomId);
					json.put("kick_user_id", kickUserId);
					sendText(JSON.toJSONString(json));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Queues the connect on the executor. A WebSocketException from connect is only printed and
	 * schedules no retry, because retries start only from onClose.
	 */
	public void connect() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					connection.connect(ChatConfig.ROOM_CHAT_DOMAIN, new WebSocket.ConnectionHandler() {
						@Override  
						public void onOpen() {
							// connected is set before the listener is told, so sends the listener
							// issues from onWsStatus(true) pass their check.
							connected = true;
							listener.onWsStatus(true);
						}

						@Override  
						public void onTextMessage(String payload) {
							Logger.debug(logTag + "onTextMessage: " + payload);
							if (payload == null || payload.length() <= 0) {
								return;
							}
							try {
								JSONObject data = JSON.parseObject(payload);
								// The heartbeat's type is checked as a String first. Other packets
								// have their type read with getIntValue below.
								if (data.get("type") instanceof String
										&& "ping".equals(data.getString("type"))) {
									// heartbeat: answer with an encrypted pong
									try {
										// The pong goes straight to connection rather than through
										// sendText, so it is not logged. If encryption or sending
										// fails, the ping is simply dropped.
										connection.sendTextMessage(AesCipher.encrypt("{\"type\":\"pong\"}", ChatConfig.CHAT_AES_KEY));
									} catch (Exception e) {
										return;
									}
								} else {
									long roomIdPkg = data.getLongValue("room_id");
									// A packet without a top-level room_id (read as 0) falls back
									// to the id inside its room object, if it has one.
									if (roomIdPkg == 0) {
										ChatRoomModel room = data.getObject("room", ChatRoomModel.class);
										if (room != null) {
											roomIdPkg = room.getId();
										}
									}
									int type = data.getIntValue("type");
									int bType = data.getIntValue("b_type");
									// packets of another room kind or of another room go to the room manager
									if (bType > 0 && (bType != 1
											|| CinemaSignalClient.this.roomId > 0 && CinemaSignalClient.this.roomId != roomIdPkg)) {
										// Example: with roomId 42 stored, a b_type 1 packet for
										// room 42 passes. One for room 7 is handed to
										// sendMemberInOut with false and dropped here, and any
										// b_type 2 packet is handed off the same way. A hand-off
										// happens only when the packet names a room. b_type 0
										// packets, and b_type 1 packets before enterRoom, are
										// always processed.
										if (roomIdPkg > 0) {
											ChatRoomManager.getInstance().sendMemberInOut(bType, SessionManager.getInstance().getUserId(), roomIdPkg, false);
										}
										return;
									}
									long clock = data.getLongValue("clock");
									int code = data.getIntValue("code");
									// Dispatch goes by range, then by last digit. Above 11000, a
									// last digit of 2 goes to onGiftSent and 3 to
									// onMessageReceived, so 11012 reaches onGiftSent. Types 10001
									// to 11000 go to onMemberExtraUpdated. Types of 10000 and
									// below are matched exactly in the switch.
									if (type > 11000) {
										if (type % 10 == 2) {
											listener.onGiftSent(type, bType, code, data.getLongValue("id"));
										} else if (type % 10 == 3) {
											listener.onMessageReceived(type, bType, data.getObject("user", RoomMemberModel.class), data.getString("content"));
										}
									} else if (type > 10000) {
										HashMap extra = new HashMap();
										if (type % 10 == 3) {
											// For a last digit of 3 in this range, the whole
											// payload is parsed again as an order, and a zero user
											// id is taken from the user object.
											CinemaSyncOrderModel order = JSON.parseObject(payload, CinemaSyncOrderModel.class);
											if (order.getUserId() == 0) {
												order.setUserId(data.getObject("user", RoomMemberModel.class).getUserId());
											}
											extra.put("order", order);
										}
										// Called for every type in this range, with an empty map
										// unless an order was parsed.
										listener.onMemberExtraUpdated(type, bType, clock, null, extra);
									} else {
										// Example: 5022 has last digit 2 and reaches onJoinInOut.
										// A type not listed under its digit, or one whose last
										// digit is neither 2 nor 3, is ignored.
										switch (type % 10) {
											case 2:
												switch (type) {
													case 5002:
														listener.onHostExit();
														break;
													case 5012:
														listener.onRoomCreated(code, bType, data.getObject("room", CinemaModel.class));
														break;
													case 5022:
														listener.onJoinInOut(code, bType, data.getObject("room", ChatRoomModel.class));
														break;
													case 5032:
														listener.onRoomInfoGot(code, bType, data.getObject("room", CinemaModel.class));
														break;
													case 5042:
														listener.onMemberKicked(bType, data.getObject("user", RoomMemberModel.class));
														// falls through: the result code is reported as well
													case 5052:
													case 5062:
													case 5072:
													case 5132:
														listener.onSeatChanged(code, type, bType, 0L);
														break;
													case 5082:
														listener.onRoomDisbanded(clock);
														break;
												}
												break;
											case 3:
												switch (type) {
													case 5023:
														listener.onMicStateChanged(bType, data.getObject("user", RoomMemberModel.class),
																data.getLongValue("host"), data.getIntValue("inout") == 1, data.getIntValue("active") == 1);
														break;
													case 5043:
														listener.onMemberKicked(bType, data.getObject("user", RoomMemberModel.class));
														break;
													case 5053:
														listener.onUserStatusChanged(bType, data.getLongValue("host"));
														break;
													case 5063:
														listener.onCountChanged(bType, data.getIntValue("permission"));
														break;
													case 5073:
														listener.onNoticeReceived(bType, data.getString("content"));
														break;
													case 5093:
														MsgVideoCall vc = data.getObject("content", MsgVideoCall.class);
														RoomMemberModel member = data.getObject("user", RoomMemberModel.class);
														// The call is forwarded only when both content and
														// user parse to objects.
														if (vc != null && member != null) {
															listener.onVideoCallReceived(bType, member, vc);
														}
														break;
													case 5133:
														listener.onRoomClosed(bType);
														break;
												}
												break;
										}
									}
								}
							} catch (Exception e) {
								// Any parse or listener error is printed and that message is
								// skipped. This handler does not close the socket.
								e.printStackTrace();
							}
						}

						@Override  
						public void onRawTextMessage(byte[] payload) {
						}

						@Override  
						public void onBinaryMessage(byte[] payload) {
						}

						@Override  
						public void onClose(int code, String reason) {
							// Marks the socket down and tells the listener before the reconnect
							// delay, because scheduleReconnect sleeps on this same thread.
							connected = false;
							listener.onWsStatus(false);
							scheduleReconnect();
						}
					});
				} catch (WebSocketException e) {
					e.printStackTrace();
				}
			}
		}
		);
	}
}
