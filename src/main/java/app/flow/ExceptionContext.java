/*
 * Pairs a Throwable with a CoroutineContext; the exception is reachable only through the public
 * cause field, because fold, get, minusKey and plus all answer exactly as the delegate does.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

// Carries an exception while delegating every context operation to the wrapped context.
public final class ExceptionContext implements CoroutineContext {
   public final Throwable cause;
   private final CoroutineContext delegate;

   public ExceptionContext(Throwable cause, CoroutineContext delegate) {
      this.cause = cause;
      this.delegate = delegate;
   }

   @Override
   public Object fold(Object initial, Function2 operation) {
      return this.delegate.fold(initial, operation);
   }

   @Override
   public CoroutineContext.Element get(CoroutineContext.Key key) {
      return this.delegate.get(key);
   }

   @Override
   public CoroutineContext minusKey(CoroutineContext.Key key) {
      // The result comes from the delegate, so it is no longer an ExceptionContext and no longer
      // carries cause.
      return this.delegate.minusKey(key);
   }

   @Override
   public CoroutineContext plus(CoroutineContext context) {
      // As with minusKey, the combined context is built by the delegate and drops cause.
      return this.delegate.plus(context);
   }
}
