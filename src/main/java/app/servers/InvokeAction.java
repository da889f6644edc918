/*
 * Defers a call to viewModel.runIfSelected with the stored action until invoked. Variants 0, 1 and
 * any other value all make that same call, so the variant never changes behaviour, and the action
 * is handed over rather than run here.
 */
package app.servers;

import kotlin.jvm.functions.Function0;

public final class InvokeAction implements Function0
{
    public final int variant;
    public final ServerListViewModel viewModel;
    public final Function0 action;
    
    public InvokeAction(final ServerListViewModel viewModel, final Function0 action, final int variant) {
        this.variant = variant;
        this.viewModel = viewModel;
        this.action = action;
    }
    
    @Override
    public final Object invoke() {
        switch (this.variant) {
            default: {
                this.viewModel.runIfSelected(this.action);
                return v6.D_2.a;
            }
            case 1: {
                this.viewModel.runIfSelected(this.action);
                return v6.D_2.a;
            }
            case 0: {
                this.viewModel.runIfSelected(this.action);
                return v6.D_2.a;
            }
        }
    }
}
