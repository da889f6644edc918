/*
 * When invoked, either records a locked item in state or asks the view model to select it.
 */
package app.servers;

import kotlin.jvm.functions.Function0;

public final class ShowOrLoad implements Function0
{
    public final ServerItemUiModel item;
    public final ServerListViewModel viewModel;
    public final Function0 action;
    public final u0.V_2 state;
    
    public ShowOrLoad(final ServerItemUiModel item, final ServerListViewModel viewModel, final Function0 action, final u0.V_2 state) {
        this.item = item;
        this.viewModel = viewModel;
        this.action = action;
        this.state = state;
    }
    
    @Override
    public final Object invoke() {
        final ServerItemUiModel item = this.item;
        // Both conditions are needed: an unselectable item with a null lockReason still goes to
        // selectServer, as does any selectable item. The action is passed on only along the
        // selectServer path.
        if (!item.selectable && item.lockReason != null) {
            final u0.w_2 localAppLocale = ServerListUi.LocalAppLocale;
            this.state.setValue(item);
        }
        else {
            this.viewModel.selectServer(item, this.action);
        }
        return v6.D_2.a;
    }
}
