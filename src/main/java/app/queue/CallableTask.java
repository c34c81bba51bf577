/*
 * Narrows Callable so call() declares no checked exception, returning Object.
 */
package app.queue;

import java.util.concurrent.Callable;

public interface CallableTask extends Callable{

	@Override
	Object call();

}
