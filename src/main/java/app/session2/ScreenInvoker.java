/*
 * Renders RetryLadderScreen.RetryLadderContent from a captured LadderRetryUi and four Function0
 * callbacks when called with a Composer and an Integer.
 */
package app.session2;

import app.update.RetryLadderScreen;
import J6.Function2;
import kotlin.jvm.functions.Function0;
import u0.Composer;
import u0.d_2;
import v6.Unit;

public final class ScreenInvoker implements Function2 {

    /**
     * The four callbacks reach RetryLadderContent in the order the constructor received them.
     */
    public final LadderRetryUi ui;
    public final Function0 onAction1;
    public final Function0 onAction2;
    public final Function0 onAction3;
    public final Function0 onAction4;
    public final int changedFlags;

    public ScreenInvoker(LadderRetryUi ladderRetryUi, Function0 onAction1, Function0 onAction2, Function0 onAction3, Function0 onAction4, int changedFlags) {
        this.ui = ladderRetryUi;
        this.onAction1 = onAction1;
        this.onAction2 = onAction2;
        this.onAction3 = onAction3;
        this.onAction4 = onAction4;
        this.changedFlags = changedFlags;
    }

    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // The Integer must be non-null because intValue is called on it; bit 0 of changedFlags is
        // forced on before d_2.Z, e.g. 2 becomes 3.
        int updatedFlags = d_2.Z(this.changedFlags | 1);
        RetryLadderScreen.RetryLadderContent(this.ui, this.onAction1, this.onAction2, this.onAction3, this.onAction4, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
