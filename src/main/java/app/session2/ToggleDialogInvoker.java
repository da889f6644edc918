/*
 * Captures a flag, an index, two callbacks and flags, and replays them to ConnectScreen.AppHeader
 * with the Composer and a value from Z.
 */
package app.session2;

import app.update.ConnectScreen;
import kotlin.jvm.functions.Function0;

/** Composable invoker for ConnectScreen.AppHeader with the captured arguments */
public final class ToggleDialogInvoker implements J6.Function2 {
    public final boolean enabled;
    public final int index;
    public final Function0 onClick;
    public final Function0 f2;
    public final int flags;

    public ToggleDialogInvoker(boolean enabled, int index, Function0 onClick,
                          Function0 f2, int flags) {
        this.enabled = enabled;
        this.index = index;
        this.onClick = onClick;
        this.f2 = f2;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object rawChanged) {
        u0.Composer c = (u0.Composer) composer;
        ((Integer) rawChanged).intValue();
        // The captured flags are combined with 1 before Z; the incoming second argument is only
        // unboxed as a type check.
        final int m = u0.d_2.Z(1 | flags);
        ConnectScreen.AppHeader(enabled, index, onClick, f2, c, m);
        return v6.Unit.INSTANCE;
    }
}
