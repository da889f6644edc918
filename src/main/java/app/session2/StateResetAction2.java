/*
 * Callback that writes one fixed value into a MutableState, with index choosing the value. Indexes
 * 0 and 1 flip a Boolean; the others set a default, false, HOME, zero or null.
 */
package app.session2;

import app.servers.ServerListUi;
import kotlin.jvm.functions.Function0;

/** State-writing lambda: (0), (1) toggle, (2) setValue(DEFAULT), (3) setValue(false),
 *  (4) setValue(HOME), (5) setValue(DEFAULT), (6) setValue(0), (7) and up setValue(null) */
public final class StateResetAction2 implements Function0 {
    public final int index;
    public final u0.MutableState state;

    public StateResetAction2(u0.MutableState state, int index) {
        this.index = index;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // DEFAULT is written by both index 2 and index 5.
        DefaultValue defaultVal = DefaultValue.DEFAULT;
        v6.Unit unit = v6.Unit.INSTANCE;
        u0.MutableState s = state;
        switch (index) {
            case 0:
            case 1:
                // Example: a state holding true becomes false. A null value throws
                // NullPointerException on unboxing, and a non-Boolean value throws
                // ClassCastException.
                s.setValue(!((Boolean) s.getValue()));
                return unit;
            case 2:
                s.setValue(defaultVal);
                return unit;
            case 3:
                s.setValue(false);
                return unit;
            case 4:
                s.setValue(AccountState2.HOME);
                return unit;
            case 5:
                s.setValue(defaultVal);
                return unit;
            case 6:
                s.setValue(0);
                return unit;
            case 7:
            case 8:
            case 9:
            case 10:
                s.setValue(null);
                return unit;
            // Every index above 6, and any negative index, stores null.
            default: {
                u0.w_2 locale = ServerListUi.LocalAppLocale;
                s.setValue(null);
                return unit;
            }
        }
    }
}
