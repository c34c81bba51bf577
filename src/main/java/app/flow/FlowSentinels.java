/*
 * Three named Symbol instances, each a distinct object usable as a marker that no ordinary value
 * equals by reference.
 */
package app.flow;

import kotlinx.coroutines.internal.Symbol;

public abstract class FlowSentinels {
   public static final Symbol NULL = new Symbol("NULL");
   public static final Symbol UNINITIALIZED = new Symbol("UNINITIALIZED");
   public static final Symbol DONE = new Symbol("DONE");
}
