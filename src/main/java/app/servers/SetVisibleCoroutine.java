/*
 * Suspend lambda that takes a Boolean, stores it in the ServerListViewModel's loggedIn flag, and
 * then rebuilds the UI state. It never suspends, so the update is complete when invoke returns.
 */
package app.servers;

import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SetVisibleCoroutine extends SuspendLambda implements Function2 {
    public final ServerListViewModel viewModel;
    public boolean visible;

    public SetVisibleCoroutine(ServerListViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        SetVisibleCoroutine coroutine = new SetVisibleCoroutine(this.viewModel, completion);
        // The value is unboxed at creation, so a null Boolean throws NullPointerException before
        // the body runs.
        coroutine.visible = ((Boolean) value).booleanValue();
        return coroutine;
    }

    @Override
    public Object invoke(Object value, Object completion) {
        // Each emission gets its own instance and runs its body right away.
        return ((SetVisibleCoroutine) this.create((Boolean) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(result);
        boolean visible = (boolean) this.visible;
        ServerListViewModel viewModel = this.viewModel;
        // The flag is updated on every call, even when unchanged, and is set before updateUiState
        // so the rebuilt state reads the new value.
        viewModel.loggedIn = visible;
        viewModel.updateUiState();
        return Unit.INSTANCE;
    }
}
