/*
 * Coroutine body that clears the controller's retry state in one pass, without suspending. It
 * lowers isRetrying2 and passes false to ioScope. When pendingAction2 is the same object as
 * cachedValue, it also passes false to completion. It then calls flushStaging.
 */
package app.session2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ResetFlagsContinuation extends SuspendLambda implements Function2 {
    public final TunnelController owner;

    public ResetFlagsContinuation(TunnelController tunnelController, Continuation continuation) {
        super(2, continuation);
        this.owner = tunnelController;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new ResetFlagsContinuation(this.owner, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh instance through create; the scope argument is only cast, never
        // stored.
        return ((ResetFlagsContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown here, before any field changes.
        ResultKt.throwOnFailure(obj);
        TunnelController tunnelController = this.owner;
        tunnelController.isRetrying2 = false;
        U6.o0 deferred = tunnelController.ioScope;
        if (deferred != null) {
            deferred.N(Boolean.FALSE);
        }
        // This is a reference comparison, not equals, so only the identical object triggers the
        // second update.
        if (tunnelController.pendingAction2 == tunnelController.cachedValue) {
            U6.o0 completableDeferred = tunnelController.completion;
            if (completableDeferred != null) {
                completableDeferred.N(Boolean.FALSE);
            }
        }
        // It runs after the flag and both deferred updates, so it sees isRetrying2 already set to
        // false.
        tunnelController.flushStaging();
        return Unit.INSTANCE;
    }
}
