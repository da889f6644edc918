/*
 * Runs one of two composables again with two stored arguments. Variant 0 calls
 * DedicatedNodeScreensKt.UpdateInfo with an UpdateNode and an Instant; any other variant calls
 * UiComponents.Container with a G0.o_2 and a Function3. first and second are typed as Object, so
 * their runtime types must match the chosen branch or the casts throw.
 */
package app.session2;

import java.time.Instant;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.main.UiComponents;
import app.model.UpdateNode;
import app.update.DedicatedNodeScreensKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class TimedActionDispatcher implements Function2 {
    public final Object first;
    public final Object second;
    public final int changed;
    public final int variant;

    public TimedActionDispatcher(Object first, Object second, int changed, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer;
        int flags;
        switch (variant) {
            case 0:
                composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                // The stored changed value, with its lowest bit forced on, feeds
                // updateChangedFlags: 4 becomes 5, and 5 stays 5.
                flags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                DedicatedNodeScreensKt.UpdateInfo((UpdateNode) first, (Instant) second, composer, flags);
                return Unit.INSTANCE;
            default:
                composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                UiComponents.Container((G0.o_2) first, (Function3) second, composer, flags);
                return Unit.INSTANCE;
        }
    }
}
