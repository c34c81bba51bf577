/*
 * Extends SimpleQueue with priorityOf, mapping an int sequence value to an int.
 */
package app.queue;

public interface SizedQueue extends SimpleQueue {

	int priorityOf(int seq);
}
