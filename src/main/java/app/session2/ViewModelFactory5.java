/*
 * Factory that builds a GrowthViewModel from the eight dependencies given to its constructor plus
 * CheckoutAnalytics.INSTANCE, which it supplies itself. The arguments reach GrowthViewModel in
 * constructor order, with the analytics object inserted seventh: after the
 * DistributionChannelCheck and before the GrowthHandler.
 */
package app.session2;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class ViewModelFactory5 implements ViewModelProvider.Factory {
    public final ResultCollector session;
    public final J6.b_2 scope;
    public final AppLanguageStore repository;
    public final J6.b_2 dispatcher;
    public final StateGetter preferences;
    public final DistributionChannelCheck cache;
    public final CheckoutAnalytics config;
    public final DelayedStateCollector sync;
    public final DelegatingInvoker store;

    public ViewModelFactory5(AppLanguageStore appLanguageStore, DelegatingInvoker delegatingInvoker, ResultCollector resultCollector, StateGetter stateGetter, DelayedStateCollector delayedStateCollector, DistributionChannelCheck distributionChannelCheck, GrowthHandler growthHandler, DelegatingInvoker delegatingInvoker2) {
        // This is not a parameter, so config always holds this singleton.
        CheckoutAnalytics checkoutAnalytics = CheckoutAnalytics.INSTANCE;
        this.repository = appLanguageStore;
        this.store = delegatingInvoker;
        this.session = resultCollector;
        this.preferences = stateGetter;
        this.sync = delayedStateCollector;
        this.cache = distributionChannelCheck;
        this.config = checkoutAnalytics;
        this.scope = growthHandler;
        this.dispatcher = delegatingInvoker2;
    }

    @Override
    public final ViewModel create(Class modelClass) {
        // Accepts GrowthViewModel or any of its supertypes, such as ViewModel itself; any other
        // class gets an IllegalArgumentException.
        if (!modelClass.isAssignableFrom(GrowthViewModel.class)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        Object states = GrowthViewModel.busyStates;
        // Each call returns a new instance, and the factory keeps no reference to it.
        return new GrowthViewModel(this.repository, this.store, this.session, this.preferences, this.sync, this.cache, this.config, this.scope, this.dispatcher);
    }
}
