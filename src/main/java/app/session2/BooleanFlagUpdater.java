/*
 * Suspend lambda that takes a Boolean and records it on a TunnelController. invoke builds a fresh
 * instance through create that carries the flag, then runs invokeSuspend on it directly.
 * invokeSuspend stores the flag in cleanupDone, sets isConnected to true and calls
 * updateOnboardingState with the controller. The body never suspends, so invoke returns Unit.
 */
package app.session2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class BooleanFlagUpdater extends SuspendLambda implements Function2 {
    public boolean value;
    public final TunnelController owner;

    public BooleanFlagUpdater(TunnelController controller, Continuation completion) {
        super(2, completion);
        this.owner = controller;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // Each call gets its own copy, so the value field of the receiver is never written here;
        // only the copy holds the unboxed flag.
        BooleanFlagUpdater booleanFlagUpdater_ = new BooleanFlagUpdater(this.owner, completion);
        booleanFlagUpdater_.value = ((Boolean) obj).booleanValue();
        return booleanFlagUpdater_;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        BooleanFlagUpdater updater = (BooleanFlagUpdater) create(Boolean.valueOf(((Boolean) obj).booleanValue()), (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        updater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons obj_ = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        boolean boolean_ = this.value;
        TunnelController _this_ = this.owner;
        // Both fields are written before updateOnboardingState runs, so that call sees the new
        // cleanupDone and isConnected already true.
        _this_.cleanupDone = boolean_;
        _this_.isConnected = true;
        TunnelController.updateOnboardingState(_this_);
        return Unit.INSTANCE;
    }
}
