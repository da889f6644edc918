/*
 * Two-argument function that captures every input of AccountComposables.accountScreen. When called
 * with a composer and an integer, it calls accountScreen again with the same captured values. The
 * composer comes from the first argument, and the second only has to be a non-null Integer.
 */
package app.session2;

import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ReactivationDialogContent implements Function2 {
    /**
     * All fields are fixed at construction and are passed to accountScreen in the order they are
     * declared here.
     */
    public final AccountDependencies request;
    public final CheckoutViewModel config;
    public final ReactivationUiState reactivationState;
    public final Function0 onLoginClick;
    public final Function0 onSkip;
    public final Function0 onRetryClick;
    public final Function0 onCancel;
    public final Function0 onDismiss;
    public final Function1 onResult;
    public final long elapsedMillis;
    public final Modifier modifier;

    public ReactivationDialogContent(AccountDependencies accountDependencies, CheckoutViewModel checkoutViewModel, ReactivationUiState reactivationUiState, Function0 function0, Function0 function02, Function0 function03, Function0 function04, Function0 function05, Function1 function1, long j, Modifier modifier, int i) {
        this.request = accountDependencies;
        this.config = checkoutViewModel;
        this.reactivationState = reactivationUiState;
        this.onLoginClick = function0;
        this.onSkip = function02;
        this.onRetryClick = function03;
        this.onCancel = function04;
        this.onDismiss = function05;
        this.onResult = function1;
        this.elapsedMillis = j;
        this.modifier = modifier;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        u0.o_2 composer = (u0.o_2) obj;
        ((Integer) obj2).getClass();
        // The flags handed to accountScreen always come from u0.d_2.Z(1), never from the incoming
        // integer.
        int updateChangedFlags = u0.d_2.Z(1);
        AccountDependencies accountDependencies = this.request;
        CheckoutViewModel checkoutViewModel = this.config;
        ReactivationUiState reactivationUiState = this.reactivationState;
        Function0 function0 = this.onLoginClick;
        Function0 function02 = this.onSkip;
        Function0 function03 = this.onRetryClick;
        Function0 function04 = this.onCancel;
        Function0 function05 = this.onDismiss;
        Function1 function1 = this.onResult;
        long j = this.elapsedMillis;
        Modifier modifier = this.modifier;
        // The argument order must match accountScreen: dependencies, view model, state, the five
        // click handlers, the result callback, elapsed time and modifier, then composer and flags.
        AccountComposables.accountScreen(accountDependencies, checkoutViewModel, reactivationUiState, function0, function02, function03, function04, function05, function1, j, modifier, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
