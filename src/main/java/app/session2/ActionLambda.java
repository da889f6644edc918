/*
 * Wraps a call to ConnectScreen.LowTrafficBanner with the captured HomeUiState, action and
 * callback, behind a two-argument invoke whose first argument is the composer. Both switch
 * branches make the same call with u0.d_2.Z(1), so backgroundBrush has no effect on behaviour.
 */
package app.session2;

import app.update.ConnectScreen;
import kotlin.jvm.functions.Function0;

public final class ActionLambda implements J6.d_2 {

    public final int backgroundBrush;
    public final HomeUiState onError;
    public final Function0 helpStrings;
    public final J6.b_2 height;

    public ActionLambda(HomeUiState homeUiState, Function0 action, J6.b_2 callback, int changed, int backgroundBrush) {
        this.backgroundBrush = backgroundBrush;
        this.onError = homeUiState;
        this.helpStrings = action;
        this.height = callback;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int backgroundBrush = this.backgroundBrush;
        u0.o_2 composer = (u0.o_2) obj;
        // Every selector value, including 0, reaches the same LowTrafficBanner call; the second
        // invoke argument is never read.
        switch (backgroundBrush) {
            case 0: {
                int i = u0.d_2.Z(1);
                Function0 function02 = helpStrings;
                J6.b_2 callback2 = height;
                ConnectScreen.LowTrafficBanner(onError, function02, callback2, composer, i);
                return v6.D_2.a;
            }
            default: {
                int i = u0.d_2.Z(1);
                Function0 function0 = helpStrings;
                J6.b_2 callback = height;
                ConnectScreen.LowTrafficBanner(onError, function0, callback, composer, i);
                return v6.D_2.a;
            }
        }
    }
}
