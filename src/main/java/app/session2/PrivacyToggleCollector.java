/*
 * Handles each Boolean toggle in three steps. It first records the value in
 * viewModel.pendingRefresh. On false it resets three fields of the AccountUiState in
 * viewModel.state; on true it hands a TemplateLoadContinuation to U6.E_2.x in the view model's
 * scope. create unboxes the argument, and invoke runs a fresh instance at once.
 */
package app.session2;

import X6.l0_2;
import androidx.lifecycle.ViewModelKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class PrivacyToggleCollector extends SuspendLambda implements Function2 {
    public boolean enabled;
    public final VpnViewModel viewModel;

    public PrivacyToggleCollector(VpnViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        PrivacyToggleCollector collector = new PrivacyToggleCollector(viewModel, continuation);
        collector.enabled = ((Boolean) obj).booleanValue();
        return collector;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PrivacyToggleCollector) this.create(Boolean.valueOf(((Boolean) obj).booleanValue()), (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        app.update.X4_2.c(obj);
        boolean value = this.enabled;
        VpnViewModel model = viewModel;
        // pendingRefresh is written before either branch, so it holds the latest toggle even if a
        // later step throws.
        model.pendingRefresh = value;

        if (!value) {
            l0_2 state = model.state;

            // -0x681 is 0xFFFFF97F, whose only clear bits are 7, 9 and 10. So copy$default takes
            // just w6.t_2.u, false and null for arguments 7, 9 and 10 and keeps every other field.
            Object newValue = AccountUiState.copy$default((AccountUiState) state.getValue(),
                    null, null, null, null,
                    null, false, null,
                    w6.t_2.u, null, false, null,
                    false, null, false,
                    false, false,
                    null,
                    null, 0, 0,
                    false, false,
                    null, false,
                    false, 0,
                    0L, 0,
                    null, false,
                    null, null,
                    false, false,
                    null, null,
                    null, null,
                    null, false,
                    -0x681, 0xff
            );
            state.k(null, newValue);
        } else if (value) {
            CoroutineScope scope = ViewModelKt.getViewModelScope(model);
            // On true, nothing in state is written here. The TemplateLoadContinuation is built
            // with the model and true, and U6.E_2.x receives it with the view model's scope.
            TemplateLoadContinuation continuation = new TemplateLoadContinuation(model, null, true);
            U6.E_2.x(scope, null, null, continuation, 3);
        }

        return Unit.INSTANCE;
    }
}
