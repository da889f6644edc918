/*
 * Adapts a pair of callbacks into a two-argument invoker that draws one of four screens. The
 * constructor fixes the screen through kind. Each invoke casts the first argument to a Composer
 * and computes one value from Z. It then hands both callbacks, the composer and that value to the
 * chosen function and returns Unit.
 */
package app.session2;

import app.main.ScanComposables;
import app.update.ConnectScreen;
import kotlin.jvm.functions.Function0;

/** Composable invoker forwarding [onConfirm, onDismiss] to one of four targets chosen by {@code kind}. */
public final class ActionDispatcher2 implements J6.Function2 {
    public final int kind;
    public final Function0 onConfirm;
    public final Function0 onDismiss;

    public ActionDispatcher2(Function0 onConfirm, Function0 onDismiss, int unusedFlag, int kind) {
        this.kind = kind;
        this.onConfirm = onConfirm;
        this.onDismiss = onDismiss;
    }

    @Override
    public final Object invoke(Object composer, Object rawChanged) {
        u0.Composer c = (u0.Composer) composer;
        ((Integer) rawChanged).intValue();
        final int m = u0.d_2.Z(1);
        // Any kind other than 0, 1 or 2, including a negative one, falls to PermissionCard.
        switch (kind) {
            case 0:
                ConnectScreen.TrafficExhaustedPrompt(onConfirm, onDismiss, c, m);
                break;
            case 1:
                ConnectScreen.TrafficExhaustedBanner(onConfirm, onDismiss, c, m);
                break;
            case 2:
                ConnectScreen.actionButtons(onConfirm, onDismiss, c, m);
                break;
            default:
                ScanComposables.PermissionCard(onConfirm, onDismiss, c, m);
                break;
        }
        return v6.Unit.INSTANCE;
    }
}
