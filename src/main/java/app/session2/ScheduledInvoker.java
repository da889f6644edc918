/*
 * Two-argument Compose restart function for the scan UI. invoke takes a Composer and an Integer
 * and calls ScanComposables.ScanSheet when kind is 0, or ScanComposables.ScanDialog for any other
 * kind. Both calls get the stored function and J6.b_2 listener.
 */
package app.session2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.main.ScanComposables;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ScheduledInvoker implements Function2 {
    public final int kind;
    public final Function0 function;
    public final J6.b_2 listener;

    public ScheduledInvoker(Function0 function, J6.b_2 listener, int unused, int kind) {
        this.kind = kind;
        this.function = function;
        this.listener = listener;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // The changed flags are constants rather than derived from a mask: 1 for the sheet
                // here and 7 for the dialog below, each passed through updateChangedFlags.
                ScanComposables.ScanSheet(function, listener, composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                ScanComposables.ScanDialog(function, listener, composer2, RecomposeScopeImplKt.updateChangedFlags(7));
                return Unit.INSTANCE;
        }
    }
}
