/*
 * Keeps a troop record whose member ids, member nicknames and manager ids are held as strings
 * joined by ChatConfig.GLOBAL_SEPATATOR. On demand it parses them into a HashMap of id to nickname
 * and an ArrayList of manager ids. gainMembers and gainTroopManagerIds parse once and cache the
 * results in members and managerIds. gainMemberIds, gainMemberNickNames, gainTroopManagerIdsStr
 * and gainIsTroopManager(long) then read or rejoin those caches. The AbsTroop overrides map their
 * calls onto troopId, troopName and headicon, and the owner and manager checks compare against
 * SlothChat.getInstance().getUserId().
 */
package com.fenvirel.im.table;

import app.util2.Logger;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.im.chat.AbsTroop;
import com.fenvirel.im.chat.BaseUser;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.SlothChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.util2.CommonUtils;

public class Troop extends AbsTroop {

    private Long id;
    private long troopId;
    private long leaderId;
    private String headicon;
    private String managerId;
    private String memberId;
    private String memberNickname;
    private int showNickname;
    private long updateTime;
    /**
     * fastjson reads and writes this field under the key troop_name. The other annotated fields
     * are renamed the same way; for example, reserve1 travels as troop_version_id and reserve3 as
     * troop_headicon.
     */
    @JSONField(
            name = "troop_name"
    )
    private String troopName;
    @JSONField(
            name = "troop_intro"
    )
    private String troopIntro;
    @JSONField(name = "troop_type")
    private int type;
    @JSONField(name = "troop_circle_state")
    private int openCircle;
    @JSONField(
            name = "troop_version_id"
    )
    private int reserve1;
    private long reserve2;
    @JSONField(
            name = "troop_headicon"
    )
    private String reserve3;
    /**
     * Stays null until gainMembers or allotMembers fills it, and an empty map counts as not yet
     * built.
     */
    private HashMap<Long, String> members;
    /**
     * Once non-null this list is returned as is, so a later setManagerId does not change what
     * gainTroopManagerIds returns.
     */
    private ArrayList<Long> managerIds;

    public Troop() {
        // type defaults to 2, which gainTroopIsPublic reports as public until setType changes it.
        this.type = 2;
        this.members = null;
    }

    public boolean gainIsTroopManager() {
        // Parses managerId afresh on every call instead of using the cache, and returns at the
        // first match. A bad entry ends the scan: with ids 5, x, 7, user 5 gets true, but user 7
        // gets false because parsing x throws first.
        if (getManagerId() != null && getManagerId().length() > 0) {
            long userId = SlothChat.getInstance().getUserId();
            try {
                // String.split takes a regular expression, so the escape prefix comes before the
                // separator. The join methods use the bare separator.
                String ids[] = getManagerId().split(ChatConfig.GLOBAL_SEPATATOR_ESCAPE + ChatConfig.GLOBAL_SEPATATOR);
                for (int i = 0; i < ids.length; i++) {
                    if (userId == Long.parseLong(ids[i])) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public Troop(Long id) {
        this.type = 2;
        this.members = null;
        this.id = id;
    }

    public boolean gainIsTroopManager(long userId) {
        // Reads the cached list, so the answer reflects managerId as it was when the list was
        // first built, or whatever allotManagerIds supplied.
        if (gainTroopManagerIds() != null && !gainTroopManagerIds().isEmpty()) {
            int count = gainTroopManagerIds().size();
            for (int i = 0; i < count; i++) {
                if (userId == gainTroopManagerIds().get(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each boxed argument is unboxed into a primitive field, so null for any numeric argument
     * throws NullPointerException.
     */
    public Troop(Long id, Long troopId, Long leaderId, String headicon, String managerId, String memberId, String memberNickname, Integer showNickname, Long updateTime, String troopName, String troopIntro, Integer type, Integer openCircle, Integer reserve1, Long reserve2, String reserve3) {
        this.type = 2;
        this.members = null;
        this.id = id;
        this.troopId = troopId;
        this.leaderId = leaderId;
        this.headicon = headicon;
        this.managerId = managerId;
        this.memberId = memberId;
        this.memberNickname = memberNickname;
        this.showNickname = showNickname;
        this.updateTime = updateTime;
        this.troopName = troopName;
        this.troopIntro = troopIntro;
        this.type = type;
        this.openCircle = openCircle;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
        this.reserve3 = reserve3;
    }

    @Override
    public void allotAvatar(String avatar) {
        this.setHeadicon(avatar);
    }

    @Override
    public void allotId(long id) {
        this.setTroopId(id);
    }

    public void allotManagerIds(ArrayList<Long> managerIds) {
        this.managerIds = managerIds;
    }

    public void allotMembers(HashMap<Long, String> members) {
        this.members = members;
    }

    @Override
    public void allotName(String name) {
        this.setTroopName(name);
    }

    @Override
    public String gainAvatar() {
        return this.getHeadicon();
    }

    public BaseUser gainBaseUser() {
        return new BaseUser(1, this.getTroopId(), this.getTroopName(), this.getHeadicon(), "~");
    }

    @Override
    public String gainHeader() {
        return "~";
    }

    @Override
    public long gainId() {
        return this.getTroopId();
    }

    public boolean gainIsTroopOwner() {
        // A leaderId of 0 or less never matches, so a troop with no leader set has no owner.
        return this.getLeaderId() > 0L && this.getLeaderId() == SlothChat.getInstance().getUserId() ? true : false;
    }

    public String gainMemberIds() {
        // Joins the map's keys in HashMap iteration order, which need not match the order in
        // memberId. An empty map yields an empty string.
        if (gainMembers() != null) {
            String ids = "";
            Iterator it = gainMembers().keySet().iterator();
            if (it.hasNext()) {
                ids = String.valueOf(((Long) it.next()).longValue());
            }
            while (it.hasNext()) {
                ids = ids + ChatConfig.GLOBAL_SEPATATOR + String.valueOf(((Long) it.next()).longValue());
            }
            return ids;
        }
        return this.getMemberId();
    }

    public String gainMemberNickNames() {
        if (gainMembers() != null) {
            String nicknames = "";
            // Walks values() of the same map whose keySet() gainMemberIds walks. The n-th nickname
            // therefore lines up with the n-th id as long as the map is not modified between the
            // two calls.
            Iterator it = gainMembers().values().iterator();
            if (it.hasNext()) {
                nicknames = (String) it.next();
            }
            while (it.hasNext()) {
                nicknames = nicknames + ChatConfig.GLOBAL_SEPATATOR + (String) it.next();
            }
            return nicknames;
        }
        return this.getMemberNickname();
    }

    // Builds the member map lazily from the separator-joined id and nickname strings
    public HashMap<Long, String> gainMembers() {
        // An empty cache is rebuilt on every call, so strings that never parse are split again
        // each time.
        if (this.members != null && !this.members.isEmpty()) {
            return this.members;
        } else {
            if (this.members == null || this.members.isEmpty()) {
                this.members = new HashMap<>();
                if (this.getMemberId() != null && this.getMemberNickname() != null) {
                    try {
                        String ids[] = this.getMemberId().split(ChatConfig.GLOBAL_SEPATATOR_ESCAPE + ChatConfig.GLOBAL_SEPATATOR);
                        String nicknames[] = this.getMemberNickname().split(ChatConfig.GLOBAL_SEPATATOR_ESCAPE + ChatConfig.GLOBAL_SEPATATOR);
                        // Mismatched counts leave the map empty. Because String.split drops
                        // trailing empty pieces, ids 1 and 2 paired with the nickname string "a"
                        // plus a trailing separator split into 2 and 1 pieces, giving no members
                        // at all.
                        if (ids.length == nicknames.length) {
                            for (int i = 0; i < ids.length; i++) {
                                long uid = Long.parseLong(ids[i]);
                                // Pieces that CommonUtils.isNotEmptyText rejects get the fixed
                                // fallback name instead.
                                String nickname = CommonUtils.isNotEmptyText(nicknames[i]) ? nicknames[i] : "无名";
                                // A repeated id keeps the nickname from its first occurrence.
                                if (!this.members.containsKey(uid)) {
                                    this.members.put(uid, nickname);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Entries added before the bad id stay in the map, and the log line
                        // reports how many there are.
                        e.printStackTrace();
                        Logger.log("sloth,----getting members Exception: " + members.size());
                    }
                }
            }
            return this.members;
        }
    }

    @Override
    public String gainName() {
        return this.getTroopName();
    }

    public boolean gainTroopCircleIsOpen() {
        // Only the value 1 counts as open.
        return this.getOpenCircle() == 1 ? true : false;
    }

    public boolean gainTroopIsPublic() {
        return this.getType() == 2 ? true : false;
    }

    public ArrayList<Long> gainTroopManagerIds() {
        // An empty or null managerId yields an empty list, and that empty list is cached too.
        if (managerIds != null) {
            return managerIds;
        }
        managerIds = new ArrayList<>();
        try {
            if ((getManagerId() != null) && (getManagerId().length() > 0)) {
                String ids[] = getManagerId().split(ChatConfig.GLOBAL_SEPATATOR_ESCAPE + ChatConfig.GLOBAL_SEPATATOR);
                for (int i = 0; i < ids.length; i++) {
                    long uid = Long.parseLong(ids[i]);
                    managerIds.add(uid);
                }
            }
        } catch (Exception e) {
            // Ids parsed before a bad entry stay cached; for example, 4, x, 8 caches just [4].
            e.printStackTrace();
        }
        return managerIds;
    }

    public String gainTroopManagerIdsStr() {
        if (gainTroopManagerIds() == null) {
            return this.getManagerId();
        } else {
            // For example, [4, 8] becomes 4, separator, 8, and an empty list gives an empty
            // string.
            int count = gainTroopManagerIds().size();
            String ids = "";
            if (count > 0) {
                ids = String.valueOf(gainTroopManagerIds().get(0));
            }
            for (int i = 1; i < count; i++) {
                ids = ids + ChatConfig.GLOBAL_SEPATATOR + String.valueOf(gainTroopManagerIds().get(i));
            }
            return ids;
        }
    }

    public ArrayList<Long> gainTroopMemberIds() {
        // Parsed fresh on every call and not cached, so it always follows the current memberId.
        // For example, 1, x, 3 yields [1].
        ArrayList<Long> memberIds = new ArrayList<>();
        try {
            if ((getMemberId() != null) && (getMemberId().length() > 0)) {
                String ids[] = getMemberId().split(ChatConfig.GLOBAL_SEPATATOR_ESCAPE + ChatConfig.GLOBAL_SEPATATOR);
                for (int i = 0; i < ids.length; i++) {
                    memberIds.add(Long.parseLong(ids[i]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memberIds;
    }

    @Override
    public int gainType() {
        return 1;
    }

    public String getHeadicon() {
        return headicon;
    }

    public Long getId() {
        return id;
    }

    public long getLeaderId() {
        return leaderId;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberNickname() {
        return memberNickname;
    }

    public int getOpenCircle() {
        return openCircle;
    }

    public int getReserve1() {
        return reserve1;
    }

    /**
     * The boxed getters wrap primitive fields, so they never return null, while the boxed setters
     * throw NullPointerException when given null.
     */
    public Long getReserve2() {
        return reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public Integer getShowNickname() {
        return showNickname;
    }

    public Long getTroopId() {
        return troopId;
    }

    public String getTroopIntro() {
        return troopIntro;
    }

    public String getTroopName() {
        return troopName;
    }

    public Integer getType() {
        return type;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLeaderId(Long leaderId) {
        this.leaderId = leaderId;
    }

    /**
     * Only the string changes; a managerIds list that was already built keeps its old contents.
     */
    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    /**
     * A non-empty members map keeps its old contents, but gainTroopMemberIds sees the new string
     * immediately.
     */
    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberNickname(String memberNickname) {
        this.memberNickname = memberNickname;
    }

    public void setOpenCircle(int openCircle) {
        this.openCircle = openCircle;
    }

    public void setReserve1(Integer reserve1) {
        this.reserve1 = reserve1;
    }

    public void setReserve2(Long reserve2) {
        this.reserve2 = reserve2;
    }

    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }

    public void setShowNickname(Integer showNickname) {
        this.showNickname = showNickname;
    }

    public void setTroopId(Long troopId) {
        this.troopId = troopId;
    }

    public void setTroopIntro(String troopIntro) {
        this.troopIntro = troopIntro;
    }

    public void setTroopName(String troopName) {
        this.troopName = troopName;
    }

    /**
     * Replaces the default of 2; any other value makes gainTroopIsPublic return false.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
