package chatroom;

/**
 * Reports a time value for the room rId.
 */
public interface RoomTimeCallback {

	void onResult(final int rId, final long time);
}
