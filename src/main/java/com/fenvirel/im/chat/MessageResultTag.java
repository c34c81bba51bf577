/*
 * Integer codes for send direction, resend, status, read and online state, plus a map from error
 * codes to English messages.
 */
package com.fenvirel.im.chat;

import java.util.HashMap;
import java.util.Map;

public class MessageResultTag {
    /**
     * SUCCEED_SEND, MSG_IS_SEND and MSG_IS_RESEND are all 1, so a stored value cannot tell them
     * apart.
     */
    public static final int SUCCEED_SEND = 1;
    public static final int MSG_IS_SEND = 1;
    public static final int MSG_IS_RESEND = 1;

    public static final int MSG_IS_NOT_RESEND = 0;
    public static final int MSG_IS_RECEIVE = 0;

    public static final int MSG_STATUS_FAILED = -1;
    public static final int MSG_STATUS_PROCESSING = 0;
    public static final int MSG_STATUS_SUCCEED = 1;

    public static final int MSG_IS_UNREAD = 0;
    public static final int MSG_IS_READ = 1;

    public static final int MSG_IS_OFFLINE = 0;
    public static final int MSG_IS_ONLINE = 1;

    /**
     * Codes other than 1, 2 and 3 return null from get.
     */
    public static Map<Integer,String> errorMap = new HashMap<Integer, String>() {{
        put(1, "Connect the server failed!");
        put(2, "Send failed!");
        put(3, "Network exception!");
    }};

}
