/*
 * Describes one room as fastjson maps it to and from JSON. Each field is bound to the snake_case
 * key named in its annotation. The content string carries a nested JSON payload, which the
 * subclasses CinemaModel and PlayRoomModel parse on demand into a movie or a game. The owner and
 * the members are RoomMemberModel entries, compared by user id only.
 */
package com.fenvirel.chatroom.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

public class ChatRoomModel implements Serializable {

    /**
     * Read from and written to the JSON key room_id, not id.
     */
    @JSONField(name = "room_id")
    private long id;
    @JSONField(name = "time")
    private Date time;
    @JSONField(name = "host")
    private long host;
    @JSONField(name = "owner")
    private RoomMemberModel owner;
    /**
     * Numeric code under b_type; no range is checked here.
     */
    @JSONField(name = "b_type")
    private int bType;
    @JSONField(name = "permission")
    private int permission;
    @JSONField(name = "room_name")
    private String roomName;
    /**
     * Filled from total_member independently of the members array, so nothing keeps this count
     * equal to members.length.
     */
    @JSONField(name = "total_member")
    private int memberNumber;
    /**
     * May be null if the JSON has no members key; callers should check before iterating.
     */
    @JSONField(name = "members")
    private RoomMemberModel[] members;
    /**
     * Raw JSON text. CinemaModel.getMovie parses it as a MovieModel, and PlayRoomModel.getGame
     * parses it as a GameModel.
     */
    @JSONField(name = "content")
    private String content;


    public String getContent() {
        return content;
    }

    public long getHost() {
        return host;
    }

    public long getId() {
        return id;
    }

    public int getMemberNumber() {
        return memberNumber;
    }

    public RoomMemberModel[] getMembers() {
        return members;
    }

    public RoomMemberModel getOwner() {
        return owner;
    }

    public int getPermission() {
        return permission;
    }

    public String getRoomName() {
        return roomName;
    }

    public Date getTime() {
        return time;
    }

    public int getbType() {
        return bType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHost(long host) {
        this.host = host;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMemberNumber(int memberNumber) {
        this.memberNumber = memberNumber;
    }


    public void setMembers(RoomMemberModel[] members) {
        this.members = members;
    }

    public void setOwner(RoomMemberModel owner) {
        this.owner = owner;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setbType(int bType) {
        this.bType = bType;
    }


}
