package listener;

/**
 * Told when the members or their states of a multi-person screen share change, or it stops.
 */
public interface RoomStateListener {

    void onStateChange();

    void onMembersChanged();

    void onStop();
}
