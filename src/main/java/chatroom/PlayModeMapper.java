package chatroom;

/**
 * Play mode of a room as the peer connections of a multi-user call take it
 * (MultiCallManager → PeerClient.configure): the room's own play mode value.
 */
public abstract class PlayModeMapper {

    public static int map(int roomPlayMode) {
        return roomPlayMode;
    }
}
