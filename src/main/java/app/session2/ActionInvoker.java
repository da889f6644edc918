/*
 * Wraps a stored action so it can be re-run as a two-argument Compose restart function. invoke
 * takes a Composer and an Integer and calls one of three composables with the same action, chosen
 * by kind: 0 calls AccountComposables.BannerWithDefaults, 1 calls AccountComposables.Banner, and
 * any other value calls ConnectScreen.ActionIconButton.
 */
package app.session2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.update.ConnectScreen;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ActionInvoker implements Function2 {
    public final Function0 action;
    public final int mask;
    public final int kind;

    public ActionInvoker(Function0 action, int mask, int kind) {
        this.kind = kind;
        this.action = action;
        this.mask = mask;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // Setting the low bit of mask before updateChangedFlags turns a mask of 0 into 1
                // and a mask of 6 into 7.
                AccountComposables.BannerWithDefaults(this.action, composer, RecomposeScopeImplKt.updateChangedFlags(mask | 1));
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                AccountComposables.Banner(this.action, composer2, RecomposeScopeImplKt.updateChangedFlags(mask | 1));
                return Unit.INSTANCE;
            default:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).intValue();
                ConnectScreen.ActionIconButton(this.action, composer3, RecomposeScopeImplKt.updateChangedFlags(mask | 1));
                return Unit.INSTANCE;
        }
    }
}
