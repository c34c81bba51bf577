package com.fenvirel.screenshare;

/**
 * Only WAITING lets SSStartActivity start its countdown.
 */
public enum ScreenShareState {
	IDLE,
	WAITING,
	CONNECTING,
	CONNECTED
}
