/*
 * Finishes one voice upload once its media key is known, run through BitmapUtil.runOnWorker by
 * VoiceUploadCallback.
 */
package com.fenvirel.screenwall;

class UploadKeyTask implements Runnable {
	final VoiceUploadCallback callback;
	final String key;

	UploadKeyTask(VoiceUploadCallback callback, String key) {
		this.callback = callback;
		this.key = key;
	}

	@Override
	public void run() {
		// A non-empty key sends the message only for chat types 7005, 7007 and 7013, and sets
		// isDownload 5. A null or empty key marks the upload failed.
		if (key != null && key.length() > 0) {
			int chatType = callback.message.getMsgChatType();
			if (chatType != 7005 && chatType != 7007 && chatType != 7013) {
				return;
			}
			callback.message.setIsDownload(5);
			callback.fragment.sendVoiceMessage(key, callback.message);
		} else {
			this.callback.message.setIsDownload(4);
			this.callback.message.setMsgStatus(-1);
			callback.fragment.chatAdapter.refresh();
		}
	}
}
