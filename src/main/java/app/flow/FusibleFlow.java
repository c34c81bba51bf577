/*
 * Declares a Flow that can be fused with a context, a capacity and an overflow policy, plus a
 * static helper that fills omitted arguments with defaults before calling fuse.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;

public interface FusibleFlow extends Flow {
   Flow fuse(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow);

   abstract class DefaultImpls {
      // each set bit of mask leaves the matching parameter at its default value
      public static Flow fuse$default(FusibleFlow flow, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow, int mask, Object superCall) {
         // A non-null superCall always ends in UnsupportedOperationException.
         if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
         } else {
            // Example: mask 6 keeps the given context but uses capacity -3 and
            // BufferOverflow.SUSPEND.
            if ((mask & 1) != 0) {
               context = EmptyCoroutineContext.INSTANCE;
            }

            if ((mask & 2) != 0) {
               capacity = -3;
            }

            if ((mask & 4) != 0) {
               onBufferOverflow = BufferOverflow.SUSPEND;
            }

            return flow.fuse(context, capacity, onBufferOverflow);
         }
      }
   }
}
