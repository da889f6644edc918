/*
 * Two-argument suspend lambda that takes a String, stores it as the owning TunnelController's
 * deviceId, then calls clearPending and flushStaging in that order, completing with Unit without
 * suspending.
 */
package app.session2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SetTitleSuspend extends SuspendLambda implements Function2 {
    public Object value;
    public final TunnelController owner;

    public SetTitleSuspend(TunnelController owner, Continuation continuation) {
        this.owner = owner;
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        SetTitleSuspend copy = new SetTitleSuspend(this.owner, completion);
        copy.value = value;
        return (Continuation) copy;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // p1 is cast to String, so a non-String throws ClassCastException while null passes the
        // cast and is stored.
        return ((SetTitleSuspend) create((String) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        String it = (String) this.value;
        // deviceId changes first, then pending state is cleared, then staging is flushed, so the
        // flush runs after both earlier steps.
        this.owner.deviceId = it;
        this.owner.clearPending();
        this.owner.flushStaging();
        return Unit.INSTANCE;
    }
}
