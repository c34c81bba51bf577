/*
 * Carries a message's unique id and status as a Parcelable, so delivery feedback can be passed in
 * an Intent or across processes. The convenience constructor copies both values from a SlothMsg.
 */
package com.fenvirel.im.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.table.SlothMsg;

/**
 * 消息反馈的信息类。
 */
public class SlothMsgFeedBack implements Parcelable{

	public SlothMsgFeedBack(){}
	public SlothMsgFeedBack(SlothMsg slothMsg){
		// Only the id and status are copied; the SlothMsg itself is not kept.
		setMsgUniqueId(slothMsg.getMsgUniqueId());
		setMsgStatus(slothMsg.getMsgStatus());
	}
	/**
	 * 消息的唯一标识id.
	 */
	String msgUniqueId;
	/**
	 * 消息反馈的状态.
	 */
	int msgStatus;

	public int getMsgStatus() {
		return msgStatus;
	}

	public String getMsgUniqueId() {
		return msgUniqueId;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	public void setMsgUniqueId(String msgUniqueId) {
		this.msgUniqueId = msgUniqueId;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (string, then int) must match the read order in the Parcel constructor,
		// or the fields are read back garbled.
		dest.writeString(msgUniqueId);
		dest.writeInt(msgStatus);		
	}
	private SlothMsgFeedBack(Parcel in){
		msgUniqueId = in.readString();
		msgStatus = in.readInt();
	}
	public static final Parcelable.Creator<SlothMsgFeedBack> CREATOR
        = new Parcelable.Creator<SlothMsgFeedBack>() {
		@Override
		public SlothMsgFeedBack createFromParcel(Parcel in) {
		    return new SlothMsgFeedBack(in);
		}
		@Override
		public SlothMsgFeedBack[] newArray(int size) {
		    return new SlothMsgFeedBack[size];
		}
	};
	

}
