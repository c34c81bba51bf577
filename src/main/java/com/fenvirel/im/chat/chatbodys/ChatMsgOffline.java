/*
 * Holds a list of OffMsgData entries under a numeric type that starts at 8001; setContent replaces
 * the list reference instead of copying the list.
 */
package com.fenvirel.im.chat.chatbodys;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgOffline {

    private int type = 8001;

    private List<OffMsgData> content = new ArrayList<>();

    public List<OffMsgData> getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public void setContent(List<OffMsgData> content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }


}
