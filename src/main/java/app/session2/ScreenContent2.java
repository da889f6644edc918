/*
 * Two-argument composable body whose branch is picked by kind; both branches take the composer as
 * the first argument and an int as the second and return Unit. Kind 0 reads the phone digits, gets
 * or builds the refresh action and the invite result handler, and calls
 * ReferralScreens.ReferralInviteScreen with them. Any other kind passes a modifier chain, a shape
 * built from 28, AppColors.surface and a border built from AppColors.border to r0.n1_2.a, with a
 * new kind-0 instance carrying the same eight captured values as its content.
 */
package app.session2;

import android.content.Context;

import app.theme.AppColors;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ScreenContent2 implements Function2 {
    /**
     * 0 selects the invite screen body; any other value selects the outer branch that nests a
     * kind-0 copy.
     */
    public final int kind;
    public final Context $context;
    public final AccountDependencies $deps;
    public final Language $languageRepository;
    public final u0.V_2 $phoneDigits;
    public final u0.V_2 $refreshSignal;
    public final VpnViewModel $referralViewModel;
    public final CoroutineScope $scope;
    public final ReferralViewModel2 $viewModel;

    /**
     * The int i comes last and picks the branch; the other arguments are stored unchanged so a
     * kind-1 instance can rebuild a kind-0 one from the same values.
     */
    public ScreenContent2(AccountDependencies deps, Context context, Language languageRepository, CoroutineScope scope, VpnViewModel referralViewModel, ReferralViewModel2 viewModel, u0.V_2 phoneDigits, u0.V_2 refreshSignal, int i) {
        this.kind = i;
        this.$deps = deps;
        this.$context = context;
        this.$languageRepository = languageRepository;
        this.$scope = scope;
        this.$referralViewModel = referralViewModel;
        this.$viewModel = viewModel;
        this.$phoneDigits = phoneDigits;
        this.$refreshSignal = refreshSignal;
    }

    @Override
    public final Object invoke(Object oE, Object oN) {
        switch (this.kind) {
            case 0:
                {
                    u0.o_2 composer = (u0.o_2) oE;
                    // Skip when the inputs are unchanged and the composer allows skipping
                    if ((((Number) oN).intValue() & 3) == 2 && composer.C()) {
                        composer.Q();
                    } else {
                        // Reached when the low two bits of oN are not 2 or composer.C() returns
                        // false; for example oN = 7 gives 7 & 3 = 3, so the body runs.
                        ReferralRefresher referralRefresher = this.$deps.referralBindingService;
                        R6.k slugPattern = AccountComposables.slugPattern;
                        // The phoneDigits value is unboxed through Number, so any numeric type is
                        // accepted, while a null value throws NullPointerException.
                        long longValue = ((Number) this.$phoneDigits.getValue()).longValue();

                        composer.V(-1575525119);
                        Object remembered = composer.L();
                        u0.P_2 empty = u0.l_2.a;
                        u0.V_2 refreshSignal = this.$refreshSignal;
                        // A StateAction with refreshSignal and 15 is only built when composer.L()
                        // returns the u0.l_2.a marker; any other returned value is used as
                        // onRefresh directly.
                        if (remembered == empty) {
                            remembered = new StateAction(refreshSignal, 15);
                            composer.f0(remembered);
                        }
                        Function0 onRefresh = (Function0) remembered;
                        composer.p(false);

                        composer.V(-1575522188);
                        // The single | evaluates every composer.h and composer.f call, so each
                        // captured dependency is checked even after an earlier one has returned
                        // true.
                        boolean changed = composer.h(this.$context) | composer.f(this.$languageRepository) | composer.h(this.$scope);
                        VpnViewModel referralViewModel = this.$referralViewModel;
                        boolean changed2 = changed | composer.h(referralViewModel);
                        ReferralViewModel2 viewModel = this.$viewModel;
                        boolean changed3 = changed2 | composer.h(viewModel);
                        Object handler = composer.L();
                        // A new handler is built if any dependency check returned true or
                        // composer.L() returned the marker; otherwise the stored handler is cast
                        // and reused.
                        if (changed3 || handler == empty) {
                            CoroutineScope scope = this.$scope;
                            Context context = this.$context;
                            Language languageRepository = this.$languageRepository;
                            // The handler gets the same refreshSignal object that the StateAction
                            // above was built with.
                            ReferralInviteResultHandler resultHandler = new ReferralInviteResultHandler(context, languageRepository, scope, refreshSignal, referralViewModel, viewModel);
                            composer.f0(resultHandler);
                            handler = resultHandler;
                        }
                        Function1 b_ = (Function1) handler;
                        composer.p(false);
                        // The second argument is null, the long digits and both lambdas follow,
                        // and the locale comes from LocalizedStrings.currentLocale for this
                        // composer.
                        ReferralScreens.ReferralInviteScreen(referralRefresher, null, longValue, onRefresh, b_, LocalizedStrings.currentLocale(composer), androidx.compose.foundation.layout.c_2.c, composer, 1575984);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    u0.o_2 composer = (u0.o_2) oE;
                    // Same low-bit test on oN as the kind 0 branch, applied to the outer layout.
                    if ((((Number) oN).intValue() & 3) == 2 && composer.C()) {
                        composer.Q();
                    } else {
                        // The modifier chain starts at G0.l_2.a and applies c_2.d with 1.0F, then
                        // c_2.o with 560, then c_2.g with 360 and 520, each taking the previous
                        // result.
                        G0.o_2 modifier = androidx.compose.foundation.layout.c_2.g(androidx.compose.foundation.layout.c_2.o(androidx.compose.foundation.layout.c_2.d(G0.l_2.a,
                                1.0F), 560), 360, 520);
                        h0.d_2 shape = h0.e_2.a(28);
                        long color = AppColors.surface;
                        Y.w_2 border = app.update.H5_2.a(1, AppColors.border);
                        VpnViewModel referralViewModel = this.$referralViewModel;
                        ReferralViewModel2 viewModel = this.$viewModel;
                        u0.V_2 refreshSignal = this.$refreshSignal;
                        AccountDependencies deps = this.$deps;
                        Context context = this.$context;
                        Language languageRepository = this.$languageRepository;
                        CoroutineScope scope = this.$scope;
                        u0.V_2 phoneDigits = this.$phoneDigits;
                        // The content is a new ScreenContent2 with kind 0 and the same captured
                        // values, wrapped by C0.k.b under key 1055326019, so the kind-0 body is
                        // what this branch nests inside r0.n1_2.a.
                        r0.n1_2.a(modifier, shape, color, 0L, 0.0F, 0.0F, border,
                                C0.k.b(1055326019, new ScreenContent2(deps, context, languageRepository, scope, referralViewModel, viewModel, phoneDigits, refreshSignal, 0), composer),
                                composer, 12582918, 56);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
