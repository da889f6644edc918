/*
 * Deferred composable call that renders ConnectScreen.StatusCard with a captured RoutingMode and
 * two flags, passing updateChangedFlags(1) and returning Unit.
 */
package app.session2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.model.RoutingMode;
import app.update.ConnectScreen;

public final class StartButtonFreezeLabel implements Function2 {
    public final RoutingMode $mode;
    public final boolean $flagCenter;
    public final boolean $flagEnd;

    /**
     * The trailing int is accepted but not stored.
     */
    public StartButtonFreezeLabel(RoutingMode routingMode, boolean z, boolean z2, int i) {
        this.$mode = routingMode;
        this.$flagCenter = z;
        this.$flagEnd = z2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        ConnectScreen.StatusCard(this.$mode, this.$flagCenter, this.$flagEnd, composer, RecomposeScopeImplKt.updateChangedFlags(1));
        return Unit.INSTANCE;
    }
}
