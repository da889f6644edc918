/*
 * Runs one of two fixed calls on a ServerListViewModel when invoked with no arguments: variant 0
 * calls restartLoadWithDefaults$default with true and 6, and any other variant calls search with
 * an empty string.
 */
package app.servers;

import kotlin.jvm.functions.Function0;

public final class DeferredAction implements Function0
{
    public final int variant;
    public final ServerListViewModel viewModel;
    
    public DeferredAction(final ServerListViewModel viewModel, final int variant) {
        this.variant = variant;
        this.viewModel = viewModel;
    }
    
    @Override
    public final Object invoke() {
        switch (this.variant) {
            default: {
                this.viewModel.search("");
                return v6.D_2.a;
            }
            case 0: {
                ServerListViewModel.restartLoadWithDefaults$default(this.viewModel, true, 6);
                return v6.D_2.a;
            }
        }
    }
}
