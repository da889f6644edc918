/*
 * Bundles a GrowthViewModel, a CoroutineScope, thirteen V_2 holders and the AppContainer. Invoking
 * it opens the paywall through MainScreenKt.showPaywall with a fixed entry reason and prompt type.
 */
package app.session2;

import app.main.MainScreenKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;
import u0.V_2;

public final class InitAppAction implements Function0 {
    public final GrowthViewModel growthViewModel;
    public final CoroutineScope scope;
    public final V_2 offerState;
    public final V_2 purchaseState;
    public final V_2 busyState;
    public final V_2 errorState;
    public final V_2 selectedState;
    public final V_2 planState;
    public final V_2 entitlementState;
    public final V_2 promoState;
    public final V_2 checkoutState;
    public final V_2 noticeState;
    public final AppContainer appContainer;
    public final V_2 pendingState;
    public final V_2 resumeState;
    public final V_2 bootstrapState;

    /**
     * Arguments are stored in the order given and passed to showPaywall in that same order: s1 to
     * s10, then the container, then s11 to s13. All holders share one type, so swapping two V_2
     * arguments here compiles and sends state to the wrong paywall slot.
     */
    public InitAppAction(
        GrowthViewModel viewModel, CoroutineScope scope, V_2 s1, V_2 s2,
        V_2 s3, V_2 s4, V_2 s5, V_2 s6,
        V_2 s7, V_2 s8, V_2 s9, V_2 s10,
        AppContainer container, V_2 s11, V_2 s12, V_2 s13) {
        this.growthViewModel = viewModel;
        this.scope = scope;
        this.offerState = s1;
        this.purchaseState = s2;
        this.busyState = s3;
        this.errorState = s4;
        this.selectedState = s5;
        this.planState = s6;
        this.entitlementState = s7;
        this.promoState = s8;
        this.checkoutState = s9;
        this.noticeState = s10;
        this.appContainer = container;
        this.pendingState = s11;
        this.resumeState = s12;
        this.bootstrapState = s13;
    }

    @Override
    public final Object invoke() {
        EntryReason entry = EntryReason.DEFAULT;
        ConnectPromptType promptType = ConnectPromptType.LOCKED_SERVER;
        // Every call uses EntryReason.DEFAULT and ConnectPromptType.LOCKED_SERVER, passes null for
        // the next argument and passes the constant 0xa0000 as given.
        MainScreenKt.showPaywall(
            growthViewModel, scope,
            offerState, purchaseState, busyState, errorState, selectedState,
            planState, entitlementState, promoState, checkoutState, noticeState,
            appContainer, pendingState, resumeState, bootstrapState,
            entry, promptType, null, 0xa0000);
        return Unit.INSTANCE;
    }
}
