/*
 * Receives the SlothMsgUploadManager result for one voice upload and passes the returned key on to
 * UploadKeyTask.
 */
package com.fenvirel.screenwall;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.web.NetWorkManager;

import app.util2.BitmapUtil;

class VoiceUploadCallback implements NetWorkManager.ResultCallback {
	final SlothMsg message;
	final SSCompeteChatFragment fragment;

	VoiceUploadCallback(SSCompeteChatFragment fragment, SlothMsg message) {
		this.fragment = fragment;
		this.message = message;
	}

	@Override
	public void onResult(boolean success, Object result) {
		// Success needs a non-null result that parses as JSON. A null parse ends here with no
		// change, and a missing key field reaches UploadKeyTask as null, which treats it as a
		// failure.
		if (success && result != null) {
			JSONObject json = JSON.parseObject(result.toString());
			if (json != null) {
				String mediaKey = json.getString("key");
				BitmapUtil.runOnWorker(new UploadKeyTask(this, mediaKey));
			}
		} else {
			// A failed upload sets isDownload 4 and status -1, so the row shows the failure icon
			// when it is next drawn.
			this.message.setIsDownload(4);
			this.message.setMsgStatus(-1);
			fragment.chatAdapter.refresh();
		}
	}
}
