/*
 * Handles the reply to creating a group. InsertToDb runs the base handling. Only when troop_id is
 * positive and friends is non-empty does it build a Troop led by SlothChat's user id, turn each
 * friend Contact into a TroopMember and a map entry of id to nickname, and join up to five member
 * head icons. It then inserts the members, the troop and the contacts, in that order.
 * gainBroadCastIntent announces the new group on the conversation-update action.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Troop;
import com.fenvirel.im.table.TroopMember;

import java.util.ArrayList;

import app.util2.CommonUtils;

public class CreateNewTroopRecv extends MessageGetBody	 implements Parcelable{
	
	private int type = 9082;
 	private int error = -10000;
 	private long troop_id;
	//创建群的群类别 
 	private int troop_type;
 	//圈子状态
 	private int troop_circle_state;
 	//创建群时群的版本ID
 	private int troop_version_id;
 	
	private String troop_name;
	
	private int version_id;
	
	/**
	 * Not parcelled: an unparcelled copy keeps this empty list, so its InsertToDb inserts no
	 * group. InsertToDb also rewrites these Contact objects in place.
	 */
	private ArrayList<Contact> friends = new ArrayList<Contact>();
	
	
	private transient int insertType = 1;
	private transient int getMsgType = 1;
	public transient boolean isNeedUpdateVersion = true;
	public transient boolean isNeedSendBrodCast = true;
	
	
	public CreateNewTroopRecv() {}

	/**
	 * Order must match writeToParcel: type, error, troop_id, troop_type, troop_name, version_id,
	 * uuid, troop_circle_state, troop_version_id.
	 */
	private CreateNewTroopRecv(Parcel in) {
		this.type = in.readInt();
		this.error = in.readInt();
		this.troop_id = in.readLong();
		this.troop_type = in.readInt();
		this.troop_name = in.readString();
		this.version_id = in.readInt();
		this.uuid = in.readString();
		this.troop_circle_state = in.readInt();
		this.troop_version_id = in.readInt();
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

	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}
	

	public int getTroop_type() {
		return troop_type;
	}

	public void setTroop_type(int troop_type) {
		this.troop_type = troop_type;
	}
	

	public String getTroop_name() {
		return troop_name;
	}

	public void setTroop_name(String troop_name) {
		this.troop_name = troop_name;
	}
	
	public ArrayList<Contact> getFriends() {
		return friends;
	}

	public void setFriends(ArrayList<Contact> users) {
		this.friends = users;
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
	
	@Override
	public boolean isNeedUpdateVersion() {
		return isNeedUpdateVersion;
	}
	@Override
	public void setIsNeedUpdateVersion(boolean b) {
		this.isNeedUpdateVersion = b;
	}
	
	@Override
	public void InsertToDb(SlothGet send,SlothGet respond)
			throws DatabaseException {
		super.InsertToDb(send, respond);
		
		if(troop_id >0 && friends!=null && !friends.isEmpty()){
			Troop troop = new Troop();
			troop.setLeaderId(SlothChat.getInstance().getUserId());
			troop.setTroopId(this.troop_id);
			troop.setTroopName(this.troop_name);
			troop.setType(this.troop_type);
			troop.setOpenCircle(this.troop_circle_state);
			// The group's version is kept in reserve1, the field AlterTroopStateRecv compares
			// against when it applies later changes.
			troop.setReserve1(this.troop_version_id);
			troop.setUpdateTime(System.currentTimeMillis());
			String headicon = null;
			ArrayList<TroopMember> members = new ArrayList<TroopMember>();
			int count =0;
			for(int i=0;i<friends.size();i++){
				// Moves the received id into userId and clears id. The same mutated Contacts are
				// inserted by insertTroopContact at the end.
				friends.get(i).setUserId(friends.get(i).getId());
				friends.get(i).setId(null);
				// A member row is added for every entry, duplicates included, while the map below
				// keeps only the first entry per userId.
				TroopMember tMember = new TroopMember();
				tMember.setMemberId(friends.get(i).getUserId());
				tMember.setTroopId(troop_id);
				members.add(tMember);
				if(!troop.gainMembers().containsKey(friends.get(i).getUserId())){
					Contact contact = friends.get(i);
 					// A nickname that isNotEmptyText rejects becomes "无名" on the Contact itself,
 					// so the stored contact carries the fallback too.
 					contact.setNickname(CommonUtils.isNotEmptyText(friends.get(i).getNickname())?friends.get(i).getNickname():"无名");
					troop.gainMembers().put(contact.getUserId(), contact.getNickname());
				}
				//最多取5张头像
				if(count<5){
					// count grows only for non-empty icons, so blanks don't use up the five slots.
					// For example, icons a, empty, b give "a" + GLOBAL_SEPATATOR + "b" with count
					// 2.
					if(friends.get(i).getHeadicon()!=null && friends.get(i).getHeadicon().length()>0){
						if(count==0){
							headicon = friends.get(i).getHeadicon();
						}else{
							headicon +=ChatConfig.GLOBAL_SEPATATOR+friends.get(i).getHeadicon();
						}
						count++;
					}
				}
			}
			// With no usable icon, the group's headicon is left unset.
			if(headicon!=null){
				troop.setHeadicon(headicon);
			}
			// Both columns are derived from the member map filled in the loop.
			troop.setMemberId(troop.gainMemberIds());
			troop.setMemberNickname(troop.gainMemberNickNames());
			// All three inserts run only after the loop has rewritten the contacts' ids and
			// nicknames.
			ImDbOpera.getInstance().insertOneTroopMembers(members);
			ImDbOpera.getInstance().insertOneTroop(troop);
			ImDbOpera.getInstance().insertTroopContact(friends);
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
		dest.writeInt(this.troop_type);
		dest.writeString(this.troop_name);
		dest.writeInt(this.version_id);
		dest.writeString(this.uuid);
		dest.writeInt(this.troop_circle_state);
		dest.writeInt(this.troop_version_id);
	}

	 
	public static final Parcelable.Creator<CreateNewTroopRecv> CREATOR = new Creator<CreateNewTroopRecv>() {

		@Override
		public CreateNewTroopRecv createFromParcel(Parcel source) {
			return new CreateNewTroopRecv(source);
		}

		@Override
		public CreateNewTroopRecv[] newArray(int size) {
			return new CreateNewTroopRecv[size];
		}
	};

	@Override
	public Intent gainBroadCastIntent() {
		// Uses the conversation-update action with this message's own type and the new group id.
		Intent intent = new Intent(SlothChat.getInstance().getConversationUpdateBroAction());
		intent.putExtra("type", getType());
		intent.putExtra("id", getTroop_id());
		return intent;
	}

	public int getTroop_circle_state() {
		return troop_circle_state;
	}

	public void setTroop_circle_state(int troop_circle_state) {
		this.troop_circle_state = troop_circle_state;
	}

	public int getTroop_version_id() {
		return troop_version_id;
	}

	public void setTroop_version_id(int troop_version_id) {
		this.troop_version_id = troop_version_id;
	}
 
	
}
