/*
 * Suspend block that copies a Boolean into the TunnelController's isClosing field and returns Unit
 * without suspending.
 */
package app.session2;

import app.update.ResultKt;

/** Stores the closing flag on the controller */
public final class ToggleContinuation extends B6.SuspendLambda implements J6.Function2 {
    public final TunnelController viewModel;

    public boolean value;

    public ToggleContinuation(TunnelController viewModel, z6.Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final z6.Continuation create(Object value, z6.Continuation completion) {
        // Each call builds a fresh instance bound to the same controller, carrying only the new
        // flag.
        ToggleContinuation sub = new ToggleContinuation(viewModel, completion);
        sub.value = ((Boolean) value).booleanValue();
        return sub;
    }

    @Override
    public final Object invoke(Object newVal, Object completion) {
        // A null or non-Boolean argument fails here with NullPointerException or
        // ClassCastException, before any state changes.
        final boolean value = ((Boolean) newVal).booleanValue();
        return ((ToggleContinuation)create(Boolean.valueOf(value), (z6.Continuation)completion))
                .invokeSuspend(v6.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        A6.CoroutineSingletons $COROUTINE_SUSPENDED = A6.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        // Writes true and false alike with no other effect, unlike FlagUpdateContinuation, which
        // also clears stored state on false.
        viewModel.isClosing = this.value;
        return v6.Unit.INSTANCE;
    }
}
