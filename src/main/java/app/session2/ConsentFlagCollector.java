/*
 * Writes each Boolean it receives into one field of the AccountUiState in viewModel.state, leaving
 * the rest unchanged. create unboxes the argument into enabled, invoke runs a fresh instance
 * immediately, and nothing suspends.
 */
package app.session2;

import X6.l0_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ConsentFlagCollector extends SuspendLambda implements Function2 {
    public boolean enabled;
    public final VpnViewModel viewModel;

    public ConsentFlagCollector(VpnViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ConsentFlagCollector collector = new ConsentFlagCollector(viewModel, continuation);
        collector.enabled = ((Boolean) obj).booleanValue();
        return collector;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ConsentFlagCollector) this.create(Boolean.valueOf(((Boolean) obj).booleanValue()), (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        app.update.X4_2.c(obj);
        boolean value = this.enabled;
        l0_2 state = viewModel.state;

        Object oldValue;
        Object newValue;
        // The new state is rebuilt from a freshly read oldValue on each pass. The loop repeats
        // until state.i(oldValue, newValue) returns true, so every attempt starts from the latest
        // value.
        do {
            oldValue = state.getValue();
            // -0x801 is 0xFFFFF7FF, which clears only bit 11, so argument 11 (value) is the sole
            // field copy$default takes from the arguments. The 0xff mask keeps arguments 32 to 39.
            newValue = AccountUiState.copy$default((AccountUiState) oldValue,
                    null, null, null, null,
                    null, false, null,
                    null, null, false, null,
                    value, null, false,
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
                    -0x801, 0xff
            );
        } while (!state.i(oldValue, newValue));

        return Unit.INSTANCE;
    }
}
