/*
 * Body of a video message. It adds duration, video type, current position, a local thumbnail path
 * and frame size to the file fields inherited from MessageFileBody. gainWsSendBody returns a new
 * copy built by the copy constructor, which clears the thumbnail path and leaves the instance kept
 * locally unchanged. The Parcel constructor and writeToParcel share one field order, with the
 * video and file fields ahead of the base fields.
 */
package com.fenvirel.im.chat.chatbodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageChatBody;
import com.fenvirel.im.chat.MessageFileBody;

import com.fenvirel.im.chat.MessageType;
/**
 * 实体视频消息
 * 
 *
 */
public class MsgVideo extends MessageFileBody implements Parcelable{
	
	
	 /**
	  * Fixed to MSG_VIDEO unless read from a Parcel.
	  */
	 private int message_type = MessageType.MSG_VIDEO;
	 private int length;
	 
	 private int video_type; //视频类型
	 private int current_times;
	 private String local_thumbnail_url;
	 /**
	  * Width and height default to 480 by 480 until set or read from a Parcel.
	  */
	 private int width = 480;
	 private int height = 480;
	 
	 /**
	  * Sets only file details and duration. The ids, group flag and frame size keep their
	  * defaults.
	  */
	 public MsgVideo(String filename, String remote_url, long file_size, int length, String local_url){
		 this.filename = filename;
		 this.remote_url = remote_url;
		 this.file_size = file_size;
		 this.length = length;
		 this.local_url = local_url;
	 }
	 
	 /**
	  * The copy carries the video fields set here but sets the local thumbnail path to null, so
	  * that path stays with the original.
	  */
	 public MsgVideo(MsgVideo body){
		 super(body);
		 setLocal_thumbnail_url(null);
		 this.video_type = body.getVideo_type();
		 this.current_times = body.getCurrent_times();
		 this.length = body.getLength();
		 this.width=body.getWidth();
		 this.height=body.getHeight();
	 }
	 
	 public MsgVideo(){
	 }
	 
	 public int getMessage_type() {
		return message_type;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	public int getIs_troop() {
		return is_troop;
	}

	public void setIs_troop(int is_troop) {
		this.is_troop = is_troop;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getVideo_type() {
		return video_type;
	}

	public void setVideo_type(int video_type) {
		this.video_type = video_type;
	}

	public int getCurrent_times() {
		return current_times;
	}

	public void setCurrent_times(int current_times) {
		this.current_times = current_times;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * local_url is an inherited field. Its accessors here read and write it directly.
	 */
	public String getLocal_url() {
		return local_url;
	}

	public void setLocal_url(String local_url) {
		this.local_url = local_url;
	}

	
	public String getLocal_thumbnail_url() {
		return local_thumbnail_url;
	}

	public void setLocal_thumbnail_url(String local_thumbnail_url) {
		this.local_thumbnail_url = local_thumbnail_url;
	}

	
	/**
	 * Each call builds a new copy, so the sent body never shares state with this instance or
	 * carries its thumbnail path.
	 */
	@Override
	public MessageChatBody gainWsSendBody() {
		return new MsgVideo(this);
	}


	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<MsgVideo> CREATOR = new Creator<MsgVideo>() {
		public MsgVideo[] newArray(int size) {
			return new MsgVideo[size];
		}

		public MsgVideo createFromParcel(Parcel in) {
			return new MsgVideo(in);
		}
	};

	/**
	 * Reads the video fields, then the file fields, then the base fields, in exactly the order
	 * writeToParcel writes them.
	 */
	private MsgVideo(Parcel in) {
		message_type = in.readInt();	//message_body类型
		length = in.readInt();			//视频时间
		video_type = in.readInt();		//视频类型
		current_times = in.readInt();	//当前时间
		is_encrypt = in.readInt();		//消息是否经过加密
		filename = in.readString();		//消息文件名字
		remote_url = in.readString();	//消息远程地址
		file_size = in.readLong();		//消息字节大小
		local_url = in.readString();	//消息本地地址
		type = in.readInt();			//消息类型
		is_troop = in.readInt();		//是否群消息
		sender_id = in.readLong();		//发送者id
		receiver_id = in.readLong();	//接收者id
		content = in.readString();		//消息文本
		uuid = in.readString();			//消息唯一标识符
		local_thumbnail_url = in.readString();//视频缩略图地址
		topic_type = in.readInt();
		topic_uuid = in.readString();
		// Width and height come after the topic fields on both sides, and moving them on one side
		// only would misread everything after them.
		width = in.readInt();
		height = in.readInt();
		limit_type = in.readInt();
		limit_time = in.readLong();
		nickname = in.readString();
		headicon = in.readString();
		user_type=in.readInt();
		anchor_type=in.readInt();
		coin_type=in.readInt();
		coin=in.readInt();
	}

	/**
	 * The order must mirror the Parcel constructor field for field, including is_encrypt between
	 * current_times and filename.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(message_type);
		dest.writeInt(length);
		dest.writeInt(video_type);
		dest.writeInt(current_times);
		dest.writeInt(is_encrypt);
		dest.writeString(filename);
		dest.writeString(remote_url);
		dest.writeLong(file_size);
		dest.writeString(local_url);
		dest.writeInt(type);
		dest.writeInt(is_troop);
		dest.writeLong(sender_id);
		dest.writeLong(receiver_id);
		dest.writeString(content);
		dest.writeString(uuid);
		dest.writeString(local_thumbnail_url);
		dest.writeInt(topic_type);
		dest.writeString(topic_uuid);
		dest.writeInt(width);
		dest.writeInt(height);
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
