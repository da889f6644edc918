/*
 * Two-argument suspend lambda that, when run, calls TunnelController.applyDeferredRouting on its
 * owner only if the owner's connectState is Connected, and otherwise does nothing. It never
 * suspends and completes with Unit.
 */
package app.session2;

import app.model.Connected;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ExpiredCardCheckSuspend extends SuspendLambda implements Function2 {
    public final TunnelController owner;

    public ExpiredCardCheckSuspend(TunnelController owner, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The scope argument is not kept; the copy binds only owner and the new completion.
        return new ExpiredCardCheckSuspend(this.owner, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // p1 must be a CoroutineScope or the cast throws ClassCastException; a fresh copy runs,
        // not this instance.
        return ((ExpiredCardCheckSuspend) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        // connectState is read once; any other state, including null, skips the routing call.
        if (this.owner.connectState instanceof Connected) {
            TunnelController.applyDeferredRouting(this.owner);
        }
        return Unit.INSTANCE;
    }
}
