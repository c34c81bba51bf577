/*
 * Adds file fields (encryption flag, name, remote and local location, size) to a chat body for
 * messages that carry a file; it stays abstract, so concrete file message types build on it.
 */
package com.fenvirel.im.chat;

/**
 * Body类型是文件消息的封装
 */
public abstract class MessageFileBody extends MessageChatBody {
	/**
	 * 是否加密, 0-不加密,1-加密
	 */
	public int is_encrypt = 0;
	/**
	 * 文件名称
	 */
	public String filename = "123";

	/**
	 * 文件远程URL
	 */
	public String remote_url;

	/**
	 * 文件本地路径
	 */
	public String local_url = null;

	/**
	 * 文件大小
	 */
	public long file_size = 100;

	/**
	 * Copies name, remote url and size, but local_url is set to null and is_encrypt keeps its
	 * default 0, so the copy refers only to the remote file.
	 */
	public MessageFileBody(MessageFileBody body) {
		super(body);
		filename = body.getFilename();
		remote_url = body.getRemote_url();
		local_url = null;
		file_size = body.getFile_size();
	}

	public MessageFileBody() {
	}

	public int getIs_encrypt() {
		return is_encrypt;
	}

	public void setIs_encrypt(int is_encrypt) {
		this.is_encrypt = is_encrypt;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getRemote_url() {
		return remote_url;
	}

	public void setRemote_url(String remote_url) {
		this.remote_url = remote_url;
	}

	public String getLocal_url() {
		return local_url;
	}

	public void setLocal_url(String local_url) {
		this.local_url = local_url;
	}

	public long getFile_size() {
		return file_size;
	}

	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}
}
