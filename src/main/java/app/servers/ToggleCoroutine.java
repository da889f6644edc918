/*
 * Suspend lambda that receives a Boolean and syncs it into the ServerListViewModel's vpnEnabled
 * flag. A real change also advances lastLoadId. When the value is true and pendingMessage passes
 * the check against the codes N1 and N2, it retries the pending request. Unlike the other setters,
 * it does not call updateUiState.
 */
package app.servers;

import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ToggleCoroutine extends SuspendLambda implements Function2 {
    public final ServerListViewModel viewModel;
    public boolean changed;

    public ToggleCoroutine(ServerListViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        ToggleCoroutine coroutine = new ToggleCoroutine(this.viewModel, completion);
        coroutine.changed = ((Boolean) value).booleanValue();
        return coroutine;
    }

    @Override
    public Object invoke(Object value, Object completion) {
        return ((ToggleCoroutine) this.create((Boolean) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(result);
        boolean changed = (boolean) this.changed;
        ServerListViewModel viewModel = this.viewModel;
        boolean current = viewModel.vpnEnabled;
        // Only a real change is recorded: for example, false then true sets vpnEnabled and moves
        // lastLoadId from 5 to 6, while true then true leaves both alone.
        if (changed != current) {
            viewModel.vpnEnabled = changed;
            // Bumping the counter runs only together with the flag change, so repeated equal
            // emissions never advance it.
            viewModel.lastLoadId += 1L;
        }
        // This check runs even when the flag did not change, so a repeated true can still trigger
        // a retry if pendingMessage qualifies; a false value never retries.
        if (changed && w6.l_2.D((Iterable) w6.k.C(new String[]{"N1", "N2"}), viewModel.pendingMessage)) {
            viewModel.retryPendingRequest();
        }
        return Unit.INSTANCE;
    }
}
