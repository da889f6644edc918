/*
 * Deferred zero-argument call that forwards a CheckoutViewModel and six captured u0.V_2 values, in
 * constructor order, to MainScreenKt.onPostPaymentAction. Kind decides only the final boolean:
 * kind 0 passes false and every other kind passes true. Two instances with the same captures
 * therefore differ only in that flag. Each invoke returns Unit and changes no state of its own.
 */
package app.session2;

import app.main.MainScreenKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeferredFlagCall implements Function0 {
    public final int kind;
    public final CheckoutViewModel owner;
    public final u0.V_2 arg1;
    public final u0.V_2 arg2;
    public final u0.V_2 arg3;
    public final u0.V_2 arg4;
    public final u0.V_2 arg5;
    public final u0.V_2 arg6;

    public DeferredFlagCall(CheckoutViewModel owner, u0.V_2 composeState, u0.V_2 composeState2, u0.V_2 composeState3, u0.V_2 composeState4, u0.V_2 composeState5, u0.V_2 composeState6, int n) {
        this.kind = n;
        this.owner = owner;
        this.arg1 = composeState;
        this.arg2 = composeState2;
        this.arg3 = composeState3;
        this.arg4 = composeState4;
        this.arg5 = composeState5;
        this.arg6 = composeState6;
    }

    @Override
    public final Object invoke() {
        // Any kind except 0 takes the default branch. Case 0 leaves the switch and runs the call
        // below.
        switch (this.kind) {
            default: {
                CheckoutViewModel checkoutViewModel = this.owner;
                u0.V_2 composeState = this.arg1;
                u0.V_2 composeState2 = this.arg2;
                u0.V_2 composeState3 = this.arg3;
                u0.V_2 composeState4 = this.arg4;
                u0.V_2 composeState5 = this.arg5;
                u0.V_2 composeState6 = this.arg6;
                MainScreenKt.onPostPaymentAction(checkoutViewModel, composeState, composeState2, composeState3, composeState4, composeState5, composeState6, true);
                return Unit.INSTANCE;
            }
            case 0:
        }
        CheckoutViewModel checkoutViewModel = this.owner;
        u0.V_2 composeState = this.arg1;
        u0.V_2 composeState7 = this.arg2;
        u0.V_2 composeState8 = this.arg3;
        u0.V_2 composeState9 = this.arg4;
        u0.V_2 composeState10 = this.arg5;
        u0.V_2 composeState11 = this.arg6;
        // The argument order matches the default branch; only the last argument differs.
        MainScreenKt.onPostPaymentAction(checkoutViewModel, composeState, composeState7, composeState8, composeState9, composeState10, composeState11, false);
        return Unit.INSTANCE;
    }
}
