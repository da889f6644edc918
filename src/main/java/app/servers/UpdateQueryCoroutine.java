/*
 * Suspend lambda that receives a String and writes it to both the statusText and appLanguageTag
 * fields of the ServerListViewModel, then rebuilds the UI state. When the new value differs from a
 * previous non-null one, it also clears lastRefreshedAt. If the view model is ready, it
 * additionally starts a server reload.
 */
package app.servers;

import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class UpdateQueryCoroutine extends SuspendLambda implements Function2 {
    public final ServerListViewModel viewModel;
    public Object query;

    public UpdateQueryCoroutine(ServerListViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        UpdateQueryCoroutine coroutine = new UpdateQueryCoroutine(this.viewModel, completion);
        coroutine.query = value;
        return coroutine;
    }

    @Override
    public Object invoke(Object value, Object completion) {
        return ((UpdateQueryCoroutine) this.create((String) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(result);
        String query = (String) this.query;
        ServerListViewModel viewModel = this.viewModel;
        // The old value is captured before the overwrite because the change checks below compare
        // against it.
        String previous = viewModel.statusText;
        viewModel.statusText = query;
        viewModel.appLanguageTag = query;
        viewModel.updateUiState();
        // The first value, when previous is null, never counts as a change: null to "tr" only
        // refreshes the UI, while "en" to "tr" also clears lastRefreshedAt.
        if (previous != null && !previous.equals(query)) {
            viewModel.lastRefreshedAt = null;
        }
        // A reload needs both a real change and ready being true; equal strings, such as "tr"
        // followed by "tr", never reload.
        if (previous != null && !previous.equals(query) && viewModel.ready) {
            ServerListViewModel.reloadServers(viewModel, false, 4);
        }
        return Unit.INSTANCE;
    }
}
