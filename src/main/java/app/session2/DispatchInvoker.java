/*
 * Renders one of two composable lists from a captured item list and two callbacks, picked by mode,
 * when called with a Composer and an Integer.
 */
package app.session2;

import app.servers.ServerListUi;
import J6.Function1;
import J6.Function2;
import java.util.List;
import kotlin.jvm.functions.Function0;
import u0.Composer;
import u0.d_2;
import v6.Unit;

public final class DispatchInvoker implements Function2 {

    public final List items;
    public final Function0 onAction;
    public final Function1 onSelected;
    /**
     * 0 selects AccountComposables.CustomRulesSection; 1 and every other value select
     * ServerListUi.RecentList, since the default branch repeats case 1.
     */
    public final int mode;

    public DispatchInvoker(List items, Function0 onAction, Function1 onSelected, int changedFlags, int mode) {
        this.mode = mode;
        this.items = items;
        this.onAction = onAction;
        this.onSelected = onSelected;
    }

    public final Object invoke(Object obj, Object obj2) {
        int currentMode = this.mode;
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // The Integer argument must be non-null: getClass is called on it before the switch, so
        // null throws NullPointerException.
        switch (currentMode) {
            case 0:
                // Each branch builds its flags from a fixed literal, 49 here and 1 for both list
                // calls.
                int rulesFlags = d_2.Z(49);
                AccountComposables.CustomRulesSection(this.items, this.onAction, this.onSelected, composer, rulesFlags);
                return Unit.INSTANCE;
            case 1:
                int recentFlags = d_2.Z(1);
                ServerListUi.RecentList(this.items, this.onAction, this.onSelected, composer, recentFlags);
                return Unit.INSTANCE;
            default:
                int defaultFlags = d_2.Z(1);
                ServerListUi.RecentList(this.items, this.onAction, this.onSelected, composer, defaultFlags);
                return Unit.INSTANCE;
        }
    }
}
