/*
 * Suspend lambda that takes a Boolean and stores it in the ServerListViewModel's paused flag. When
 * the flag is false, it also resets the passive latency data. It then rebuilds the UI state and
 * finishes without suspending.
 */
package app.servers;

import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SetLoadingCoroutine extends SuspendLambda implements Function2 {
    public final ServerListViewModel viewModel;
    public boolean loading;

    public SetLoadingCoroutine(ServerListViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        SetLoadingCoroutine coroutine = new SetLoadingCoroutine(this.viewModel, completion);
        // Unboxing here means a null Boolean fails at creation rather than inside the body.
        coroutine.loading = ((Boolean) value).booleanValue();
        return coroutine;
    }

    @Override
    public Object invoke(Object value, Object completion) {
        return ((SetLoadingCoroutine) this.create((Boolean) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(result);
        boolean loading = (boolean) this.loading;
        ServerListViewModel viewModel = this.viewModel;
        viewModel.paused = loading;
        // The reset happens only on false: for example, true leaves passiveLatencies as it was,
        // while false replaces it with w6.u_2.u before the UI update.
        if (!loading) {
            viewModel.passiveLatencies = w6.u_2.u;
        }
        // Runs after both writes so the rebuilt state sees the new flag and any cleared latencies
        // together.
        viewModel.updateUiState();
        return Unit.INSTANCE;
    }
}
