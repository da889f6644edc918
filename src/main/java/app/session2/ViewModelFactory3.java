/*
 * Whatever modelClass is requested, a returns a new CheckoutViewModel. It is built from the stored
 * LifetimeRepository, the container's profileStore repository, a new
 * HomeViewModelFactoryPlaceholder over the container and a new LocalIdStore over the context. The
 * profileStore repository is cast to LifetimeRepository, so any other type throws
 * ClassCastException.
 */
package app.session2;

import android.content.Context;

import app.billing.LifetimeRepository;

public final class ViewModelFactory3 implements androidx.lifecycle.d0_2 {
    public final LifetimeRepository appState;
    public final AppContainer container;
    public final Context context;

    public ViewModelFactory3(LifetimeRepository appState, AppContainer container, Context context) {
        this.appState = appState;
        this.container = container;
        this.context = context;
    }

    @Override
    public final androidx.lifecycle.b0_2 a(Class modelClass) {
        AppContainer container = this.container;
        LifetimeRepository repository = (LifetimeRepository) container.profileStore.repository;
        HomeViewModelFactoryPlaceholder homeViewModelFactoryPlaceholder = new HomeViewModelFactoryPlaceholder(container, null);
        Context context = this.context;
        LocalIdStore localIdStore = new LocalIdStore(context, 0);
        return new CheckoutViewModel(appState, repository, homeViewModelFactoryPlaceholder, localIdStore);
    }
}
