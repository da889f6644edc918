/*
 * When invoked, clears the stored state to null and then passes the item's id to the callback.
 * Both branches do this in the same order, so the variant does not change behaviour.
 */
package app.servers;

import kotlin.jvm.functions.Function0;

public final class ResetAction implements Function0
{
    public final int variant;
    public final J6.b_2 callback;
    public final ServerItemUiModel item;
    public final u0.V_2 state;
    
    public ResetAction(final J6.b_2 callback, final ServerItemUiModel item, final u0.V_2 state, final int variant) {
        this.variant = variant;
        this.callback = callback;
        this.item = item;
        this.state = state;
    }
    
    @Override
    public final Object invoke() {
        final v6.D_2 instance = v6.D_2.a;
        final J6.b_2 callback = this.callback;
        final ServerItemUiModel item = this.item;
        final u0.V_2 state = this.state;
        switch (this.variant) {
            default: {
                final u0.w_2 localAppLocale = ServerListUi.LocalAppLocale;
                // The state is cleared before the callback runs, so anything reached from the
                // callback already sees null rather than the previous value.
                state.setValue(null);
                callback.invoke(item.id);
                return instance;
            }
            case 0: {
                state.setValue(null);
                callback.invoke(item.id);
                return instance;
            }
        }
    }
}
