/*
 * Reports an operation's success flag together with a long value and a message.
 */
package chatroom;

public interface ResultCallback{
	void onResult(boolean success, long value, String message);
}
