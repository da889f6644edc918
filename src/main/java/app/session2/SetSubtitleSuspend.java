/*
 * Two-argument suspend lambda that takes a String, stores it as the owning TunnelController's
 * accountId, then calls clearPending and flushStaging in that order, completing with Unit without
 * suspending.
 */
package app.session2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SetSubtitleSuspend extends SuspendLambda implements Function2 {
    public Object value;
    public final TunnelController owner;

    public SetSubtitleSuspend(TunnelController owner, Continuation continuation) {
        this.owner = owner;
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        SetSubtitleSuspend copy = new SetSubtitleSuspend(this.owner, completion);
        copy.value = value;
        return (Continuation) copy;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // p1 is cast to String, so a non-String throws ClassCastException while null passes the
        // cast and is stored.
        return ((SetSubtitleSuspend) create((String) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure($result);
        String it = (String) this.value;
        // accountId changes first, then pending state is cleared, then staging is flushed, so the
        // flush runs after both earlier steps.
        this.owner.accountId = it;
        this.owner.clearPending();
        this.owner.flushStaging();
        return Unit.INSTANCE;
    }
}
