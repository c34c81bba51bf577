/*
 * Keeps one WebSocket connection to the room chat server, turns outgoing room actions into JSON
 * messages, and sends each incoming JSON message to a RoomEventListener callback chosen by its
 * numeric type. Creating the connection, connecting and most sends run as tasks on a
 * SerialExecutor, so they happen one after another in the order they were submitted. sendGift,
 * sendVideoCall and leaveRoom instead send directly on the caller's thread. Incoming messages for
 * a room other than joinedRoomId are answered with a leave notice rather than dispatched. Every
 * close calls tryToReconnect, which allows one attempt per 5 s, replaces the connection object and
 * calls connect again.
 */
package app.chatroom.websocket;

import app.crypto.AesCipher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.chatroom.workbench.whiteboard.model.CanvasTransform;
import com.fenvirel.chatroom.workbench.whiteboard.model.DrawElement;
import com.fenvirel.chatroom.workbench.whiteboard.model.PathDrawElement;
import com.fenvirel.chatroom.workbench.whiteboard.model.ShapeDrawElement;
import com.fenvirel.chatroom.workbench.whiteboard.model.SynchElementsModel;
import com.fenvirel.chatroom.workbench.whiteboard.model.SynchFileInfo;
import com.fenvirel.chatroom.workbench.whiteboard.model.TextDrawElement;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.view.gift.svga.models.GiftDataModel;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.util.ArrayList;
import java.util.HashMap;

import app.util2.Logger;
import chatroom.ChatRoomManager;
import chatroom.RoomTimeCallback;
import chatroom.SerialExecutor;

public class RoomWebSocketClient implements RoomTimeCallback {
	/**
	 * Created on the executor in the constructor, replaced by tryToReconnect and set to null by
	 * leaveRoom.
	 */
	private WebSocketConnection connection;
	/**
	 * Written by the handler's onOpen and onClose; isConnected asks the connection object itself
	 * rather than reading this flag.
	 */
	private volatile boolean connected;
	/**
	 * Room last passed to joinInOutRoom, 0 until then. While it is positive, incoming messages
	 * carrying a different room id are not dispatched. It is volatile because callers write it and
	 * the message handler reads it.
	 */
	private volatile long joinedRoomId;
	/**
	 * Orders connection setup, connects and queued sends; it is started in the constructor before
	 * any task is submitted.
	 */
	private final SerialExecutor executor = new SerialExecutor();
	private RoomEventListener listener;
	private final String logTag = "sloth->WSClient ";
	/**
	 * Epoch millis of the last real reconnect attempt. Starting at 0 means the first attempt is
	 * never throttled, because now minus 0 is far above 5 s.
	 */
	private volatile long lastReconnectTime = 0;
	/**
	 * True while a deferred reconnect thread is sleeping; read and written only under this
	 * object's monitor.
	 */
	private boolean reconnectPending;

	/**
	 * The connection is built as the first executor task, so every later task queued here sees it
	 * already set.
	 */
	public RoomWebSocketClient(RoomEventListener listener) {
		this.listener = listener;
		executor.start();
		executor.execute(() -> {
			connection = new WebSocketConnection();
		});
	}

	/**
	 * Sends plain JSON text. Any failure, including a null connection, is printed and swallowed,
	 * so callers get no error signal.
	 */
	private void sendText(String text) {
		try {
			Logger.debug(logTag + "sendTextMessage");
			connection.sendTextMessage(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * RoomTimeCallback hook; when connected it queues a type 5031 request for the given room. The
	 * inbound handler routes type 5032 to onRoomInfoGot.
	 */
	@Override
	public void onResult(int bType, long roomId) {
		Logger.debug(logTag + " begin getRoomInfo roomId:" + roomId);
		executor.execute(() -> {if(isConnected()){
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("type", 5031);
				jsonObj.put("b_type", bType);
				jsonObj.put("room_id", roomId);
				sendText(JSON.toJSONString(jsonObj));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}});
	}

	/**
	 * The task reads the connection field when it runs, so a connect queued by tryToReconnect
	 * binds the handler to the freshly created connection.
	 */
	public void connect() {
		Logger.debug(logTag + "connectToServer 执行连接请求. ");
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					connection.connect(ChatConfig.ROOM_CHAT_DOMAIN, new WebSocket.ConnectionHandler() {
						@Override
						public void onOpen() {
							// Reported to the listener right away, from the handler callback
							// rather than the executor.
							connected = true;
							listener.onConnectionChanged(true);
						}

						@Override
						public void onClose(int code, String reason) {
							connected = false;
							listener.onConnectionChanged(false);
							// Every close asks for a reconnect. tryToReconnect may defer it if
							// the last attempt was less than 5 s ago.
							tryToReconnect();
						}

						@Override
						public void onTextMessage(String response) {
							// Inbound types follow one scheme: above 11000 is chat, 10001 to 11000
							// is whiteboard, anything lower is room control. Within a range the
							// last digit picks the kind: 2 is a reply or ack and 3 is a pushed
							// event. Other last digits are ignored.
							Logger.debug(logTag + "onTextMessage: " + response);
							if (response != null) {
								try {
									int strLen = response.length();
									if (strLen <= 0) {
										return;
									}
									JSONObject jsonMsg = JSON.parseObject(response);
									// Heartbeat: a string "type" equal to "ping" gets a pong reply
									// encrypted with AesCipher, and handling stops there. Numeric
									// types fall through to the dispatch below.
									if (jsonMsg.get("type") instanceof String) {
										String ping = jsonMsg.getString("type");
										if ("ping".equals(ping)) {
											try {
												String str = "{\"type\":\"pong\"}";
												connection.sendTextMessage(AesCipher.encrypt(str, ChatConfig.CHAT_AES_KEY));
											} catch (Exception e) {
												e.printStackTrace();
											}
											return;
										}
									}
									// getLongValue gives 0 for a missing key, so the id falls back
									// to the nested "room" object's id. It stays 0 if neither is
									// present.
									long roomId = jsonMsg.getLongValue("room_id");
									if (roomId == 0) {
										ChatRoomModel result = jsonMsg.getObject("room", ChatRoomModel.class);
										if (result != null) {
											roomId = result.getId();
										}
									}
									int type = jsonMsg.getIntValue("type");
									int bType = jsonMsg.getIntValue("b_type");
									// Example: joined room 42, message for room 7 leads to a leave
									// notice for room 7 through ChatRoomManager and no dispatch. A
									// message with no room id has roomId 0, which differs from 42,
									// so it is dropped without a notice. With joinedRoomId 0 every
									// message passes.
									if (joinedRoomId > 0 && joinedRoomId != roomId) {
										// 通知退出非当前已加入的房间
										if (roomId > 0) {
											ChatRoomManager.getInstance().sendMemberInOut(bType, SessionManager.getInstance().getUserId(), roomId, false);
										}
										return;
									}
									long clock = jsonMsg.getLongValue("clock");
									int code = jsonMsg.getIntValue("code");
									if (type > 11000) {
										// Example: type 11013 gives 11013 % 10 = 3, so it goes to
										// onMemberMessage. Type 11012 gives 2, so it goes to
										// onAckReceived with the message's "id".
										switch (type % 10) {
											case 2:
												// 消息接收确认
												listener.onAckReceived(type, bType, code, jsonMsg.getLongValue("id"));
												break;
											case 3:
												// 聊天室消息
												RoomMemberModel userInfo = jsonMsg.getObject("user", RoomMemberModel.class);
												String content = jsonMsg.getString("content");
												listener.onMemberMessage(type, bType, userInfo, content);
												break;
										}
									} else if (type > 10000) {
										// Only whiteboard types ending in 3 are handled; the inner
										// switch then selects on the full type.
										switch (type % 10) {
											case 3:
												DrawElement drawElement;
												ShapeDrawElement shapeDrawElement;
												PathDrawElement pathDrawElement;
												TextDrawElement textDrawElement;
												switch (type) {
													case 10223:
														SynchFileInfo fileInfo = null;
														try {
															// file_info may arrive as a JSON-encoded string or
															// as a nested object, and both shapes become a
															// SynchFileInfo. A parse failure is caught here, and
															// then the listener is not called.
															if (jsonMsg.get("file_info") instanceof String) {
																fileInfo = JSON.parseObject(jsonMsg.getString("file_info"), SynchFileInfo.class);
															} else {
																fileInfo = jsonMsg.getObject("file_info", SynchFileInfo.class);
															}
															if (listener != null) {
																listener.onFileInfoReceived(fileInfo);
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
														break;
													case 10213:
														try {
															// getIntValue gives 0 when current_page is absent,
															// and that 0 is forwarded as the page.
															int currentPage = jsonMsg.getIntValue("current_page");
															if (listener != null) {
																listener.onPageChanged(currentPage);
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
														break;
													case 10203:
														try {
															int currentPage = jsonMsg.getIntValue("current_page");
															// Both file_info and draw_info are optional; a
															// missing part reaches onFullSync as null.
															SynchElementsModel drawInfo = null;
															SynchFileInfo fileInfoFull = null;
															// Parse file_info
															if (jsonMsg.containsKey("file_info")) {
																if (jsonMsg.get("file_info") instanceof String) {
																	fileInfoFull = JSON.parseObject(jsonMsg.getString("file_info"), SynchFileInfo.class);
																} else {
																	fileInfoFull = jsonMsg.getObject("file_info", SynchFileInfo.class);
																}
																Logger.info("sloth 收到全量推送 fileInfo: %s",fileInfoFull);
															}

															// Parse draw_info
															if (jsonMsg.containsKey("draw_info")) {
																if (jsonMsg.get("draw_info") instanceof String) {
																	drawInfo = JSON.parseObject(jsonMsg.getString("draw_info"), SynchElementsModel.class);
																} else {
																	drawInfo = jsonMsg.getObject("draw_info", SynchElementsModel.class);
																}
																// Elements filled in by the generic bean mapping are
																// discarded and rebuilt one by one, so each one
																// becomes the concrete subclass matching its
																// toolType. Elements with any other toolType, or
																// none, are left out.
																drawInfo.setElements(new ArrayList<>());
																JSONObject elementModel = jsonMsg.getJSONObject("draw_info");
																if (elementModel.containsKey("elements")) {
																	JSONArray elementsArray = elementModel.getJSONArray("elements");
																	Logger.info("sloth 收到全量推送 elementsArray: %s",JSON.toJSONString(elementsArray));
																	for (int i = 0; i < elementsArray.size(); i++) {
																		// Each element is parsed twice: first as a base
																		// DrawElement to read toolType, then again as its
																		// concrete class. String entries are parsed
																		// directly, and object entries are re-serialized
																		// first.
																		drawElement=(elementsArray.get(i) instanceof String)?JSON.parseObject((String)elementsArray.get(i),DrawElement.class):JSON.parseObject(JSON.toJSONString(elementsArray.get(i)),DrawElement.class);
																		if("text".equals(drawElement.getToolType())){
																			textDrawElement =(elementsArray.get(i) instanceof String)?JSON.parseObject((String)elementsArray.get(i),TextDrawElement.class):JSON.parseObject(JSON.toJSONString(elementsArray.get(i)),TextDrawElement.class);
																			drawInfo.addElement(textDrawElement);
																		}else if("pen".equals(drawElement.getToolType())||"pencil".equals(drawElement.getToolType())||"marker".equals(drawElement.getToolType())||"eraser".equals(drawElement.getToolType())){
																			pathDrawElement =(elementsArray.get(i) instanceof String)?JSON.parseObject((String)elementsArray.get(i),PathDrawElement.class):JSON.parseObject(JSON.toJSONString(elementsArray.get(i)),PathDrawElement.class);
																			drawInfo.addElement(pathDrawElement);
																		}else if("square".equals(drawElement.getToolType())||"circle".equals(drawElement.getToolType())||"triangle".equals(drawElement.getToolType())||"pentagon".equals(drawElement.getToolType())||"star".equals(drawElement.getToolType())||"arrow".equals(drawElement.getToolType())){
																			shapeDrawElement =(elementsArray.get(i) instanceof String)?JSON.parseObject((String)elementsArray.get(i),ShapeDrawElement.class):JSON.parseObject(JSON.toJSONString(elementsArray.get(i)),ShapeDrawElement.class);
																			drawInfo.addElement(shapeDrawElement);
																		}
																	}
																}
															}

															// 触发完整同步回调
															if (listener != null) {
																// Called even when both parts are null; a parse
																// exception anywhere above skips it entirely.
																listener.onFullSync(fileInfoFull, drawInfo, currentPage);
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
														break;
													// Only the CanvasTransform reading of element_data
													// reaches the listener.
													case 10233:
														DrawElement elementReceived = null;
														if (jsonMsg.get("element_data") instanceof String) {
															elementReceived = JSON.parseObject(jsonMsg.getString("element_data"), DrawElement.class);
														} else {
															elementReceived = jsonMsg.getObject("element_data", DrawElement.class);
														}
														CanvasTransform canvasTransform = null;
														if (jsonMsg.get("element_data") instanceof String) {
															canvasTransform = JSON.parseObject(jsonMsg.getString("element_data"), CanvasTransform.class);
														} else {
															canvasTransform = jsonMsg.getObject("element_data", CanvasTransform.class);
														}
														if (listener != null) {
															listener.onCanvasTransform(canvasTransform);
														}
														break;
													case 10243:
														Logger.debug("sloth 收到添加元素 type: 10243 :  " + jsonMsg.get("element_data"));
														// Same toolType split as the full sync, but
														// delivered one element at a time. An unrecognised
														// toolType produces no callback. A missing
														// element_data makes the getToolType call throw, and
														// the outer catch prints it.
														drawElement=(jsonMsg.get("element_data") instanceof String)?JSON.parseObject(jsonMsg.getString("element_data"),DrawElement.class):jsonMsg.getObject("element_data",DrawElement.class);

														// 检查 toolType 是否有效
														if ("text".equals(drawElement.getToolType())) {
															textDrawElement =(jsonMsg.get("element_data") instanceof String)?JSON.parseObject(jsonMsg.getString("element_data"),TextDrawElement.class):jsonMsg.getObject("element_data",TextDrawElement.class);
															Logger.debug("sloth 收到添加元素 onText:  " + JSON.toJSONString(textDrawElement));
															if (listener != null) {
																listener.onTextElementAdded(textDrawElement);
															}
														}  else if ("pen".equals(drawElement.getToolType()) || "pencil".equals(drawElement.getToolType()) || "marker".equals(drawElement.getToolType()) || "eraser".equals(drawElement.getToolType())) {
															pathDrawElement =(jsonMsg.get("element_data") instanceof String)?JSON.parseObject(jsonMsg.getString("element_data"),PathDrawElement.class):jsonMsg.getObject("element_data",PathDrawElement.class);
															Logger.debug("sloth 收到添加元素 onPathPaint:  " + JSON.toJSONString(pathDrawElement));
															if (listener != null) {
																listener.onPathElementAdded(pathDrawElement);
															}
														} else if  ("square".equals(drawElement.getToolType()) || "circle".equals(drawElement.getToolType()) || "triangle".equals(drawElement.getToolType()) ||
																"pentagon".equals(drawElement.getToolType()) || "star".equals(drawElement.getToolType()) || "arrow".equals(drawElement.getToolType())) {
															shapeDrawElement =(jsonMsg.get("element_data") instanceof String)?JSON.parseObject(jsonMsg.getString("element_data"),ShapeDrawElement.class):jsonMsg.getObject("element_data",ShapeDrawElement.class);
															Logger.debug("sloth 收到添加元素 onShapePaint:  " + JSON.toJSONString(shapeDrawElement));
															if (listener != null) {
																listener.onShapeElementAdded(shapeDrawElement);
															}
														}
														break;
													case 10253:
														break;
													case 10263:
														if (listener != null) {
															// Clear and reset carry no payload; null is passed.
															listener.onCanvasCleared(null);
														}

														break;
													case 10273:
														if (listener != null) {
															listener.onCanvasReset(null);
														}
														break;
													default:
														// other events are passed on with their raw data
														HashMap<String, Object> jsonMap = new HashMap<>();
														jsonMap.put("data", jsonMsg.getString("data"));
														long userId = jsonMsg.getLongValue("user_id");
														RoomMemberModel sender = new RoomMemberModel();
														sender.setUserId(userId);
														listener.onCustomEvent(type, bType, clock, sender, jsonMap);
														break;
												}

												break;
										}
									} else {
										// Room-control messages: replies end in 2 and pushed
										// events end in 3.
										switch (type % 10) {
											case 2:
												switch (type) {
													case 5002:
														listener.onLoginSuccess();
														break;
													case 5012:
														// 创建/加入房间
														listener.onRoomCreated(code, bType, jsonMsg.getObject("room", ChatRoomModel.class));
														break;
													case 5022:
														listener.onJoinInOut(code, bType, jsonMsg.getObject("room", ChatRoomModel.class));
														break;
													case 5032:
														listener.onRoomInfoGot(code, bType, jsonMsg.getObject("room", ChatRoomModel.class));
														break;
													// 5042 reports the updated member and then falls
													// through, so it also produces onResponse like 5052
													// to 5132.
													case 5042: // 更新用户信息
														RoomMemberModel user = jsonMsg.getObject("user", RoomMemberModel.class);
														listener.onMemberUpdated(bType, user);
														// falls through: also reported as a response
													case 5052:
													case 5062:
													case 5072:
													case 5132:
														// The last argument is always 0 for these replies.
														listener.onResponse(code, type, bType, 0);
														break;
													case 5082:
														// Carries the server clock taken from "clock", which
														// is 0 when absent.
														listener.onClockSync(clock);
														break;
												}
												break;
											case 3:
												// 聊天室消息
												switch (type) {
													case 5023: // 加入/离开
														RoomMemberModel userInfo = jsonMsg.getObject("user", RoomMemberModel.class);
														// inout and active count as true only when exactly
														// 1, so a missing field reads as leave and inactive.
														listener.onMemberInOut(bType, userInfo, jsonMsg.getLongValue("host"), jsonMsg.getIntValue("inout") == 1, jsonMsg.getIntValue("active") == 1);
														break;
													case 5043: // 更新用户信息
														listener.onMemberUpdated(bType, jsonMsg.getObject("user", RoomMemberModel.class));
														break;
													case 5053: // 更换房主
														listener.onHostChanged(bType, jsonMsg.getLongValue("host"));
														break;
													case 5063:
														listener.onPermissionChanged(bType, jsonMsg.getIntValue("permission"));
														break;
													case 5073:
														String content = jsonMsg.getString("content");
														listener.onTextReceived(bType, content);
														break;
													case 5093:
														//视频消息
														MsgVideoCall msgVideoCall = jsonMsg.getObject("content", MsgVideoCall.class);
														RoomMemberModel senderVideo = jsonMsg.getObject("user", RoomMemberModel.class);
														// Video calls, like gifts below, are dispatched only
														// when both the content and the sender parse to
														// non-null.
														if (msgVideoCall != null && senderVideo != null) {
															listener.onVideoCallReceived(bType, senderVideo, msgVideoCall);
														}
														break;
													case 5133:
														listener.onRoomUpdate(bType);
														break;
													case 5203:
														// 礼物
														GiftDataModel gift = jsonMsg.getObject("content", GiftDataModel.class);
														RoomMemberModel sender = jsonMsg.getObject("user", RoomMemberModel.class);
														if (gift != null && sender != null) {
															listener.onGiftReceived(bType, sender, gift);
														}
														break;
												}
												break;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// Raw and binary frames are ignored; only text frames are handled.
						@Override
						public void onRawTextMessage(byte[] arg0) {
						}

						@Override
						public void onBinaryMessage(byte[] arg0) {
						}
					});
				} catch (WebSocketException e) {
					// A failure to start connecting is only printed; nothing here schedules a
					// retry.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread. It sends the leave message (type 5021 with inout 0) before
	 * stopping the executor and disconnecting, so the notice goes out while the socket is still
	 * open. Afterwards isConnected returns false because the field is null.
	 */
	public void leaveRoom(final int bType, final long userId, final long roomId) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("type", 5021);
			jsonObj.put("b_type", bType);
			jsonObj.put("user_id", userId);
			jsonObj.put("room_id", roomId);
			jsonObj.put("inout", 0);
			sendText(JSON.toJSONString(jsonObj));
			executor.stop();
			connection.disconnect();
			connection = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues a type 5051 request; it is dropped if not connected when the task runs.
	 */
	public void requestRoomStatus(int bType, long roomId) {
		executor.execute(() -> {if(isConnected()){
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("type", 5051);
				jsonObj.put("b_type", bType);
				jsonObj.put("room_id", roomId);
				sendText(JSON.toJSONString(jsonObj));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}});
	}

	public boolean isConnected() {
		// Reads the field once into a local, so a concurrent null assignment between the null
		// check and the call cannot throw.
		WebSocketConnection current = connection;
		return current != null && current.isConnected();
	}

	public void joinInOutRoom(int bType, long userId, long roomId, boolean inout) {
		Logger.info(logTag + "joinInOutRoom bType: " + bType + " userId: " + userId + " roomId: " + roomId + " joinIn: " + inout);
		// Set immediately, even when leaving (inout false) and even if the send is later dropped,
		// so the room filter takes effect at once. Example: leaving room 42 still sets it to 42.
		joinedRoomId = roomId;
		executor.execute(() -> {
			if (isConnected()) {
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("type", 5021);
					jsonObj.put("b_type", bType);
					jsonObj.put("user_id", userId);
					jsonObj.put("room_id", roomId);
					jsonObj.put("inout", inout ? 1 : 0);
					jsonObj.put("active", 1);
					sendText(JSON.toJSONString(jsonObj));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queues a type 5041 kick for kickUserId in roomId.
	 */
	public void kickUser(int bType, long kickUserId, long roomId) {
		executor.execute(() -> {
			if (isConnected()) {
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("type", 5041);
					jsonObj.put("b_type", bType);
					jsonObj.put("room_id", roomId);
					jsonObj.put("kick_user_id", kickUserId);
					sendText(JSON.toJSONString(jsonObj));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queued type 5001 login with term_type fixed at 2. The server's reply type 5002 is routed to
	 * onLoginSuccess.
	 */
	public void login(long userId, String session) {
		executor.execute(() -> {
			if (isConnected()) {
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("type", 5001);
					jsonObj.put("user_id", userId);
					jsonObj.put("term_type", 2);
					jsonObj.put("session", session);
					sendText(JSON.toJSONString(jsonObj));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Not queued: sent on the caller's thread, with fastjson serializing the gift object inline
	 * under "content".
	 */
	public void sendGift(int bType, long roomId, long sendTo, GiftDataModel gift) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("type", 5201);
			jsonObj.put("b_type", bType);
			jsonObj.put("room_id", roomId);
			jsonObj.put("send_to", sendTo);
			jsonObj.put("content", gift);
			sendText(JSON.toJSONString(jsonObj));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The base fields are written first and the map entries afterwards, so a map key such as
	 * "type" or "room_id" overwrites them. Keys must be Strings: any other key throws
	 * ClassCastException, which is caught, and nothing is sent. "time" is in epoch seconds.
	 */
	public void sendRoomMessage(int msgType, int bType, long roomId, long sendTo, HashMap map) {
		executor.execute(() -> {
			if (isConnected()) {
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("time", System.currentTimeMillis() / 1000L);
					jsonObj.put("type", msgType);
					jsonObj.put("b_type", bType);
					jsonObj.put("room_id", roomId);
					jsonObj.put("send_to", sendTo);
					jsonObj.put("user_id", SessionManager.getInstance().getUserId());
					if (map != null) {
						for (Object key : map.keySet()) {
							String keyName = (String) key;
							jsonObj.put(keyName, map.get(keyName));
						}
					}
					sendText(JSON.toJSONString(jsonObj));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sent on the caller's thread. A null msgVideoCall throws at getMessage_type, which is caught,
	 * and nothing is sent.
	 */
	public void sendVideoCall(int bType, long roomId, long sendTo, MsgVideoCall msgVideoCall) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("type", 5091);
			jsonObj.put("b_type", bType);
			jsonObj.put("room_id", roomId);
			jsonObj.put("send_to", sendTo);
			jsonObj.put("content", msgVideoCall);
			jsonObj.put("message_type", msgVideoCall.getMessage_type());
			sendText(JSON.toJSONString(jsonObj));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reconnects are throttled to one attempt per 5 s. A request inside the window is deferred until
	 * the window ends, with at most one deferred request pending. For example, closes at t=0 s and
	 * 3 s schedule attempts at 0 s and 5 s.
	 * The method is synchronized so that two concurrent closes cannot both pass the time check.
	 */
	public synchronized void tryToReconnect() {
		if (System.currentTimeMillis() - lastReconnectTime < 5 * 1000L) {
			if (!reconnectPending) {
				reconnectPending = true;
				// Example: last attempt at 1000 ms, now 4000 ms, so delay = 5000 - 3000 = 2000 ms.
				final long delay = 5 * 1000L - (System.currentTimeMillis() - lastReconnectTime);
				new Thread(() -> {
					try {
						// Clamped at 0 in case time has moved past the window before the thread
						// started.
						Thread.sleep(Math.max(delay, 0L));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					synchronized (RoomWebSocketClient.this) {
						// Cleared before retrying, so a retry that still lands inside the window
						// can schedule a new deferral.
						reconnectPending = false;
					}
					// Re-runs the full check; lastReconnectTime changes only when an attempt is
					// actually made.
					tryToReconnect();
				}).start();
			}
			return;
		}
		Logger.debug(logTag + "tryToReconnect isConnected: " + isConnected());
		// A call while already connected does nothing and leaves the timestamp unchanged.
		if (!isConnected()) {
			lastReconnectTime = System.currentTimeMillis();
			// Replacement runs on the executor after earlier queued tasks. The old connection is
			// disconnected only if it still reports connected.
			executor.execute(() -> {
				if (connection != null) {
					if (isConnected()) {
						try {
							connection.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					connection = null;
				}
				connection = new WebSocketConnection();
				// connect queues its own task behind this one, so it runs against the new
				// connection set just above.
				connect();
			});
		}
	}
}
