/*
 * Starts a coroutine, or resumes a suspended continuation, by routing it through its context's
 * interceptor and resuming it with Unit in cancellable mode. If that throws, the exception is
 * passed to the completion continuation as a failed result and then rethrown unchecked.
 * startCancellablyDefault resolves the omitted-argument mask before delegating.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.ResultKt;
import kotlin.Unit;

public final class CoroutineUtils {
   /**
    * No cancellation handler is passed, and a dispatch failure is reported to completion, not to
    * continuation itself.
    */
   public static final void resumeCancellably(Continuation<? super Unit> continuation, Continuation<?> completion) {
      try {
         Continuation intercepted = IntrinsicsKt.intercepted(continuation);
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
      } catch (Throwable e) {
         handleFailure(completion, e);
      }

   }

   // Resumes the continuation with the failure, then rethrows it unchecked
   private static final void resumeWithFailureAndThrow(Continuation<?> continuation, Throwable exception) {
      try {
         continuation.resumeWith(ResultKt.createFailure(exception));
         // Throwing inside the try sends this and any exception from resumeWith through the same
         // catch.
         throw exception;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public static final <R, T> void startCancellably(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion, Function1<? super Throwable, Unit> onCancellation) {
      try {
         Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
      } catch (Throwable e) {
         handleFailure(completion, e);
      }

   }

   public static void startCancellablyDefault(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
      // Bit 4 marks onCancellation as omitted, so mask 4 or 5 forces null while mask 0 keeps the
      // handler passed in.
      if ((mask & 4) != 0) {
         onCancellation = null;
      }

      startCancellably(block, receiver, completion, onCancellation);
   }

   public static final void handleFailure(Continuation continuation, Throwable exception) {
      resumeWithFailureAndThrow(continuation, exception);
   }

   /**
    * The unchecked cast lets a checked Throwable escape without a throws clause; the return type
    * only lets callers write throw sneakyThrow(...).
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
