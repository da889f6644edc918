/*
 * Suspend block that records a new auto-connect flag on a TunnelController and then notifies it.
 * It runs straight through without suspending and returns Unit.
 */
package app.session2;

import app.update.ResultKt;

/** Stores the auto-connect flag on the controller; when it is turned off, also clears the
 *  stored rule set state. Then notifies the controller. */
public final class FlagUpdateContinuation extends B6.SuspendLambda implements J6.Function2 {
    public final TunnelController viewModel;

    public boolean value;

    public FlagUpdateContinuation(TunnelController viewModel, z6.Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final z6.Continuation create(Object value, z6.Continuation completion) {
        // Each call builds a fresh instance bound to the same controller, with the Boolean carried
        // in value, so separate invocations do not share that field.
        FlagUpdateContinuation sub = new FlagUpdateContinuation(viewModel, completion);
        sub.value = ((Boolean) value).booleanValue();
        return sub;
    }

    @Override
    public final Object invoke(Object newVal, Object completion) {
        final boolean value = ((Boolean) newVal).booleanValue();
        return ((FlagUpdateContinuation)create(Boolean.valueOf(value), (z6.Continuation)completion))
                .invokeSuspend(v6.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        A6.CoroutineSingletons $COROUTINE_SUSPENDED = A6.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);

        boolean forceFetch = this.value;
        viewModel.autoConnect = forceFetch;
        // Turning the flag off clears both the controller's ruleSetStore and the ruleSetCache
        // entry. Turning it on leaves both untouched.
        if (!forceFetch) {
            viewModel.ruleSetStore = null;
            viewModel.container.stores.ruleSetCache.set(null);
        }
        // Runs only after the flag and any clearing have been applied, so the controller sees the
        // updated state.
        viewModel.onEventEnded();
        return v6.Unit.INSTANCE;
    }
}
