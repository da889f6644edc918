/*
 * Suspend lambda that takes a String, stores it as the ServerListViewModel's connectionMode, and
 * then rebuilds the UI state. Each invocation creates its own instance and finishes without
 * suspending.
 */
package app.servers;

import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SetIdCoroutine extends SuspendLambda implements Function2 {
    public final ServerListViewModel viewModel;
    public Object id;

    public SetIdCoroutine(ServerListViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        SetIdCoroutine coroutine = new SetIdCoroutine(this.viewModel, completion);
        // Stored untyped as Object; the String cast happens in invoke before this point and again
        // when the field is read.
        coroutine.id = value;
        return coroutine;
    }

    @Override
    public Object invoke(Object value, Object completion) {
        // Any non-String value fails here with ClassCastException before a coroutine instance is
        // created.
        return ((SetIdCoroutine) this.create((String) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(result);
        ServerListViewModel viewModel = this.viewModel;
        String id = (String) this.id;
        // Assigned before updateUiState so the recomputed state uses the new mode; a null string
        // is written through unchanged.
        viewModel.connectionMode = id;
        viewModel.updateUiState();
        return Unit.INSTANCE;
    }
}
