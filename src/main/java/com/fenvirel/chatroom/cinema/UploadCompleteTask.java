/*
 * Finishes a voice upload for UploadResultHandler. With a non-empty key, a voice, video or file
 * message is marked isDownload 5 and the key goes to sendVoice as the remote URL. A null or empty
 * key marks the message as failed, with isDownload 4 and status -1.
 */
package com.fenvirel.chatroom.cinema;

import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.table.SlothMsg;

final class UploadCompleteTask
        implements Runnable
{
    final String key;
    final UploadResultHandler resultHandler;

    UploadCompleteTask(UploadResultHandler resultHandler, String key)
    {
        this.resultHandler = resultHandler;
        this.key = key;
    }

    public void run()
    {
        SlothMsg slothMsg;
        if ((key != null) && (key.length() > 0)) {
            slothMsg = resultHandler.msg;
            int type = slothMsg.getMsgChatType().intValue();
            // A key that arrives for any other message type leaves the message unchanged and
            // unsent.
            if (type == MessageType.MSG_VIDEO || type == MessageType.MSG_VOICE || type == MessageType.MSG_FILE) {
                resultHandler.msg.setIsDownload(5);
                resultHandler.fragment.sendVoice(key, resultHandler.msg);
            }
        } else {
            resultHandler.msg.setIsDownload(4);
            resultHandler.msg.setMsgStatus(-1);
            resultHandler.fragment.msgAdapter.onDataChanged();
        }
    }
}
