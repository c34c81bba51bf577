/*
 * Holds one batch of offline chat-room messages as raw JSON objects. InsertToDb converts each
 * object through JsonStrToRoomSloth.fromJsonObject and drops null, unrecognized or failing
 * entries. It then sorts the rest by ascending message time and has each message's body insert it.
 * The sorted list is returned, including records whose insert failed.
 */
package com.fenvirel.im.chat.chatroombodys;

import app.util2.Logger;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.table.RoomSlothMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatRoomMsgOffline {

    /**
     * Default value, returned through getType; nothing in this class reads it otherwise.
     */
    private int type = 8051;
    private List<JSONObject> content = new ArrayList<JSONObject>();

    /**
     * 把离线消息转换格式存入数据库
     */
    public List<RoomSlothMsg> InsertToDb() {
        // A null or empty batch returns null rather than an empty list.
        if (this.content == null || this.content.isEmpty()) {
            return null;
        }
        List<RoomSlothMsg> slothMsgs = new ArrayList<>();
        final int offlineSize = this.content.size();
        Logger.logf("sloth, insert ChatRoom Offline Message num: %d", offlineSize);
        for (int i = 0; i < offlineSize; i++) {
            JSONObject obj = this.content.get(i);
            if (obj != null) {
                try {
                    // A conversion that throws is silently skipped, so one bad message does not
                    // stop the batch.
                    RoomSlothMsg slothMsg = JsonStrToRoomSloth.fromJsonObject(obj);
                    // 无法识别的消息不加入列表
                    if (slothMsg != null) {
                        slothMsgs.add(slothMsg);
                    }
                } catch (Exception e) {
                }
            }
        }
        // 排序显示添加
        if (slothMsgs != null && slothMsgs.size() > 1) {
            // Collections.sort is stable, so messages with equal times keep their conversion
            // order. For example, times 300, 100, 200 become 100, 200, 300. getMsgTime is compared
            // as a boxed value, so a null time throws out of the sort.
            Collections.sort(slothMsgs, new Comparator<RoomSlothMsg>() {
                @Override
                public int compare(RoomSlothMsg lhs, RoomSlothMsg rhs) {
                    if (lhs.getMsgTime().equals(rhs.getMsgTime())) {
                        return 0;
                    } else if (lhs.getMsgTime() < rhs.getMsgTime()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }

            });
        }
        final int chatsize = slothMsgs.size();
        for (int i = 0; i < chatsize; i++) {
            RoomSlothMsg slothMsg = slothMsgs.get(i);
            try {
                // Each insert failure is printed and skipped. The record still stays in the
                // returned list.
                slothMsg.gainBody().InsertToDb(slothMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return slothMsgs;
    }

    public List<JSONObject> getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public void setContent(List<JSONObject> content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

}
