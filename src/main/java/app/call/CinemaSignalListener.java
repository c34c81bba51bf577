/*
 * Callbacks from CinemaSignalClient: room actions plus socket status and host exit.
 */
package app.call;

import chatroom.RoomActionListener;

public interface CinemaSignalListener extends RoomActionListener {
	void onWsStatus(boolean connected);
	void onHostExit();
}
