package com.fenvirel.live.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One chat line of a live room, sent and received as JSON over the room websocket: room, sender
 * id and name, text. fromSelf marks lines this client sent (not sent over the wire).
 */
public class LiveItemChatBean {

    private String room_id;
    private long user_id;
    private String user_name;
    private String content;
    private boolean fromSelf;

    public LiveItemChatBean() {
    }

    public LiveItemChatBean(String roomId, long userId, String userName, String content, boolean fromSelf) {
        this.room_id = roomId;
        this.user_id = userId;
        this.user_name = userName;
        this.content = content;
        this.fromSelf = fromSelf;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @JSONField(serialize = false, deserialize = false)
    public boolean isFromSelf() {
        return fromSelf;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setIsFromSelf(boolean fromSelf) {
        this.fromSelf = fromSelf;
    }
}
