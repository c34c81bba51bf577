/*
 * Handles a room image upload result. Success with a non-empty URL marks the message downloaded
 * and posts ShowUploadedImageRunnable to the main thread; any other outcome marks it failed, posts
 * RefreshAdapterRunnable and submits UpdateMsgDbRunnable to the IM database pool.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.web.NetWorkManager;

import app.util2.Logger;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;

class ImageUploadCallback implements NetWorkManager.ResultCallback
{
	final RoomConversationChatActivity activity;
	final RoomSlothMsg msg;
	
	ImageUploadCallback(RoomConversationChatActivity activity, RoomSlothMsg msg)
	{
		this.activity = activity;
		this.msg = msg;
	}
	
	@Override
	public void onResult(boolean success, Object result)
	{
		if (success)
		{
			Logger.info("sloth, --------上传图片后回成功的回调: %s", new Object[]{result});
			if (result != null)
				try
				{
					String url = result.toString();
					// A null result, an empty URL or an exception all fall through to the failure
					// steps below.
					if (CommonUtils.isNotEmptyText(url))
					{
						this.msg.setIsDownload(MessageType.MSG_IS_DOWNLOAD);
						BitmapUtil.postToMain(new ShowUploadedImageRunnable(this, url));
						return;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
		}
		
		this.msg.setMsgStatus(MessageType.MSG_STATUS_FAILED);
		this.msg.setIsDownload(MessageType.MSG_IS_UPLOAD_FAILED);
		BitmapUtil.postToMain(new RefreshAdapterRunnable(this));
		SlothChat.getInstance().imDbOperaThreadPool.submit(new UpdateMsgDbRunnable(this));
		Logger.debug("sloth ,上传图片失败...");
	}
}
