/*
 * Two-argument suspend lambda that takes a Boolean, stores it in the owning TunnelController's
 * enabled field and then calls flushStaging. It never suspends and completes with Unit.
 */
package app.session2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SetEnabledSuspend extends SuspendLambda implements Function2 {
    public boolean value;
    public final TunnelController owner;

    public SetEnabledSuspend(TunnelController owner, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        SetEnabledSuspend copy = new SetEnabledSuspend(this.owner, completion);
        // The Boolean is unboxed into value here, so a null argument throws NullPointerException.
        copy.value = ((Boolean) value).booleanValue();
        return (Continuation) copy;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Each call runs a fresh copy made by create, so this instance's value is never changed.
        return ((SetEnabledSuspend) create(Boolean.valueOf(((Boolean) p1).booleanValue()), (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure($result);
        // enabled is written before flushStaging runs, so the flush sees the new value.
        this.owner.enabled = this.value;
        this.owner.flushStaging();
        return Unit.INSTANCE;
    }
}
