/*
 * Adds connection-state and room-ended notifications to RoomActionListener.
 */
package app.playroom;

import chatroom.RoomActionListener;

public interface PlayRoomSignalCallback extends RoomActionListener {

    void onConnectionChanged(boolean connected);

    void onRoomEnded();
}
