/*
 * Handles the type 9080 reply that adds friends to a troop, and folds those friends into the local
 * troop, member and contact tables. InsertToDb does nothing unless error is 0, troop_id is
 * positive and a friends list is set. It then loads the stored troop and turns each friend into a
 * TroopMember row. It also records each friend's id and nickname in the troop's member data,
 * raises the troop's stored version if the reply is newer, and writes members, troop and contacts
 * in that order. Only type, error, troop id, troop version and uuid go through the Parcel.
 */
package com.fenvirel.im.chat.recvbodys.get;

import app.util2.Logger;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Troop;
import com.fenvirel.im.table.TroopMember;

import java.util.ArrayList;

import app.util2.CommonUtils;

/**
 * type：9080
 * 推好友到群body
 */

public class PullFriToTroopRecv extends MessageGetBody implements  Parcelable{

    public static final Parcelable.Creator<PullFriToTroopRecv> CREATOR = new  Parcelable.Creator<PullFriToTroopRecv>() {

        @Override
        public PullFriToTroopRecv createFromParcel(Parcel source) {
            return new PullFriToTroopRecv(source);
        }

        @Override
        public PullFriToTroopRecv[] newArray(int size) {
            return new PullFriToTroopRecv[size];
        }
    };

    private int type = 9080;
    private int error = -10000;
    private long troop_id;
    private int troop_version_id;
    /**
     * Friends to add to the troop, each a Contact with an id and nickname; it is not part of the
     * Parcel form.
     */
    private ArrayList<Contact> friends;
    public transient int insertType=1;
    public transient int getMsgType = 1;
    /**
     * Starts as false, unlike the sibling receive bodies, which start as true.
     */
    public transient boolean isNeedUpdateVersion = false;

    public PullFriToTroopRecv(){

    }

    /**
     * Field order must match writeToParcel: type, error, troop_id, troop_version_id, uuid.
     */
    private PullFriToTroopRecv(Parcel source) {
        type = source.readInt();
        error = source.readInt();
        troop_id = source.readLong();
        troop_version_id = source.readInt();
        uuid = source.readString();
    }

    @Override
    public void InsertToDb(SlothGet sg, SlothGet sl) throws DatabaseException {
        super.InsertToDb(sg);
        Logger.log("sloth, 准备更新群信息！"+troop_id+"---"+friends);
        // Error starts at -10000, so until it is set to 0 this guard skips all database work.
        if(error == 0 && troop_id>0 && friends != null){
            ImDbOpera opera = ImDbOpera.getInstance();
            Troop troop = opera.loadOneTroop(troop_id);
            Logger.log("sloth, type: 9080"+"----加载的群成员："+"troop:  "+troop+" getTroopId: "+troop.getTroopId()+"---gainMemberIds: "+troop.gainMemberIds()+"---gainMemberNickNames: "+troop.gainMemberNickNames());
            ArrayList<TroopMember> troopMemberArrayList = new ArrayList<>();
            // For two friends where the second has an empty nickname, two TroopMember rows are
            // built, and the second friend is stored as "无名" in both the troop members and the
            // contact list.
            for (int i=0;i<friends.size();i++) {
                TroopMember troopMember = new TroopMember();
                troopMember.setMemberId(friends.get(i).getId());
                troopMember.setTroopId(troop_id);
                troopMemberArrayList.add(troopMember);
                // The fallback name is written back into the Contact itself, so insertTroopContact
                // later stores the same name.
                friends.get(i).setNickname(CommonUtils.isNotEmptyText(friends.get(i).getNickname()) ? friends.get(i).getNickname() : "无名");
                troop.gainMembers().put(friends.get(i).getId(), friends.get(i).getNickname());
            }
            // The id and nickname fields are rebuilt from the member data only after the loop, so
            // they include every friend added above.
            troop.setMemberId(troop.gainMemberIds());
            troop.setMemberNickname(troop.gainMemberNickNames());
            //如果本地的群版本号低于返回的，就刷新本地的群版本号，否则不刷新
            if(troop.getReserve1() < troop_version_id) {
                troop.setReserve1(troop_version_id);
            }
            Logger.log("sloth,刷新的Troop： "+troop.gainMemberIds()+"---"+troop.gainMemberNickNames());
            // The member rows are written first, then the updated troop, then the friends as
            // contacts.
            opera.insertNewTroopMembers(troopMemberArrayList);
            opera.updateTroop(troop);
            opera.insertTroopContact(friends);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }


    @Override
    public void setType(int type) {
        this.type = type;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public long getTroop_id() {
        return troop_id;
    }

    public void setTroop_id(long troop_id) {
        this.troop_id = troop_id;
    }

    public int getTroop_version_id() {
        return troop_version_id;
    }

    public void setTroop_version_id(int troop_version_id) {
        this.troop_version_id = troop_version_id;
    }

    public ArrayList<Contact> getFriends() {
        return friends;
    }

    public void setFriends(ArrayList<Contact> friends) {
        this.friends = friends;
    }

    public int getInsertType() {
        return insertType;
    }

    public void setInsertType(int insertType) {
        this.insertType = insertType;
    }

    public int getGetMsgType() {
        return getMsgType;
    }

    public void setGetMsgType(int getMsgType) {
        this.getMsgType = getMsgType;
    }

    public boolean isNeedUpdateVersion() {
        return isNeedUpdateVersion;
    }

    public void setIsNeedUpdateVersion(boolean isNeedUpdateVersion) {
        this.isNeedUpdateVersion = isNeedUpdateVersion;
    }

    public int getVersion_id() {
        return version_id;
    }

    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The friends list and the transient flags are not written, so they are lost in a Parcel
        // copy.
        dest.writeInt(type);
        dest.writeInt(error);
        dest.writeLong(troop_id);
        dest.writeInt(troop_version_id);
        dest.writeString(uuid);
    }
}
