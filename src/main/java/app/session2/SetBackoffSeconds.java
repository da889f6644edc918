/*
 * Suspend setter that writes a nullable Integer into TunnelController.backoffSeconds and then
 * calls flushStaging, using a fresh instance for each call.
 */
package app.session2;

import coroutines.SuspendLambda;
import continuation.Continuation;
import intrinsics.CoroutineSingletons;
import app.update.ResultKt;
import core.Unit;
import functions.Function2;

public final class SetBackoffSeconds extends SuspendLambda implements Function2 {
    public Object L$0;
    public final TunnelController this$0;

    public SetBackoffSeconds(TunnelController controller, Continuation continuation) {
        super(2, continuation);
        this.this$0 = controller;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SetBackoffSeconds lambda = new SetBackoffSeconds(this.this$0, continuation);
        lambda.L$0 = obj;
        return lambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Only an Integer or null passes the cast, and a Long throws ClassCastException; null is
        // stored as is, whereas the index setter rejects it.
        SetBackoffSeconds lambda = (SetBackoffSeconds) create((Integer) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Integer num = (Integer) this.L$0;
        TunnelController controller = this.this$0;
        // Assigned before flushStaging, so the flush runs with the new value already in place.
        controller.backoffSeconds = num;
        controller.flushStaging();
        return Unit.INSTANCE;
    }
}
