package com.fenvirel.im.chat.recvbodys.get;

/**
 * Plain status reply of the chat server (type 9092: the push channel was stored); error 0 means
 * success.
 */
public class StatusResultRecv {
	private int type;
	private int error = -10000;

	public StatusResultRecv() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}
}
