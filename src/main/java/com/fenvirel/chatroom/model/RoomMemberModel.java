/*
 * Identifies a room member by user id, nickname and head icon. fastjson binds these to the keys
 * id, nickname and headicon. Equality and hashing both use only the user id, so members can be
 * matched in collections whatever their name or icon.
 */
package com.fenvirel.chatroom.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.social.model.SocialContact;

import java.io.Serializable;

public class RoomMemberModel implements Serializable {

    @JSONField(name = "headicon")
    private String headIcon;
    @JSONField(name = "nickname")
    private String userName;
    @JSONField(name = "id")
    private long userId;

    /**
     * Copies the current session user into a new member. If no user can be found or restored, a
     * blank member with userId 0 is returned instead of null.
     */
    public static RoomMemberModel fromSelfUser() {
        RoomMemberModel roomMemberModel = new RoomMemberModel();
        SocialContact contact = SessionManager.getInstance().getCurrentUserOrRestore();
        if (contact != null) {
            roomMemberModel.setUserName(contact.getNickname());
            roomMemberModel.setUserId(contact.getUserId());
            roomMemberModel.setHeadIcon(contact.getHeadIcon());
        }
        return roomMemberModel;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass never equals a plain
        // RoomMemberModel.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RoomMemberModel other = (RoomMemberModel) obj;
        // Two members with the same id are equal even when their names or icons differ.
        return this.userId == other.getUserId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does, which keeps it consistent
        // with equals.
        return (int) (userId ^ (userId >>> 32));
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
