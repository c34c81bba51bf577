package com.fenvirel.chatroom.cinema;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.web.NetWorkManager;

import app.util2.BitmapUtil;

class UploadResultHandler
        implements NetWorkManager.ResultCallback
{
    final SlothMsg msg;
    final CinemaChatFragment fragment;

    UploadResultHandler(CinemaChatFragment chat, SlothMsg msg)
    {
        this.fragment = chat;
        this.msg = msg;
    }

    @Override
    public void onResult(boolean success, Object result)
    {
        // A successful result that parses to nothing changes nothing, and the message stays in its
        // sending state. One without "key" hands UploadCompleteTask a null key, which marks it failed.
        if ((success) && (result != null))
        {
            JSONObject m = JSON.parseObject(result.toString());
            if (m != null) {
                String key = m.getString("key");
                // The key is handed to UploadCompleteTask rather than used here.
                BitmapUtil.runOnWorker(new UploadCompleteTask(this, key));
            }
        }else
        {
            this.msg.setIsDownload(4);
            this.msg.setMsgStatus(-1);
            this.fragment.msgAdapter.onDataChanged();
        }
    }
}
