/*
 * Stores the full friend list that the server pushes, arranged by friend group. InsertToDb walks
 * each GroupDetailData and collects its FriendGroup and its contacts. It then writes all groups in
 * one insertAllFriendGroup call and the contacts, reduced to one per user id, in one
 * insertAllFriend call. Only type, error and uuid go through the parcel, and the group list stays
 * with the instance that received it.
 */
package com.fenvirel.im.chat.recvbodys.get;

import app.util2.Logger;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.basedata.GroupDetailData;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.FriendGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetAllFriendRecv extends MessageGetBody implements Parcelable {

    private int type = 9036;

    private int error = -10000;

    private transient int insertType = 1;

    /**
     * Public and transient, so it is kept out of the parcel; the default of 1 is restored in every
     * new instance.
     */
    public transient int getMsgType = 1;

    /**
     * 当前推送好友数据的分组
     */
    private List<GroupDetailData> content;

    public int getType() {
        return type;
    }

    @Override
    public int getInsertType() {
        return insertType;
    }

    public int getGetMsgType() {
        return getMsgType;
    }

    @Override
    public void setInsertType(int insertType) {
        this.insertType = insertType;
    }

    public void setGetMsgType(int getMsgType) {
        this.getMsgType = getMsgType;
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


    public void setContent(List<GroupDetailData> content) {
        this.content = content;
    }

    public List<GroupDetailData> getContent() {
        return content;
    }


    @Override
    public void InsertToDb(SlothGet uploadData, SlothGet sendPam) throws DatabaseException {
        // The base class stores the message first, and nothing below runs if it throws.
        super.InsertToDb(uploadData, sendPam);
        Logger.log("sloth" + ", 我要把获取的好友数据统统入库!" + content);
        // A null or empty content writes nothing to the group or contact tables.
        if (content != null && !content.isEmpty()) {
            List<FriendGroup> friendGroupList = new ArrayList<>();
            List<Contact> contacts = new ArrayList<>();
            for (int i = 0; i < content.size(); i++) {
                GroupDetailData groupDetailData = content.get(i);
                // Null entries are skipped. A group with no members still contributes its
                // FriendGroup, and a null FriendGroup is dropped while that entry's contacts are
                // kept.
                if (groupDetailData != null) {
                    FriendGroup group = groupDetailData.gainFriendGroup();
                    List<Contact> newContacts = null;
                    if (groupDetailData.getGroup_member() != null && !groupDetailData.getGroup_member().isEmpty()) {
                        newContacts = groupDetailData.gainContacts();
                        if (newContacts != null && !newContacts.isEmpty()) {
                            contacts.addAll(newContacts);
                        }
                    }
                    if (group != null) {
                        friendGroupList.add(group);
                    }
                }
            }
            if (!friendGroupList.isEmpty()) {
                Logger.log("sloth, 插入的分组个数： " + friendGroupList.size());
                // All groups are inserted before any contacts.
                ImDbOpera.getInstance().insertAllFriendGroup(friendGroupList);
            }


            if (!contacts.isEmpty()) {
                // keep only the first contact per user id
                HashMap<Long, Contact> cacheContacts = new HashMap<>();
                // Because containsKey is checked first, a later duplicate never replaces an
                // earlier one: user ids 5, 7, 5 give a map of two entries holding the first 5 and
                // the 7.
                for (int i = 0, size = contacts.size(); i < size; i++) {
                    if (!cacheContacts.containsKey(contacts.get(i).getUserId())) {
                        cacheContacts.put(contacts.get(i).getUserId(), contacts.get(i));
                    }
                }
                // The list is cleared and refilled from the map values, so the insertion order
                // follows the HashMap, not the server's order.
                contacts.clear();

                if (cacheContacts.size() > 0) {
                    contacts.addAll(cacheContacts.values());
                }

                Logger.log("sloth, 插入的好友个数： " + contacts.size());
                ImDbOpera.getInstance().insertAllFriend(contacts);
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeInt(error);
        out.writeString(uuid);
    }


    public static final Parcelable.Creator<GetAllFriendRecv> CREATOR
            = new Parcelable.Creator<GetAllFriendRecv>() {
        public GetAllFriendRecv createFromParcel(Parcel in) {
            return new GetAllFriendRecv(in);
        }

        public GetAllFriendRecv[] newArray(int size) {
            return new GetAllFriendRecv[size];
        }
    };

    private GetAllFriendRecv(Parcel in) {
        type = in.readInt();
        error = in.readInt();
        uuid = in.readString();
    }

    public GetAllFriendRecv() {
        // The public constructor starts with an empty list. The parcel constructor leaves content
        // null, so a copy read back from a parcel stores nothing in InsertToDb.
        content = new ArrayList<>();
    }
}
