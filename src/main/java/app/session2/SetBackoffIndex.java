/*
 * Suspend setter that writes an int into TunnelController.backoffIndex and then calls
 * flushStaging, so the flush runs after the field holds the new value. Each call runs on a new
 * instance created with that value.
 */
package app.session2;

import coroutines.SuspendLambda;
import continuation.Continuation;
import intrinsics.CoroutineSingletons;
import app.update.ResultKt;
import core.Unit;
import functions.Function2;

public final class SetBackoffIndex extends SuspendLambda implements Function2 {
    public int I$0;
    public final TunnelController this$0;

    public SetBackoffIndex(TunnelController controller, Continuation continuation) {
        super(2, continuation);
        this.this$0 = controller;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SetBackoffIndex lambda = new SetBackoffIndex(this.this$0, continuation);
        // Any Number is accepted and narrowed with intValue: a Long of 5 becomes 5, and a Double
        // of 2.9 becomes 2.
        lambda.I$0 = ((Number) obj).intValue();
        return lambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Unboxing here makes a null argument throw NullPointerException before create runs.
        int i = ((Number) obj).intValue();
        Continuation continuation = (Continuation) obj2;
        SetBackoffIndex lambda = (SetBackoffIndex) create(Integer.valueOf(i), continuation);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        int i = this.I$0;
        TunnelController controller = this.this$0;
        controller.backoffIndex = i;
        controller.flushStaging();
        return Unit.INSTANCE;
    }
}
