/*
 * Writes each incoming Boolean into one AccountUiState field of viewModel.state, then calls
 * updateCacheSize on the view model. create unboxes the argument into enabled, invoke runs a fresh
 * instance at once, and the body returns Unit without suspending.
 */
package app.session2;

import X6.l0_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ToggleFlagCollector extends SuspendLambda implements Function2 {
    public boolean enabled;
    public final VpnViewModel viewModel;

    public ToggleFlagCollector(VpnViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ToggleFlagCollector collector = new ToggleFlagCollector(viewModel, continuation);
        collector.enabled = ((Boolean) obj).booleanValue();
        return collector;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ToggleFlagCollector) this.create(Boolean.valueOf(((Boolean) obj).booleanValue()), (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        app.update.X4_2.c(obj);
        boolean value = this.enabled;
        VpnViewModel model = viewModel;
        l0_2 state = model.state;

        // -0x1000001 is 0xFEFFFFFF, which clears only bit 24, so copy$default takes argument 24
        // (value) and keeps every other field. The 0xff mask also keeps arguments 32 to 39.
        Object newValue = AccountUiState.copy$default((AccountUiState) state.getValue(),
                null, null, null, null,
                null, false, null,
                null, null, false, null,
                false, null, false,
                false, false,
                null,
                null, 0, 0,
                false, false,
                null, false,
                value, 0,
                0L, 0,
                null, false,
                null, null,
                false, false,
                null, null,
                null, null,
                null, false,
                -0x1000001, 0xff
        );
        state.k(null, newValue);

        // updateCacheSize runs after the state write, so it sees the new flag if it reads state.
        model.updateCacheSize();
        return Unit.INSTANCE;
    }
}
