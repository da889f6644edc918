/*
 * Coroutine body that, when a query is present, moves the active filter off FAVORITES or RECENT
 * and back to ALL. create copies the three captured values into a fresh instance bound to the new
 * completion, and invoke builds that instance and runs invokeSuspend at once.
 */
package app.servers;

import java.util.Set;

import app.update.X4_2;

public final class FilterSuspend extends B6.j_2 implements J6.d_2
{
    public final String $query;
    public final ServerListViewModel $viewModel;
    public final u0.V_2 $state$delegate;
    
    public FilterSuspend(final String $query, final ServerListViewModel $viewModel, final u0.V_2 $state$delegate, final z6.c_2 completion) {
        super(2, completion);
        this.$query = $query;
        this.$viewModel = $viewModel;
        this.$state$delegate = $state$delegate;
    }
    
    @Override
    public final z6.c_2 create(final Object o, final z6.c_2 completion) {
        return new FilterSuspend(this.$query, this.$viewModel, this.$state$delegate, completion);
    }
    
    @Override
    public final Object invoke(final Object scope, final Object completion) {
        final FilterSuspend filterSuspend = (FilterSuspend)this.create((U6.B_2)scope, (z6.c_2)completion);
        final v6.D_2 unit = v6.D_2.a;
        // invokeSuspend never returns the suspension marker, so its result is dropped and the
        // shared v6.D_2.a value is returned directly.
        filterSuspend.invokeSuspend(unit);
        return unit;
    }
    
    @Override
    public final Object invokeSuspend(final Object o) {
        final A6.a_2 coroutineSuspended = A6.a_2.COROUTINE_SUSPENDED;
        X4_2.c(o);
        // Example: a non-null query with RECENT active calls setActiveFilter(ALL), while ALL
        // active, or a null query, leaves the filter unchanged.
        if (this.$query != null) {
            final Set set = w6.k.C(new ServerFilter[] { ServerFilter.FAVORITES, ServerFilter.RECENT });
            final u0.w_2 localAppLocale = ServerListUi.LocalAppLocale;
            if (set.contains(((ServerListUiState)this.$state$delegate.getValue()).activeFilter)) {
                this.$viewModel.setActiveFilter(ServerFilter.ALL);
            }
        }
        return v6.D_2.a;
    }
}
