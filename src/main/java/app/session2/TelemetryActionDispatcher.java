/*
 * Holds the arguments of ButtonKt.ActionButton (name, action, enabled and cancellable flags,
 * stored flags and a limit) so that Compose can call it again. invoke only casts the incoming
 * changed value. It derives the flags from the stored ones with the lowest bit forced on, so
 * stored flags 6 become 7 before updateChangedFlags. limit is passed unchanged as the last
 * argument.
 */
package app.session2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.screens.ButtonKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TelemetryActionDispatcher implements Function2 {
    public final Function0 action;
    public final boolean enabled;
    public final boolean cancellable_1;
    public final int flags;
    public final String name;
    public final int limit;

    public TelemetryActionDispatcher(String name, Function0 action, boolean enabled, boolean cancellable, int flags, int limit) {
        this.name = name;
        this.action = action;
        this.enabled = enabled;
        cancellable_1 = cancellable;
        this.flags = flags;
        this.limit = limit;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer;
        int changed;
        composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        changed = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
        ButtonKt.ActionButton(name, action, enabled, cancellable_1, composer, changed, limit);
        return Unit.INSTANCE;
    }
}
