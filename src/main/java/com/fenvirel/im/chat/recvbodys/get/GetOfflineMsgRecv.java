/*
 * Unpacks a batch of offline messages carried in one reply and hands each one to the database
 * thread. InsertToDb first runs the superclass step. Then, only when error is 0, it walks
 * off_message and reads each entry's integer type. It parses the entry's JSON text into the
 * matching typed class, puts it on the matching FeedbackQueue queue and signals
 * MsgSaveThread.receiveDbHandler. After the batch it signals ChatSocketThread.sendHandler, and the
 * Parcelable methods carry only type, error and uuid.
 */
package com.fenvirel.im.chat.recvbodys.get;

import app.util2.Logger;

import app.im.queue.FeedbackQueue;

import android.os.Parcel;
import android.os.Parcelable;

import app.im.socket.ChatSocketThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.chatbodys.ChatMsgOffline;
import com.fenvirel.im.chat.chatbodys.TroopMsgOffline;
import com.fenvirel.im.chat.chatroombodys.ChatRoomMsgOffline;
import com.fenvirel.im.chat.recvbodys.OfflineGetMsgRecv;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.service.MsgSaveThread;

import java.util.ArrayList;

public class GetOfflineMsgRecv extends MessageGetBody implements Parcelable {
	private int type = 9062;
	/**
	 * Starts at -10000, so the batch is dispatched only when the reply explicitly sets error to 0.
	 */
	private int error = -10000;
	/**
	 * Held only in memory: writeToParcel skips it, so a copy rebuilt from a Parcel has a null list
	 * and dispatches nothing, though it still sends the final signal.
	 */
	private transient ArrayList<Object> off_message;
	/**
	 * Not parcelled; a rebuilt copy returns to 1 because field initializers run before the Parcel
	 * constructor body.
	 */
	public transient int insertType = 1;
	public transient int getMsgType = 1;

	public GetOfflineMsgRecv() {
	}

	@Override
	public void InsertToDb(SlothGet full, SlothGet unread) throws DatabaseException {
		super.InsertToDb(full, unread);
		if (error == 0 && this.off_message != null && !off_message.isEmpty()) {
			int offlinesize = off_message.size();
			for (int j = 0; j < offlinesize; j++) {
				JSONObject obj = null;
				String s = null;
				// The entry is turned back into text so that each branch can build a fresh typed
				// object with JSON.parseObject rather than reuse the raw map.
				s = ((JSONObject) off_message.get(j)).toJSONString();
				Logger.log("sloth,  离线消息---->>离线消息内容： " + off_message.get(j));
				obj = (JSONObject) off_message.get(j);
				// An entry with a non-integer "type" is skipped; later entries are still
				// dispatched and message 108 is still sent.
				if (!(obj.getObject("type", Object.class) instanceof Integer))
					continue;
				Integer offlinetype = obj.getInteger("type");  //获取离线消息类型
				// Each known type pairs one queue with one handler code: 8001 with 6, 8019 with 7,
				// 8027 with 8 and 8051 with 9. The object is offered before the empty message is
				// sent, so it is already queued when the signal is delivered.
				if (offlinetype == 8001) {
					try {
						Logger.log("sloth, WS接受到好友离线消息，交给DB线程handler!");
						// A parse exception affects only this entry: the catch logs it and the
						// loop continues with the next one.
						ChatMsgOffline offlineChatMsg = JSON.parseObject(s, ChatMsgOffline.class);
						if (offlineChatMsg != null) {
							FeedbackQueue.offlineChatMsgQueue.offer(offlineChatMsg);
							MsgSaveThread.receiveDbHandler.sendEmptyMessage(6);   //将消息分发到DB线程handler，添加到DB线程handerMessageQueue中
						}
					} catch (Exception e) {
						e.printStackTrace();
						Logger.log("sloth, 接收到好友离线消息，解析错误！");
					}

				} else if (offlinetype == 8019) {
					try {
						Logger.log("sloth, WS接受到群离线消息，交给DB线程handler!");
						TroopMsgOffline offlineChatMsg = JSON.parseObject(s, TroopMsgOffline.class);
						if (offlineChatMsg != null) {
							FeedbackQueue.offlineTroopMsgQueue.offer(offlineChatMsg);
							MsgSaveThread.receiveDbHandler.sendEmptyMessage(7);   //将消息分发到DB线程handler，添加到DB线程handerMessageQueue中
						}
					} catch (Exception e) {
						e.printStackTrace();
						Logger.log("sloth, 接收到群离线消息，解析错误！");
					}

				} else if (offlinetype == 8027) {
					try {
						Logger.log("sloth, WS接受到Get异步离线消息，交给DB线程handler!");
						OfflineGetMsgRecv getContentMsg = JSON.parseObject(s, OfflineGetMsgRecv.class);
						if (getContentMsg != null) {
							FeedbackQueue.offlineGetMsgQueue.offer(getContentMsg);
							MsgSaveThread.receiveDbHandler.sendEmptyMessage(8);  //将消息分发到DB线程handler，添加到DB线程handerMessageQueue中
						}
					} catch (Exception e) {
						e.printStackTrace();
						Logger.log("sloth, 接收到Get异步离线消息，解析错误！");
					}

				} else if (offlinetype == 8051) {
					try {
						ChatRoomMsgOffline roomMsg = JSON.parseObject(s, ChatRoomMsgOffline.class);
						if(roomMsg != null) {
							FeedbackQueue.offlineChatRoomMsgQueue.offer(roomMsg);
							MsgSaveThread.receiveDbHandler.sendEmptyMessage(9);   //将消息分发到DB线程handler，添加到DB线程handerMessageQueue中
						}
						Logger.log("sloth, WS接受到ChatRoom离线消息，交给DB线程handler!");
					}catch (Exception e) {
						e.printStackTrace();
						Logger.log("sloth, WS接受到ChatRoom离线消息，解析错误!");
					}
				} else {
					Logger.log("sloth, 离线消息大类异常： " + offlinetype);
				}
			}//离线的for循环结束
		}
		// Sent whether error was 0 or not and whether any entry was queued, as long as nothing
		// above threw. For example, a reply with error -10000 and three entries queues nothing but
		// still sends 108.
		ChatSocketThread.sendHandler.sendEmptyMessage(108);
	}

	/**
	 * Reads type, error, then the inherited uuid, in the same order writeToParcel writes them;
	 * changing one side alone shifts every later value.
	 */
	private GetOfflineMsgRecv(Parcel in) {
		type = in.readInt();
		error = in.readInt();
		uuid = in.readString();
	}

	@Override
	public int getInsertType() {
		return insertType;
	}

	@Override
	public int getGetMsgType() {
		return getMsgType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public ArrayList<Object> getOff_message() {
		return off_message;
	}

	public void setOff_message(ArrayList<Object> off_message) {
		this.off_message = off_message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(error);
		dest.writeString(uuid);
	}

	public static final Parcelable.Creator<GetOfflineMsgRecv> CREATOR = new Creator<GetOfflineMsgRecv>() {
		@Override
		public GetOfflineMsgRecv[] newArray(int size) {
			return new GetOfflineMsgRecv[size];
		}

		@Override
		public GetOfflineMsgRecv createFromParcel(Parcel in) {
			return new GetOfflineMsgRecv(in);
		}
	};

	@Override
	public void setInsertType(int type) {
		this.insertType = type;
	}

	@Override
	public void setGetMsgType(int type) {
		this.getMsgType = type;
	}
}
