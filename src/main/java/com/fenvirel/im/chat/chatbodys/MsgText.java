/*
 * Body of a plain text message. The constructors fill sender, receiver, content and the group
 * flag. gainWsSendBody hands out this same instance, and the Parcel constructor and writeToParcel
 * share one field order.
 */
package com.fenvirel.im.chat.chatbodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageChatBody;

import com.fenvirel.im.chat.MessageType;
/**
 * 单行文本消息实体
 * 
 *
 */
public class MsgText extends MessageChatBody implements Parcelable{
	
	 /**
	  * Fixed to MSG_TEXT for every instance not built from a Parcel.
	  */
	 private int message_type = MessageType.MSG_TEXT;
	 
	public int getMessage_type() {
		 return message_type;
	}
	
	 public MsgText(){
	 }
	 
	 public MsgText(String content){
		 this.content = content;
	 }
	 
	 /**
	  * The int ids widen into the long sender and receiver fields, which the Parcel code reads
	  * with readLong.
	  */
	 public MsgText(int sender_id ,int receiver_id, String content){
		 this.sender_id = sender_id;
		 this.receiver_id = receiver_id;
		 this.content = content;
	 }
	 
	 /**
	  * is_troop uses the convention seen in MsgRecall, where 1 marks a group message.
	  */
	 public MsgText(int sender_id ,int receiver_id, String content, int is_troop){
		 this.sender_id = sender_id;
		 this.receiver_id = receiver_id;
		 this.is_troop = is_troop;
		 this.content = content;
	 }
	 /**
	  * Copies only what the base copy constructor copies. message_type comes from the initializer.
	  */
	 public MsgText(MsgText body) {
		 super(body);
		}
	 
	 public String getContent() {
		return content;
	 }
	 
	 public int getIs_troop() {
			return is_troop;
		}

	public void setIs_troop(int is_troop) {
			this.is_troop = is_troop;
		}

	public void setMessage_type(int message_type) {
			this.message_type = message_type;
		}

	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * Returns this instance, so changes made later by the caller also reach the body being sent.
	 */
	@Override
	public MessageChatBody gainWsSendBody() {
		return this;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<MsgText> CREATOR = new Creator<MsgText>() {
		public MsgText[] newArray(int size) {
			return new MsgText[size];
		}

		public MsgText createFromParcel(Parcel in) {
			return new MsgText(in);
		}
	};

	/**
	 * Reads the fields in the same order writeToParcel writes them. Any field added must go at the
	 * same spot on both sides.
	 */
	private MsgText(Parcel in) {
		message_type = in.readInt();			//message_body类型
		type = in.readInt();							//消息类型
		is_troop = in.readInt();				//是否群消息
		sender_id = in.readLong();			//发送者id
		receiver_id = in.readLong();		//接收者id
		content = in.readString();				//消息文本
		uuid = in.readString();						//消息唯一标识符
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
		dest.writeInt(message_type);
		dest.writeInt(type);
		dest.writeInt(is_troop);
		dest.writeLong(sender_id);
		dest.writeLong(receiver_id);
		dest.writeString(content);
		dest.writeString(uuid);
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
	
	/**
	 * Joins six fields with "--|--". For type 1, group flag 0, sender 10, receiver 20 and content
	 * "hi", the result is 1--|--<message_type>--|--0--|--10--|--20--|--hi.
	 */
	@Override
	public String toString() {
		return type+"--|--"+message_type+"--|--"+is_troop+"--|--"+sender_id+"--|--"+receiver_id+"--|--"+content;
	}
}
