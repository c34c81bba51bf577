package app.upload;

/**
 * Holds the amount buffered for sending, which PtpSender's flow control reads, in a public
 * mutable field, with no synchronization.
 */
public class RoomIdHolder {
	public long bufferedAmount;
}
