package app.upload;

/**
 * Holds a room id in a public mutable field, with no synchronization.
 */
public class RoomIdHolder {
	public long roomId;
}
