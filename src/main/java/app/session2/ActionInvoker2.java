/*
 * Packs three values and a selector into a two-argument invoker that calls one of thirteen screen
 * functions. When invoked, it casts the values to the types the chosen function expects and passes
 * them with the Composer and a value from Z. The three constructors fill the first, second and
 * third slots in different orders, so which slot a caller's argument lands in depends on the
 * constructor used. A value of the wrong type for the selected branch fails with
 * ClassCastException at the cast.
 */
package app.session2;

import app.main.MainScreenKt;
import app.main.SpeedTestScreenKt;
import app.model.PrivacyCheckResult;
import app.model.RewardedAdEligibility;
import app.model.SpeedTestResult;
import app.model.WelcomeGift;
import app.servers.ServerListUi;
import app.update.ConnectScreen;
import app.update.ConversionPromptKt;
import app.update.DedicatedNodeScreensKt;
import app.update.LifetimeScreensKt;
import app.update.OnboardingScreens;
import kotlin.jvm.functions.Function0;

/** Composable invoker forwarding three captured arguments to the composable chosen by {@code kind};
 *  kind 12 and above goes to ServerListUi.FairUseDialog. */
public final class ActionInvoker2 implements J6.Function2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Arguments are stored in reverse order: the third parameter becomes first and the first
     * parameter becomes third.
     */
    public ActionInvoker2(Object stashedArg2, Object stashedArg1, Object stashedArg0,
                           int unusedFlags, int pos) {
        this.kind = pos;
        this.first = stashedArg2;
        this.second = stashedArg1;
        this.third = stashedArg0;
    }

    /**
     * Unlike the other constructor, the second parameter goes to third and the Function0 goes to
     * second. Kinds 1, 7 and 11 read third before second, so the Function0 reaches their screen as
     * the last argument.
     */
    public ActionInvoker2(Object a0, Object last, Function0 fn1, int unusedFlags, int pos) {
        this.kind = pos;
        this.first = a0;
        this.third = last;
        this.second = fn1;
    }

    /**
     * Fixes kind at 12 so that invoke takes the default branch. Example: new ActionInvoker2(a, b,
     * c, 0) stores second=a, third=b and first=c, and FairUseDialog then receives (a, b, c) in the
     * original order.
     */
    public ActionInvoker2(Function0 second, Function0 third, Function0 first, int unusedFlags) {
        this.kind = 12;
        this.second = second;
        this.third = third;
        this.first = first;
    }

    @Override
    public final Object invoke(Object composer, Object rawChanged) {
        u0.Composer c = (u0.Composer) composer;
        ((Integer) rawChanged).intValue();
        // Each branch computes its own Z constant (385, 7 or 1) right before its call; keep each
        // constant with its branch when moving cases.
        final int m;
        switch (kind) {
            case 0:
                m = u0.d_2.Z(385);
                AccountComposables.DeleteTargetDialog((DeleteTarget) first, (Function0) second, (Function0) third, c, m);
                break;
            case 1:
                m = u0.d_2.Z(7);
                AccountComposables.showStorageUsage((G0.o_2) first, (AccountUiState) third, (Function0) second, c, m);
                break;
            case 2:
                m = u0.d_2.Z(385);
                DedicatedNodeScreensKt.StatusRow((String) first, (String) second, (String) third, c, m);
                break;
            case 3:
                m = u0.d_2.Z(1);
                ConversionPromptKt.ConversionPrompt((ConnectPromptType) first, (Function0) second, (Function0) third, c, m);
                break;
            case 4:
                m = u0.d_2.Z(1);
                LifetimeScreensKt.PromptDialog((PromptData) first, (Language) second, (J6.b_2) third, c, m);
                break;
            case 5:
                m = u0.d_2.Z(1);
                OnboardingScreens.InfoCard((String) first, (String) second, (G0.o_2) third, c, m);
                break;
            case 6:
                m = u0.d_2.Z(1);
                ConnectScreen.statusCard((HomeConnectionVisuals) first, (String) second, (String) third, c, m);
                break;
            case 7:
                m = u0.d_2.Z(1);
                ConnectScreen.showCooldown((RewardedAdEligibility) first, (Long) third, (Function0) second, c, m);
                break;
            case 8:
                m = u0.d_2.Z(1);
                SpeedTestScreenKt.showRouteDetails((SpeedTestUiState) first, (PrivacyCheckResult) second, (SpeedTestResult) third, c, m);
                break;
            case 9:
                m = u0.d_2.Z(1);
                MainScreenKt.RetryErrorScreen((String) first, (Function0) second, (Function0) third, c, m);
                break;
            case 10:
                m = u0.d_2.Z(1);
                GiftUi.showGiftDialog((WelcomeGift) first, (Function0) second, (Function0) third, c, m);
                break;
            case 11:
                m = u0.d_2.Z(1);
                ServerListUi.SearchField((String) first, (J6.b_2) third, (Function0) second, c, m);
                break;
            // Any kind outside 0 to 11, including a negative one, reaches FairUseDialog.
            default:
                m = u0.d_2.Z(385);
                ServerListUi.FairUseDialog((Function0) second, (Function0) third, (Function0) first, c, m);
                break;
        }
        return v6.Unit.INSTANCE;
    }
}
