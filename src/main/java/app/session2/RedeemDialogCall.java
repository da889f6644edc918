/*
 * Composable callback that redraws RedeemScreensKt.RedeemDialog from a captured promo state,
 * scanner state, five handlers and a Modifier, then returns Unit.
 */
package app.session2;

import kotlin.jvm.functions.Function0;
import functions.Function2;
import functions.Callback;
import ui.Modifier;
import runtime.Composer;
import runtime.EffectsHelper;
import app.main.RedeemScreensKt;
import core.Unit;

public final class RedeemDialogCall implements Function2 {
    public final PromoUiState $state;
    public final PromoScannerState $scanner;
    public final Function0 $onClose;
    /**
     * The only handler typed as a Callback; the other four are Function0 and take no argument.
     */
    public final Callback $onSubmit;
    public final Function0 $onCopy;
    public final Function0 $onHistory;
    public final Function0 $onRetry;
    public final Modifier $modifier;

    /**
     * The trailing int is not stored; the flags are recomputed on every call.
     */
    public RedeemDialogCall(PromoUiState promoUiState, PromoScannerState promoScannerState, Function0 function0, Callback callback, Function0 function02, Function0 function03, Function0 function04, Modifier modifier, int i) {
        this.$state = promoUiState;
        this.$scanner = promoScannerState;
        this.$onClose = function0;
        this.$onSubmit = callback;
        this.$onCopy = function02;
        this.$onHistory = function03;
        this.$onRetry = function04;
        this.$modifier = modifier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Changed flags come from the constant 12779905, not from the second argument, whose only
        // check is that it is a non-null Integer.
        int nP0 = EffectsHelper.updateChangedFlags(12779905);
        PromoScannerState promoScannerState = this.$scanner;
        Function0 function0 = this.$onRetry;
        Modifier modifier = this.$modifier;
        // Arguments keep constructor order: state, scanner, close, submit, copy, history, retry
        // and modifier, followed by the Composer and the flags.
        RedeemScreensKt.RedeemDialog(this.$state, promoScannerState, this.$onClose, this.$onSubmit, this.$onCopy, this.$onHistory, function0, modifier, composer, nP0);
        return Unit.INSTANCE;
    }
}
