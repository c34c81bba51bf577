/*
 * Hands an uploaded image's URL and its message to applyRemoteImageUrl, which stores the URL and
 * sends the message.
 */
package com.fenvirel.im.activity;

class ShowUploadedImageRunnable implements Runnable
{
	final ImageUploadCallback callback;
	final String url;
	
	ShowUploadedImageRunnable(ImageUploadCallback callback, String url)
	{
		this.callback = callback;
		this.url = url;
	}
	
	@Override
	public void run()
	{
		this.callback.activity.applyRemoteImageUrl(this.url, this.callback.msg);
	}
}
