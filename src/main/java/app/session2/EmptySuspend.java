/*
 * One-argument suspend lambda that never suspends and does no work: running it rethrows a failed
 * result or returns Unit.
 */
package app.session2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class EmptySuspend extends SuspendLambda implements Function1 {

   public EmptySuspend(int arity, Continuation continuation) {
      // arity is passed to SuspendLambda unchanged; create always uses 1.
      super(arity, continuation);
   }

   @Override
   public final Continuation create(Continuation $completion) {
      return (Continuation)(new EmptySuspend(1, $completion));
   }

   @Override
   public final Object invoke(Object p1) {
      // Each invoke builds a fresh instance bound to p1 as its completion and runs it at once, so
      // this instance's own state is not used.
      return ((EmptySuspend)this.create((Continuation)p1)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      IntrinsicsKt.getCOROUTINE_SUSPENDED();
      ResultKt.throwOnFailure($result);
      return Unit.INSTANCE;
   }
}
