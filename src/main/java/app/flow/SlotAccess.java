/*
 * Abstract hooks that take an owner object: one tests whether it is accepted, one returns its
 * Continuation array.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public abstract class SlotAccess {
   public abstract boolean AbstractSharedFlow_accepts(Object owner);

   public abstract Continuation[] AbstractSharedFlow_slotsFor(Object owner);
}
