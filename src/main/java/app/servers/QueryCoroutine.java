/*
 * Suspend lambda that receives a String and makes the ServerListViewModel recompute its UI state;
 * the string itself is never read.
 */
package app.servers;

import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class QueryCoroutine extends SuspendLambda implements Function2 {
    public final ServerListViewModel viewModel;

    public QueryCoroutine(ServerListViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new QueryCoroutine(this.viewModel, completion);
    }

    @Override
    public Object invoke(Object value, Object completion) {
        // Builds a new instance per call and runs its body directly, so each incoming string
        // causes exactly one updateUiState call.
        return ((QueryCoroutine) this.create((String) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(result);
        // No suspension happens, so the lambda completes with Unit right after the refresh.
        this.viewModel.updateUiState();
        return Unit.INSTANCE;
    }
}
