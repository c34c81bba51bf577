package chatroom;

/**
 * Reports the room id roomId found for the business type bType.
 */
public interface RoomTimeCallback {

	void onResult(final int bType, final long roomId);
}
