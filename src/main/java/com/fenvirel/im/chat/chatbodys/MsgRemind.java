/*
 * Body of a reminder message, the form MsgRecall.transferToRemindSloth gives a recalled message.
 * It adds only message_type to the base fields and is written to and read from a Parcel in one
 * fixed order.
 */
package com.fenvirel.im.chat.chatbodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageChatBody;

import com.fenvirel.im.chat.MessageType;
/**
 * 提醒消息
 * 
 *
 */
public class MsgRemind extends MessageChatBody implements Parcelable {
	
	 /**
	  * Set to MSG_REMIND, and transferToRemindSloth relies on it when it creates a reminder. The
	  * Parcel constructor overwrites it.
	  */
	 private int message_type = MessageType.MSG_REMIND;
	 
	 public MsgRemind() {
		}
	 
	public int getMessage_type() {
		return message_type;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}
	
	/**
	 * Returns null instead of a body, unlike the text, recall and video bodies.
	 */
	@Override
	public MessageChatBody gainWsSendBody() {
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<MsgRemind> CREATOR = new Creator<MsgRemind>() {
		public MsgRemind[] newArray(int size) {
			return new MsgRemind[size];
		}

		public MsgRemind createFromParcel(Parcel in) {
			return new MsgRemind(in);
		}
	};

	/**
	 * message_type is read first and again after uuid, matching its two writes in writeToParcel.
	 * The second read replaces the first.
	 */
	private MsgRemind(Parcel in) {
		message_type = in.readInt();						//message_body类型
		type = in.readInt();							//消息类型
		is_troop = in.readInt();						//是否群消息
		sender_id = in.readLong();						//发送者id
		receiver_id = in.readLong();					//接收者id
		content = in.readString();						//消息文本
		uuid = in.readString();							//消息唯一标识符
		message_type = in.readInt();					//message_body类型
		topic_type = in.readInt();
		topic_uuid = in.readString();
		limit_type = in.readInt();
		limit_time = in.readLong();
		nickname = in.readString();
		headicon = in.readString();
		user_type=in.readInt();
		anchor_type=in.readInt();
		coin_type=in.readInt();
		coin=in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here and in the Parcel constructor must stay the same, including the
		// second message_type after uuid.
		dest.writeInt(message_type);
		dest.writeInt(type);
		dest.writeInt(is_troop);
		dest.writeLong(sender_id);
		dest.writeLong(receiver_id);
		dest.writeString(content);
		dest.writeString(uuid);
		dest.writeInt(message_type);
		dest.writeInt(topic_type);
		dest.writeString(topic_uuid);
		dest.writeInt(limit_type);
		dest.writeLong(limit_time);
		dest.writeString(nickname);
		dest.writeString(headicon);
		dest.writeInt(user_type);
		dest.writeInt(anchor_type);
		dest.writeInt(coin_type);
		dest.writeInt(coin);

	}

}
