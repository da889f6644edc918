/*
 * A coroutine body that loads the start time on a TunnelController for the current account. invoke
 * unboxes the incoming value as a Number, so a non-numeric value throws. It then builds a fresh
 * instance through create and runs it immediately with Unit as the resume value.
 */
package app.session2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class DelayedLoadCollector extends SuspendLambda implements Function2 {
    public final TunnelController controller;

    public DelayedLoadCollector(TunnelController controller, Continuation continuation) {
        super(2, continuation);
        this.controller = controller;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DelayedLoadCollector(controller, continuation);
    }

    @Override
    public final Object invoke(Object value, Object continuationArg) {
        Continuation continuation;
        long id;
        id = ((Number) value).longValue();
        continuation = (Continuation) continuationArg;
        return ((DelayedLoadCollector) create(Long.valueOf(id), continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended;
        suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        TunnelController controller = this.controller;
        // accountId is invoked on every run, so the id current at that moment is used, and its
        // result must be a Number. Whatever load returns, including a suspension marker, goes back
        // to the caller as this body's result.
        return controller.startedAt.load(((Number) controller.services.accountId.invoke()).longValue());
    }
}
