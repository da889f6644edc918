/*
 * Wraps one captured value and flags as a two-argument invoker. Depending on kind, it draws either
 * a speed test metric list or a server tier badge.
 */
package app.session2;

import app.main.SpeedTestScreenKt;
import app.servers.ServerItemUiModel;
import app.servers.ServerListUi;
import java.util.List;

/** Composable invoker: (0) metric rows for a list, otherwise a tier badge for one server item */
public final class ItemsListInvoker implements J6.Function2 {
    public final int kind;
    public final Object items;
    public final int flags;

    public ItemsListInvoker(Object items, int flags, int kind) {
        this.kind = kind;
        this.items = items;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object rawChanged) {
        u0.Composer c = (u0.Composer) composer;
        ((Integer) rawChanged).intValue();
        // The captured flags are combined with 1 before Z; the incoming second argument is only
        // unboxed.
        final int m = u0.d_2.Z(flags | 1);
        switch (kind) {
            case 0:
                SpeedTestScreenKt.showMetricRow((List) items, c, m);
                break;
            // Any kind other than 0 casts items to ServerItemUiModel, so a List passed with kind 1
            // fails with ClassCastException.
            default:
                ServerListUi.TierBadge((ServerItemUiModel) items, c, m);
                break;
        }
        return v6.Unit.INSTANCE;
    }
}
