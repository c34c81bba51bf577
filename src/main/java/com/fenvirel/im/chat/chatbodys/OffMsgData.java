/*
 * Groups offline messages that share a type, is_troop flag and receiver_id with a list of
 * per-message JSON objects. gainSlothMsgs merges the shared fields into each entry, converts each
 * one with JsonStrToSloth, and returns the results sorted by message time from oldest to newest.
 */
package com.fenvirel.im.chat.chatbodys;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.chat.JsonStrToSloth;
import com.fenvirel.im.table.SlothMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OffMsgData {

    private int type;
    /**
     * Marked transient so fastjson leaves it out when gainOffMsgDataObject serialises this object.
     * The shared object then holds only type, is_troop and receiver_id.
     */
    private transient List<JSONObject> content = new ArrayList<JSONObject>();

    private int is_troop;
    private long receiver_id;

    public void setType(int type) {
        this.type = type;
    }

    public JSONObject gainOffMsgDataObject() {
        return JSON.parseObject(JSON.toJSONString(this));
    }

    /**
     * Returns null when content is null or empty, or when anything throws. Otherwise it returns a
     * list that may be empty, because null entries and entries that fail to convert are skipped.
     * Shared fields are put in first and the entry's own keys second, so an entry with its own
     * receiver_id overrides the shared one.
     */
    public List<SlothMsg> gainSlothMsgs() {
        try {
            if (content != null && !content.isEmpty()) {
                List<SlothMsg> slothMsgs = new ArrayList<>();
                for (int i = 0; i < content.size(); i++) {
                    if (null != content.get(i)) {
                        JSONObject temp = new JSONObject();
                        temp.putAll(gainOffMsgDataObject());
                        temp.putAll(content.get(i));
                        SlothMsg slothMsg = JsonStrToSloth.fromJsonObject(temp);
                        if (slothMsg != null)
                            slothMsgs.add(slothMsg);
                    }
                }
                // Collections.sort is stable, so two messages with the same time keep the order
                // they had in content.
                if (slothMsgs.size() > 1) {
                    // 进行按时间戳排序;
                    Collections.sort(slothMsgs, new Comparator<SlothMsg>() {
                        @Override
                        public int compare(SlothMsg o1, SlothMsg o2) {
                            if (o1.getMsgTime().equals(o2.getMsgTime())) {
                                return 0;
                            }
                            return o1.getMsgTime() < o2.getMsgTime() ? -1 : 1;
                        }
                    });
                }
                return slothMsgs;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setIs_troop(int is_troop) {
        this.is_troop = is_troop;
    }

    public void setReceiver_id(long receiver_id) {
        this.receiver_id = receiver_id;
    }


    public int getType() {
        return type;
    }

    public List<JSONObject> getContent() {
        return content;
    }

    public int getIs_troop() {
        return is_troop;
    }

    public long getReceiver_id() {
        return receiver_id;
    }

    public void setContent(List<JSONObject> content) {
        this.content = content;
    }
}
