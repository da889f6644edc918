/*
 * Suspend lambda that receives a RecentConnectionSnapshot and reacts by asking the
 * ServerListViewModel to rebuild its UI state. The snapshot is cast in invoke, but it is never
 * stored or read.
 */
package app.servers;

import app.storage.RecentConnectionSnapshot;
import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ReloadCoroutine extends SuspendLambda implements Function2 {
    public final ServerListViewModel viewModel;

    public ReloadCoroutine(ServerListViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The value is dropped; only the view model and the completion carry over to the new
        // instance.
        return new ReloadCoroutine(this.viewModel, completion);
    }

    @Override
    public Object invoke(Object value, Object completion) {
        // The cast throws ClassCastException for any value that is not a RecentConnectionSnapshot,
        // even though the value is otherwise unused.
        return ((ReloadCoroutine) this.create((RecentConnectionSnapshot) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(result);
        // Each snapshot leads to exactly one refresh and no suspension.
        this.viewModel.updateUiState();
        return Unit.INSTANCE;
    }
}
