/*
 * Wraps an Autobahn WebSocketConnection as a chat room client, running every connect, send and
 * disconnect as a task on one SerialExecutor so they happen one at a time in call order. enterRoom
 * stores the room and opens the socket to its URL; the send methods reopen a closed socket first,
 * then write JSON text frames. Incoming text frames are dispatched on their integer "type" field
 * to ChatRoomListener callbacks, several of them filtered to the current room id. The state field
 * is shared between executor tasks and socket callbacks, and enterRoom must come before anything
 * that reads room.
 */
package com.fenvirel.im.chatroom;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.live.model.LiveItemChatBean;
import com.fenvirel.live.model.LiveUserInfoModel;
import com.fenvirel.utils.CheckUtils;

import chatroom.SerialExecutor;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;

import org.kymjs.kjframe.c.c_2;

public class WebSocketChatRoomClient implements ChatRoomClient {
	
	/**
	 * Assigned by enterRoom on the caller's thread; executor tasks and socket callbacks read its
	 * URL and room id.
	 */
	private ChatRoom room;
	private ChatRoomListener listener;
	private WebSocketConnection connection;
	/**
	 * Volatile because socket callbacks write it while an executor task polls it in
	 * reconnectIfNeeded.
	 */
	private volatile ConnectionState state;
	private final SerialExecutor executor=new SerialExecutor();
	private boolean canCreateRoom=false;
	
	
	public WebSocketChatRoomClient(ChatRoomListener listener,
			boolean mustConnected,boolean canCreateRoom) {
		this.listener=listener;
		
		this.canCreateRoom=canCreateRoom;
		state=ConnectionState.NEW;
		this.executor.start();
		// Queued as the first task, so every later task runs after connection has been created.
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				
				connection=new WebSocketConnection();
			}
		});
	}
	
	/**
	 * Sends a frame with fields type, user_id and room_id; for example joinRoom(1, 42, "r1") sends
	 * type 1, user_id 42 and room_id "r1".
	 */
	public void joinRoom(final int type, final long userId, final String roomId) {
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Runs before the guard so a closed socket gets one attempt to reopen and state
				// has a chance to reach CONNECTED.
				reconnectIfNeeded(connection.isConnected());
				// Anything that fails this guard is dropped without notice: non-positive type or
				// userId, a null roomId, or a socket that did not open.
				if (connection!=null && state==ConnectionState.CONNECTED
						&& type>0 && userId>0 && roomId!=null) {

					try {
						JSONObject jsonObject=new JSONObject();
						
						jsonObject.put("type", type);
						jsonObject.put("user_id", userId);
						jsonObject.put("room_id", roomId);
						System.out.println("connectToRoom"+JSON.toJSONString(jsonObject));
						connection.sendTextMessage(JSON.toJSONString(jsonObject));
					}catch(Exception e){
						e.printStackTrace();
			
					}
				}
			}
		});
	}
	
	/**
	 * room is set at once, but the connect that reads room.getUrl() runs later on the executor.
	 */
	public void enterRoom(ChatRoom room){
		this.room=room;
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				connect();
			}
		});

	}
	
	/**
	 * disconnect is queued before shutdown is called, so it is placed after any tasks already
	 * queued.
	 */
	public void close() {
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				disconnect();
			}
		});
		executor.shutdown();
	}
	
	/**
	 * The whole bean is serialized as the frame, so its JSON fields are exactly what the server
	 * receives.
	 */
	public void sendMessage(final LiveItemChatBean itemChatBean) {
		
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
								
				// A closed socket is reconnected first. Messages are sent only if the socket is then
				// open; otherwise they are discarded.
				if (connection!=null) {
					try {
						reconnectIfNeeded(connection.isConnected());
						if (state!=ConnectionState.CONNECTED) {
							return;
						}
						System.out.println("connectToRoom"+JSON.toJSONString(itemChatBean));
						connection.sendTextMessage(JSON.toJSONString(itemChatBean));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}


	/**
	 * Builds a type 6017 frame from the entered room's id plus user, gift id and count; any
	 * exception is printed and the task ends.
	 */
	public void sendGift(final long userId,final long giftId,final int giftNum){
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				try{
					reconnectIfNeeded(connection.isConnected());
					
					JSONObject jsonObject=new JSONObject();
					
					jsonObject.put("type", 6017);
					jsonObject.put("room_id", room.getRoomId());
					jsonObject.put("user_id", userId);
					jsonObject.put("gift_id", giftId);
					jsonObject.put("gift_num", giftNum);
					c_2.a("livechat,----send gift notification: "+JSON.toJSONString(jsonObject));
					connection.sendTextMessage(JSON.toJSONString(jsonObject));
				
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * Builds a type 6010 frame carrying the entered room's id and the method value.
	 */
	public void sendSupport(final int method){
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				try{
					reconnectIfNeeded(connection.isConnected());
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("type", 6010);
					jsonObject.put("room_id", room.getRoomId());
					jsonObject.put("method", method);
					c_2.a("livechat,----send surpport: "+JSON.toJSONString(jsonObject));
					connection.sendTextMessage(JSON.toJSONString(jsonObject));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Also requires canCreateRoom from the constructor; the room id comes from the entered room,
	 * not from a parameter.
	 */
	public void createRoom(final int type,final long userId) {
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				reconnectIfNeeded(connection.isConnected());
				if (connection!=null 
						&& state==ConnectionState.CONNECTED && canCreateRoom
						&& type>0
						&& userId>0
						) {

					try {
						JSONObject jsonObject=new JSONObject();
						
						jsonObject.put("type", type);
						jsonObject.put("user_id", userId);
						jsonObject.put("room_id", room.getRoomId());
						System.out.println("sendCreateChatRoom"+JSON.toJSONString(jsonObject));
						connection.sendTextMessage(JSON.toJSONString(jsonObject));
					}catch(Exception e){
						e.printStackTrace();
			
					}
				}
			}
		});
		
	}
	
	
	/**
	 * state becomes CONNECTED only in onOpen, and CLOSED or ERROR when opening fails. Guarded sends
	 * skip their message only if it is not open within 5 s.
	 */
	private void reconnectIfNeeded(boolean connected){
		if (!connected) {
			connect();
			
			// give the connection time to open before sending
			try{
				// Waits at most 25 × 200 ms and stops early once state leaves NEW; if onOpen fires
				// after 500 ms, the loop ends after its third sleep, at 600 ms.
				for (int i = 0; i < 25 && state == ConnectionState.NEW; i++) {
					Thread.sleep(200);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void connect() {
		// Reset to NEW first so the wait loop in reconnectIfNeeded tracks this attempt rather than
		// an earlier result.
		state=ConnectionState.NEW;
		try{
			connection.connect(room.getUrl(), new WebSocket.ConnectionHandler() {
			
				@Override
				public void onOpen() {
					state=ConnectionState.CONNECTED;
					if(listener!=null){
						listener.onConnectionChanged(true);	
					}
					c_2.a("sloth, liveChat-----onOpen");
				}
			
				@Override
				public void onTextMessage(String payload) {
		
					c_2.a("sloth, liveChat-----onTextMessage:   "+payload);
					// Any received frame marks the connection CONNECTED, not only onOpen.
					state=ConnectionState.CONNECTED;
					if(payload!=null&&payload.length()>0){
						try {
							JSONObject jsonObject=JSON.parseObject(payload);
							
							Object o=jsonObject.getObject("type", Object.class);
							// Only an Integer type is handled; a quoted or non-integer type makes
							// the frame be ignored.
							if (o instanceof Integer==false) {
								return;
							}
							Integer type=jsonObject.getInteger("type");
							
							if (type==null) {
								return;
							}
							//handle according to type value
							switch (type) {
							
							case 6009:
								if(listener!=null){
									listener.onLiveStatus(9999);
								}
								break;
							case 6006:
								if(listener!=null){
									// Unboxed into int, so a missing "error" field throws and is
									// caught below, dropping the frame.
									int error=jsonObject.getInteger("error");
									listener.onLiveStatus(error);
								}
								break;
							case 6005:
								if (listener!=null) {
									// The full payload is parsed again as a chat bean and flagged
									// as not from this client before delivery.
									LiveItemChatBean itemChatBean=JSON.parseObject(payload, LiveItemChatBean.class);
									if (itemChatBean!=null) {
										itemChatBean.setIsFromSelf(false);
										listener.onChatMessage(itemChatBean);	
									}
								}
								
								break;
							
							case 6019:
								//receive a gift send notification from other user
								if (listener!=null) {
									final int giftNum=jsonObject.getInteger("gift_num");
									LiveUserInfoModel userInfo=JSON.parseObject(jsonObject.getString("user_info"), LiveUserInfoModel.class);
									final String roomID=jsonObject.getString("room_id");
									final long giftId=jsonObject.getLong("gift_id");
									// Delivered only when user_info parses, room_id matches the
									// current room and gift_num is positive.
									if(userInfo!=null && room!=null && CheckUtils.isNotEmpty(room.getRoomId()) && room.getRoomId().equals(roomID) && giftNum>0){
										listener.onGiftReceived(userInfo,roomID,giftId, giftNum);
									}									
								}
								
								break;
							case 6012:
								if (listener!=null) {
									String rid=jsonObject.getString("room_id");
									long supportNum=jsonObject.getLong("support_nums");
									if (room!=null && CheckUtils.isNotEmpty(room.getRoomId()) && room.getRoomId().equals(rid)) {
										listener.onSupportChanged(rid,supportNum);
									}
								}
								break;
							case 6015:
								if(listener!=null){
									String rid=jsonObject.getString("room_id");
									long visitorNums=jsonObject.getLong("visitor_num");
									LiveUserInfoModel userInfo=JSON.parseObject(jsonObject.getString("user_info"), LiveUserInfoModel.class);
									if (room!=null && CheckUtils.isNotEmpty(room.getRoomId()) && room.getRoomId().equals(rid) && userInfo!=null) {
										listener.onVisitorJoined(rid,visitorNums,userInfo);
									}
								}
								
								break;
							case 6016:
								if(listener!=null){
									String rid=jsonObject.getString("room_id");
									long visitorNums=jsonObject.getLong("visitor_num");
									long userId=jsonObject.getLong("user_id");
									// Visitor counts in 6015 and 6016 are passed on only when
									// room_id equals the current room id.
									if (room!=null && CheckUtils.isNotEmpty(room.getRoomId()) && room.getRoomId().equals(rid)) {
										listener.onVisitorLeft(rid,visitorNums,userId);
									}
								}
								break;
							case 6018:
	
								if (listener!=null) {
									int error = jsonObject.getInteger("error");
									// Here the id passed on comes from the "uuid" field and is
									// only required to be non-empty, not to match the room.
									String rid=jsonObject.getString("uuid");
									if (room!=null && CheckUtils.isNotEmpty(room.getRoomId()) && CheckUtils.isNotEmpty(rid)) {
										listener.onLeaveRoomResult(error,rid);
									}
								}
								
								break;
							case 6002:
								
								if (listener!=null) {
									int error=jsonObject.getInteger("error");
									if (listener!=null) {
										listener.onEnterRoomResult(error);
									}
	
								}
								
								break;
								
							case 6004:
	
								if (listener!=null) {
									int err=jsonObject.getInteger("error");
									if (listener!=null) {
										listener.onCreateRoomResult(err);
									}
	
								}
	
	
								break;
								
							
							default:
								break;
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				
				}
			
				@Override
				public void onRawTextMessage(byte[] payload) {
				}
			
				@Override
				public void onClose(int code, String reason) {
					// After a close, the next guarded send reopens the socket through
					// reconnectIfNeeded.
					state=ConnectionState.CLOSED;
					if(listener!=null){
						listener.onConnectionChanged(false);	
					}
					c_2.a("sloth, liveChat-----onClose");
				}
			
				@Override
				public void onBinaryMessage(byte[] payload) {
				}
			});
		}catch(Exception e){
			// With ERROR set, the wait loop in reconnectIfNeeded ends at once because state is no
			// longer NEW.
			state=ConnectionState.ERROR;
			e.printStackTrace();
			
		}
	}
	
	/**
	 * Sends a type 6013 frame before closing; that send has its own try so a failure there still
	 * lets the socket be disconnected.
	 */
	private void disconnect() {
		
		try {
			if (connection!=null) {
				try {
					JSONObject jsonObject=new JSONObject();
					
					jsonObject.put("type", 6013);
					connection.sendTextMessage(JSON.toJSONString(jsonObject));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				connection.disconnect();
				connection=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set even when disconnecting threw, so state always ends CLOSED after this method.
		state=ConnectionState.CLOSED;
	}
	
	private enum ConnectionState{
		NEW,
		CONNECTED,
		CLOSED,
		ERROR
	}
}
