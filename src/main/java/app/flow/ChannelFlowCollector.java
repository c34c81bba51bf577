/*
 * Adapts a g_2 into a FlowCollector: each emitted value and its continuation go to the g_2's j,
 * and emit returns the coroutine-suspended marker when j does, otherwise Unit.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.channels.g_2;
import kotlinx.coroutines.flow.FlowCollector;

public final class ChannelFlowCollector implements FlowCollector {
   private final g_2 channel;

   public ChannelFlowCollector(g_2 channel) {
      this.channel = channel;
   }

   @Override
   public Object emit(Object value, Continuation continuation) {
      Object result = this.channel.j(value, continuation);
      if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         return result;
      }
      return Unit.INSTANCE;
   }
}
