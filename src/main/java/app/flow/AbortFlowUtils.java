/*
 * Rethrows an AbortFlowException whose owner is not, by reference, the given collector; otherwise
 * it returns normally.
 */
package app.flow;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.AbortFlowException;

public abstract class AbortFlowUtils {
   public static final void checkOwnership(AbortFlowException from, FlowCollector owner) {
      if (from.owner != owner) {
         throw from;
      }
   }
}
