/*
 * One two-argument type serves three composable bodies, chosen by kind and called with a composer
 * and an integer flag word. Kind 0 shows one action button for the current reactivation stage.
 * Kind 1 shows a checkout button whose click action is remembered across calls. Any other kind
 * registers a lifecycle callback and renders DedicatedNodeScreensKt.DedicatedCard from observed
 * state. The eight fields hold a different type per kind, so the casts in invoke must agree with
 * what each constructor stored.
 */
package app.session2;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.TestTagKt;
import app.update.DedicatedNodeScreensKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ReactivationScreen implements Function2 {
    /**
     * The first constructor sets 0. The second stores whatever it is given: 1 selects the checkout
     * body and any other value selects the dedicated-card body.
     */
    public final int kind;
    public final Object state;
    public final Object onLoginClick;
    public final Object onContinue;
    public final Object onSkip;
    public final Object onRetryClick;
    public final Object onCancel;
    public final Object onDismiss;

    /**
     * For kind 0, state is the ReactivationUiState and onContinue holds the
     * ReactivationPresentationModel; the other fields are click handlers.
     */
    public ReactivationScreen(ReactivationUiState reactivationUiState, Function0 function0, ReactivationPresentationModel reactivationPresentationModel, Function0 function02, Function0 function03, Function0 function04, Function0 function05) {
        this.kind = 0;
        this.state = reactivationUiState;
        this.onLoginClick = function0;
        this.onContinue = reactivationPresentationModel;
        this.onSkip = function02;
        this.onRetryClick = function03;
        this.onCancel = function04;
        this.onDismiss = function05;
    }

    /**
     * state receives obj, which kind 1 casts to u0.V_2 and the default kind to AppContainer.
     * onRetryClick receives obj2, which kind 1 casts to CheckoutViewModel and the default kind to
     * a state holding DedicatedUiState.
     */
    public ReactivationScreen(Object obj, u0.V_2 state1, u0.V_2 state2, Object obj2, u0.V_2 state3, u0.V_2 state4, u0.V_2 state5, int i) {
        this.kind = i;
        this.state = obj;
        this.onLoginClick = state1;
        this.onSkip = state2;
        this.onRetryClick = obj2;
        this.onCancel = state3;
        this.onDismiss = state4;
        this.onContinue = state5;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Modifier.Companion companion;
        switch (this.kind) {
            case 0:
                u0.o_2 composer = (u0.o_2) obj;
                // When the low two bits of the flag word equal 2 and composer.C() is true, only
                // composer.Q() runs and the body returns.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.C()) {
                    composer.Q();
                    return Unit.INSTANCE;
                }
                // The stage ordinal picks the button: 2 is login, 3 is skip, 5 is the retry click,
                // 6 is dismiss and 7 is cancel. Any other ordinal draws nothing.
                int ordinal = ((ReactivationUiState) this.state).stage.ordinal();
                ReactivationPresentationModel reactivationPresentationModel = (ReactivationPresentationModel) this.onContinue;
                companion = Modifier.Companion;
                // Every branch opens with composer.V using its own fixed key and closes with
                // composer.p(false), so each exit keeps that pair balanced.
                if (ordinal == 2) {
                    composer.V(32398159);
                    // The login button uses the fixed login test tag and label variant 0 of the
                    // presentation model.
                    r0.W_2.g((Function0) this.onLoginClick, TestTagKt.testTag(companion, "elteto.growth.reactivation.login"), false, null, null, null, C0.k.b(-408078666, new ReactivationButtonLabel(reactivationPresentationModel, 0), composer), composer, 805306416, 508);
                    composer.p(false);
                    return Unit.INSTANCE;
                }
                // The skip button and the retry-click button both use the model's primaryActionTag
                // as their test tag.
                String str = reactivationPresentationModel.primaryActionTag;
                if (ordinal == 3) {
                    composer.V(32629946);
                    r0.W_2.g((Function0) this.onSkip, TestTagKt.testTag(companion, str), false, null, null, null, C0.k.b(-1106808609, new ReactivationButtonLabel(reactivationPresentationModel, 1), composer), composer, 805306368, 508);
                    composer.p(false);
                    return Unit.INSTANCE;
                }
                if (ordinal == 5) {
                    composer.V(32847318);
                    r0.W_2.g((Function0) this.onRetryClick, TestTagKt.testTag(companion, str), false, null, null, null, C0.k.b(1147483582, new ReactivationButtonLabel(reactivationPresentationModel, 2), composer), composer, 805306368, 508);
                    composer.p(false);
                    return Unit.INSTANCE;
                }
                if (ordinal == 6) {
                    composer.V(1248000447);
                    // The dismiss button passes null instead of a tagged modifier, and its last
                    // argument is 510 where the tagged calls use 508.
                    r0.W_2.g((Function0) this.onDismiss, null, false, null, null, null, C0.k.b(1361100668, new ReactivationButtonLabel(reactivationPresentationModel, 4), composer), composer, 805306368, 510);
                    composer.p(false);
                    return Unit.INSTANCE;
                }
                // Ordinals 0, 1 and 4, and any ordinal above 7, reach this empty group.
                if (ordinal != 7) {
                    composer.V(1248004351);
                    composer.p(false);
                    return Unit.INSTANCE;
                }
                composer.V(33078671);
                // Ordinal 7 wires onCancel to the fixed retry test tag, with label variant 3.
                r0.W_2.g((Function0) this.onCancel, TestTagKt.testTag(companion, "elteto.growth.reactivation.retry"), false, null, null, null, C0.k.b(-893191523, new ReactivationButtonLabel(reactivationPresentationModel, 3), composer), composer, 805306416, 508);
                composer.p(false);
                return Unit.INSTANCE;
            case 1:
                u0.o_2 composer2 = (u0.o_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.C()) {
                    composer2.Q();
                } else {
                    // The click action is rebuilt when f or h returns true for state,
                    // onLoginClick, onSkip or the view model, or when the value from L() equals
                    // u0.l_2.a. Replacing only onCancel, onDismiss or onContinue keeps the earlier
                    // action.
                    composer2.V(-1895771043);
                    u0.V_2 composeState0 = (u0.V_2) this.state;
                    boolean changed = composer2.f(composeState0);
                    u0.V_2 composeState = (u0.V_2) this.onLoginClick;
                    boolean changed3 = changed | composer2.f(composeState) | composer2.f((u0.V_2) this.onSkip);
                    CheckoutViewModel checkoutViewModel = (CheckoutViewModel) this.onRetryClick;
                    boolean changed4 = changed3 | composer2.h(checkoutViewModel);
                    Object rememberedValue = composer2.L();
                    if (changed4 || rememberedValue == u0.l_2.a) {
                        u0.V_2 dismissState = (u0.V_2) this.onDismiss;
                        u0.V_2 cancelState = (u0.V_2) this.onCancel;
                        u0.V_2 skipState = (u0.V_2) this.onSkip;
                        u0.V_2 continueState = (u0.V_2) this.onContinue;
                        CheckoutClickAction checkoutClickAction = new CheckoutClickAction(checkoutViewModel, composeState0, composeState, cancelState, skipState, dismissState, continueState, 1);
                        // The new action is handed to f0 and is also used directly for this call.
                        composer2.f0(checkoutClickAction);
                        rememberedValue = checkoutClickAction;
                    }
                    Function0 function0 = (Function0) rememberedValue;
                    composer2.p(false);
                    // The button label is StateTextContent over the first state, with variant 3.
                    r0.W_2.g(function0, null, false, null, null, null, C0.k.b(1086736949, new StateTextContent(composeState0, 3), composer2), composer2, 805306368, 510);
                }
                return Unit.INSTANCE;
            default:
                u0.o_2 composer3 = (u0.o_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer3.C()) {
                    composer3.Q();
                } else {
                    // The lifecycle owner is read from the composer through m2.b_2.a. The callback
                    // built from it is rebuilt only when the owner or the AppContainer changes.
                    androidx.lifecycle.u_2 lifecycleOwner = (androidx.lifecycle.u_2) composer3.k(m2.b_2.a);
                    composer3.V(630159949);
                    AppContainer appContainer = (AppContainer) this.state;
                    boolean changed5 = composer3.h(appContainer) | composer3.h(lifecycleOwner);
                    Object rememberedValue2 = composer3.L();
                    u0.P_2 empty = u0.l_2.a;
                    if (changed5 || rememberedValue2 == empty) {
                        rememberedValue2 = new LifecycleEffect(lifecycleOwner, appContainer, 1);
                        composer3.f0(rememberedValue2);
                    }
                    Function1 callback = (Function1) rememberedValue2;
                    composer3.p(false);
                    u0.d_2.c(lifecycleOwner, callback, composer3);
                    // onRetryClick must hold a DedicatedUiState and onCancel must hold a String,
                    // or these casts fail.
                    DedicatedUiState dedicatedUiState = (DedicatedUiState) ((u0.V_2) this.onRetryClick).getValue();
                    String str2 = (String) ((u0.V_2) this.onCancel).getValue();
                    composer3.V(630191738);
                    boolean changed6 = composer3.h(appContainer) | composer3.f((u0.V_2) this.onLoginClick);
                    Object rememberedValue3 = composer3.L();
                    if (changed6 || rememberedValue3 == empty) {
                        // The thunk captures onLoginClick, so that state is part of its change
                        // check.
                        rememberedValue3 = new SwitchThunk(appContainer, 3, (u0.V_2) this.onLoginClick);
                        composer3.f0(rememberedValue3);
                    }
                    Function0 function02 = (Function0) rememberedValue3;
                    composer3.p(false);
                    composer3.V(630199782);
                    boolean changed7 = composer3.h(appContainer) | composer3.f((u0.V_2) this.onSkip);
                    Object rememberedValue4 = composer3.L();
                    // The runner also captures onDismiss and onContinue, but only the container
                    // and onSkip are checked. A change to just those two keeps the old runner.
                    if (changed7 || rememberedValue4 == empty) {
                        rememberedValue4 = new ActionRunner4(appContainer, (u0.V_2) this.onDismiss, (u0.V_2) this.onSkip, (u0.V_2) this.onContinue, 5);
                        composer3.f0(rememberedValue4);
                    }
                    Function0 function03 = (Function0) rememberedValue4;
                    composer3.p(false);
                    DedicatedNodeScreensKt.DedicatedCard(dedicatedUiState, str2, function02, function03, null, null, composer3, 0);
                }
                return Unit.INSTANCE;
        }
    }
}
