/*
 * A single shared zero-length Continuation array, reusable wherever an empty one is needed.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public abstract class EmptyBuffers {
   public static final Continuation[] EMPTY_ARRAY = new Continuation[0];
}
