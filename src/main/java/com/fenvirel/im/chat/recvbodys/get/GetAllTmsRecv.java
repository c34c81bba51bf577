/*
 * Takes a server reply listing every troop with its contacts, and writes the troops, troop members
 * and contacts into the local database in one pass. InsertToDb walks the TmsContent entries and
 * skips a troop whose id was already collected. For each new troop it builds a member
 * id-to-nickname map and a combined head icon from up to five contacts, then fills three lists
 * that ImDbOpera inserts in bulk. TmsContent prepares each contact list in place and derives
 * TroopMember rows from it. Only error, type and uuid cross a Parcel, so a parceled copy has no
 * content and inserts no troops.
 */
package com.fenvirel.im.chat.recvbodys.get;

import app.util2.Logger;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.basedata.TroopContact;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.Troop;
import com.fenvirel.im.table.TroopMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.util2.CommonUtils;

/**
 * Get 初始化，获取所有群及群成员
 *
 */
public class GetAllTmsRecv extends MessageGetBody implements Parcelable {
    public int type = 9070;
    /**
     * Stays at -10000 until a value is set through setError or comes in with the reply.
     */
    private int error = -10000;
    private List<TmsContent> content;
    /**
     * Transient, so Java serialization leaves this and getMsgType out; they are reported through
     * the overridden getters.
     */
    public transient int insertType = 1;
    public transient int getMsgType = 1;

    public GetAllTmsRecv() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them (error, type, uuid); changing one
     * side alone shifts every later value.
     */
    private GetAllTmsRecv(Parcel in) {
        error = in.readInt();
        type = in.readInt();
        uuid = in.readString();
    }

    @Override
    public void InsertToDb(SlothGet mSg,SlothGet reConfirmMsg) throws DatabaseException {
        // The base class handling runs before any troop work, and a DatabaseException from it
        // stops the troop inserts.
        super.InsertToDb(mSg, reConfirmMsg);

        List<Troop> alls = new ArrayList<>();
        List<TroopContact> allcs = new ArrayList<>();
        List<TroopMember> allms = new ArrayList<>();
        // Cleared to false when the current troop's id matches one already in alls.
        boolean isNotReplcae;
        if (content != null && !content.isEmpty()) {
            Logger.debug("sloth, "+"初始化获取群个数： "+content.size());
            for (int i = 0, length = content.size(); i < length; i++) {
                Troop t = content.get(i).getTroop();

                isNotReplcae = true;
                // alls only receives troops that came with a contact list, so this check only
                // catches repeats of those. A later entry with the same id is dropped whole,
                // contacts and members included.
                for (Troop exi : alls) {

                    Logger.debug("sloth, "+"是否已经存在： "+t.getTroopId() + "---对比ID: "+exi.getTroopId() + "---比较结果： "+(exi.getTroopId() == t.getTroopId()) );
                    if (exi.getTroopId().equals(t.getTroopId())) {
                        isNotReplcae = false;
                        break;
                    }
                }
                if (isNotReplcae) {
                    // getTroopContacts marks each contact and refreshes its pinyin in place before
                    // the list is copied into allcs.
                    List<TroopContact> contacts = content.get(i).getTroopContacts();
                    List<TroopMember> members = content.get(i).getTroopMembers();
                    Logger.debug("sloth, "+"群" + i + "获取的内容troop： "  + t + "contact: "+t.getTroopId() + "---" +t.getTroopName());
                    if (contacts!=null) {
                        allcs.addAll(contacts);

                        int contactsLength = contacts.size();
                        String face = null;

                        HashMap<Long, String> maps = new HashMap<Long, String>();
                        int count = 0;
                        for (int j = 0; j < contactsLength; j++) {
                            Logger.debug("sloth, "+"成员id： " + contacts.get(j).getUserId() + "--成员Name---" + contacts.get(j).getNickname() + "--count: " + count+ "--成员头像： " + contacts.get(j).getHeadicon());
                            // Keeps the first nickname seen for each user id, and stores "无名" when
                            // it is empty, so a later duplicate contact cannot overwrite it.
                            if (!maps.containsKey(contacts.get(j).getUserId())) {
                                String trueNick = CommonUtils.isNotEmptyText(contacts.get(j).getNickname()) ? contacts.get(j).getNickname() : "无名";
                                maps.put(contacts.get(j).getUserId(), trueNick);
                            }
                            // Only non-empty icons count toward the five-icon limit. Example:
                            // icons "a", "", "b" give face = "a" + separator + "b" and count = 2.
                            if (count < 5&&contacts.get(j).getHeadicon() != null && contacts.get(j).getHeadicon().length() > 0 ) {
                                // The first icon starts the string and later ones are appended
                                // after ChatConfig.GLOBAL_SEPATATOR, so face is never built
                                // starting from null.
                                face = (count==0?contacts.get(j).getHeadicon():face+ ChatConfig.GLOBAL_SEPATATOR+contacts.get(j).getHeadicon());
                                count ++;
                            }
                        }
                        Logger.debug("sloth, "+"获取群" + i + "的成员id和昵称： " + maps + "群的头像地址： " + face);

                        // With no usable icon, face stays null and the troop keeps whatever head
                        // icon it already had.
                        if (face != null) {
                            t.setHeadicon(face);
                        }

                        // The member map is handed over first, and the id and nickname fields are
                        // then filled from the gain calls on the same troop.
                        t.allotMembers(maps);
                        t.setUpdateTime(System.currentTimeMillis());
                        t.setMemberId(t.gainMemberIds());
                        t.setMemberNickname(t.gainMemberNickNames());

                        alls.add(t);
                    }
                    // getTroopMembers returns null when the contact list is missing or empty, so
                    // nothing is added for such a troop.
                    if (members!=null){
                        allms.addAll(members);
                    }
                }
            }
        }

        // Troops go in first, then members, then contact details, and any empty list is skipped
        // without touching the database.
        if (!alls.isEmpty()) {
            Logger.debug("sloth, "+"初始化准备插入的群个数： " + alls.size());
            ImDbOpera.getInstance().insertAllTroops(alls);
        }
        if (!allms.isEmpty()) {
            Logger.debug("sloth, "+"初始化准备插入的群成员个数： " + allms.size());
            ImDbOpera.getInstance().insertAllTroopMembers(allms);
        }
        if (!allcs.isEmpty()) {
            Logger.debug("sloth, "+"初始化准备插入的群成员信息的个数： " + allcs.size());
            ImDbOpera.getInstance().insertTroopContact(allcs);
        }
    }

    public void setContent(List<TmsContent> content) {
        this.content = content;
    }

    public List<TmsContent> getContent() {
        return content;
    }

    @Override
    public int getError() {
        return this.error;
    }

    @Override
    public int getType() {
        return this.type;
    }
    @Override
    public int getInsertType() {
        return insertType;
    }

    @Override
    public int getGetMsgType() {
        return getMsgType;
    }

    @Override
    public void setError(int error) {
        this.error = error;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }
    @Override
    public void setInsertType(int insertType) {
        this.insertType = insertType;
    }

    @Override
    public void setGetMsgType(int getMsgType) {
        this.getMsgType = getMsgType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only error, type and uuid are written; content and the transient fields are not carried
     * across.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(error);
        dest.writeInt(type);
        dest.writeString(uuid);
    }

    public static final Creator<GetAllTmsRecv> CREATOR = new Creator<GetAllTmsRecv>() {
        @Override
        public GetAllTmsRecv createFromParcel(Parcel in) {
            return new GetAllTmsRecv(in);
        }

        @Override
        public GetAllTmsRecv[] newArray(int size) {
            return new GetAllTmsRecv[size];
        }
    };
    /**
     * One server entry: a troop plus the contacts that belong to it.
     */
    public static class TmsContent {
        private Troop troop;
        private List<TroopContact> contacts;

        public Troop getTroop() {
            return troop;
        }

        public void setTroop(Troop troop) {
            this.troop = troop;
        }
        public List<TroopContact> getContacts() {
            return contacts;
        }

        public void setContacts(List<TroopContact> contacts) {
            this.contacts = contacts;
        }
        /**
         * Sets flag and type to 1 on every contact and recomputes its pinyin from the nickname,
         * changing the stored list, which is then returned.
         */
        public List<TroopContact> getTroopContacts() {
            if (contacts != null && !contacts.isEmpty()) {
                for (int i = 0; i < contacts.size(); i++) {
                    contacts.get(i).setFlag(1);
                    contacts.get(i).setType(1);
                    contacts.get(i).updateNickPingYin(contacts.get(i).getNickname());
                }
            }
            return contacts;
        }
        /**
         * Builds a new TroopMember per contact holding its user id, this troop's id and its troop
         * nickname, or returns null when troop or contacts are missing or contacts is empty.
         */
        public List<TroopMember> getTroopMembers() {
            if (troop != null && contacts != null && !contacts.isEmpty()) {
                List<TroopMember> tms = new ArrayList<TroopMember>();
                for (int i = 0; i < contacts.size(); i++) {
                    TroopMember tmember = new TroopMember();
                    tmember.setMemberId(contacts.get(i).getUserId());
                    tmember.setTroopId(troop.getTroopId());
                    tmember.setTroopNickname(contacts.get(i).getTroop_nickname());
                    tms.add(tmember);
                }
                return tms;
            }
            return null;
        }
    }

}
