package com.fenvirel.im.chat.chatbodys;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a type code, 8019 by default, together with a list of OffMsgData batches, exposed through
 * plain getters and setters.
 */
public class TroopMsgOffline {

    private int type = 8019;
    /**
     * Starts as an empty list, but setContent can replace it with any list, including null.
     */
    private List<OffMsgData> content = new ArrayList<OffMsgData>();

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(List<OffMsgData> content) {
        this.content = content;
    }


    public int getType() {
        return type;
    }

    public List<OffMsgData> getContent() {
        return content;
    }

}
