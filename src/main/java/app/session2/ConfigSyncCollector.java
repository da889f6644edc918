/*
 * Receives each SubscriptionState and copies four values derived from it into the AccountUiState
 * held by viewModel.state, keeping every other field. Each value gets a fresh instance: invoke
 * builds it through create, which stores the argument in config, then runs invokeSuspend at once.
 * The body never suspends and returns Unit.
 */
package app.session2;

import X6.l0_2;
import app.model.SubscriptionState;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ConfigSyncCollector extends SuspendLambda implements Function2 {
    public Object config;
    public final VpnViewModel viewModel;

    public ConfigSyncCollector(VpnViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ConfigSyncCollector collector = new ConfigSyncCollector(viewModel, continuation);
        collector.config = obj;
        return collector;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ConfigSyncCollector) this.create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        app.update.X4_2.c(obj);
        SubscriptionState subscriptionState = (SubscriptionState) this.config;
        l0_2 state = viewModel.state;

        // In copy$default a clear bit in the first mask means the passed argument is used.
        // -0xf00001 is 0xFF0FFFFF, whose only clear bits are 20 to 23, so only localProEntitled,
        // hasAccess(), resolveAccessSource() and cachedIsLifetime replace current values. The 0xff
        // mask keeps arguments 32 to 39.
        Object newValue = AccountUiState.copy$default((AccountUiState) state.getValue(),
                null, null, null, null,
                null, false, null,
                null, null, false, null,
                false, null, false,
                false, false,
                null,
                null, 0, 0,
                subscriptionState.localProEntitled,
                subscriptionState.hasAccess(),
                subscriptionState.resolveAccessSource(),
                subscriptionState.cachedIsLifetime,
                false, 0,
                0L, 0,
                null, false,
                null, null,
                false, false,
                null, null,
                null, null,
                null, false,
                -0xf00001, 0xff
        );
        state.k(null, newValue);
        return Unit.INSTANCE;
    }
}
