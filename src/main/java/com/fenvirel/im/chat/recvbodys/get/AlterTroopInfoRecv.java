/*
 * Carries a pushed change to a group's name. InsertToDb runs the base handling first, then, only
 * when isIncrementMsg() holds and content is non-null, broadcasts the intent built by
 * gainNewConversationNameChange and writes the new name with troop_version_id through ImDbOpera.
 * The class is Parcelable, and its private constructor must read fields in the same order that
 * writeToParcel writes them.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;

/** 修改群信息 **/
public class AlterTroopInfoRecv extends MessageGetBody		 implements Parcelable{
	
	/**
	 * These hide the base class fields of the same name, and the getType and getError overrides
	 * below read and write these copies.
	 */
	private int type = 9078;
 	private int error = -10000;
	
	/**
	 * Transient, so Java serialization skips them, and they are not parcelled either, so after
	 * unparcelling they return to these defaults.
	 */
	public transient int insertType = 1;
	public transient int getMsgType = 1;
	public transient boolean isNeedUpdateVersion = false;
	
	//修改后的群名称
	private String content;
	//修改的标志
	private int tag;
	private long troop_id;
	private int troop_version_id;
	
	
	public AlterTroopInfoRecv() {}

	/**
	 * Reads in exactly the writeToParcel order: type, error, troop_id, content, tag,
	 * troop_version_id, uuid. Reordering either side alone shifts every later value. version_id is
	 * not carried.
	 */
	private AlterTroopInfoRecv(Parcel in) {
		this.type = in.readInt();
		this.error = in.readInt();
		this.troop_id = in.readLong();
		this.content = in.readString();
		this.tag = in.readInt();
		this.troop_version_id = in.readInt();
		this.uuid = in.readString();
	}

	@Override
	public int getInsertType() {
		return insertType;
	}
	@Override
	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	
	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	@Override
	public int getError() {
		return error;
	}

	@Override
	public void setError(int error) {
		this.error = error;
	}

	@Override
	public int getGetMsgType() {
		return getMsgType;
	}

	@Override
	public void setGetMsgType(int getMsgType) {
		this.getMsgType = getMsgType;
	}

	@Override
	public int getVersion_id() {
		return version_id;
	}
	
	@Override
	public void setVersion_id(int version_id) {
		this.version_id = version_id;
	}
	
	
	public int getTroop_version_id() {
		return troop_version_id;
	}

	public void setTroop_version_id(int troop_version_id) {
		this.troop_version_id = troop_version_id;
	}

	@Override
	public boolean isNeedUpdateVersion() {
		return isNeedUpdateVersion;
	}
	@Override
	public void setIsNeedUpdateVersion(boolean b) {
		this.isNeedUpdateVersion = b;
	}

	@Override
	public void InsertToDb(SlothGet send,SlothGet respond) throws DatabaseException{
		super.InsertToDb(send, respond);
		 
		// Both steps need an incremental message and a non-null content, and otherwise only the
		// base handling runs. The broadcast is sent before the database update.
		if(isIncrementMsg() ){
			
			if(this.content!=null){
				SlothChat.getInstance().sendBroadCast(gainNewConversationNameChange(troop_id));
				ImDbOpera.getInstance().updateTroopName(this.content, troop_id, troop_version_id);
			}
		}
		
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeInt(this.error);
		dest.writeLong(this.troop_id);
		dest.writeString(this.content);
		dest.writeInt(this.tag);
		dest.writeInt(this.troop_version_id);
		dest.writeString(this.uuid);
	}

	/**
	 * Builds a conversation-update intent. Its "id" extra is the passed conversation id, and its
	 * "type" extra is the fixed code 1225, separate from this message's own type.
	 */
	public Intent gainNewConversationNameChange(long conversationId){
		Intent intent = new Intent(SlothChat.getInstance().getConversationUpdateBroAction());
		intent.putExtra("type", 1225);
		intent.putExtra("id", conversationId);
		return intent;
	}
	
	/**
	 * Rebuilds instances through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<AlterTroopInfoRecv> CREATOR = new Creator<AlterTroopInfoRecv>() {

		@Override
		public AlterTroopInfoRecv createFromParcel(Parcel source) {
			return new AlterTroopInfoRecv(source);
		}

		@Override
		public AlterTroopInfoRecv[] newArray(int size) {
			return new AlterTroopInfoRecv[size];
		}
	};

}
