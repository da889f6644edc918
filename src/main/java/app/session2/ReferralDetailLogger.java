/*
 * Suspend lambda that tracks a referral_detail_view event when its conditions hold. invoke creates
 * a fresh copy with the same captured view model and three u0.V_2 objects and runs the body
 * directly, without suspending. The event goes to ReferralTracking.sink only when premiumFlag and
 * referralFlag both read true and stateFlow holds a ReferralUiState with a non-null status.
 * Otherwise nothing is sent and Unit is returned.
 */
package app.session2;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReferralDetailLogger extends SuspendLambda implements Function2 {
    public final ReferralViewModel2 referralState;
    public final u0.V_2 premiumFlag;
    public final u0.V_2 referralFlag;
    public final u0.V_2 stateFlow;

    public ReferralDetailLogger(ReferralViewModel2 referralState, u0.V_2 premiumFlag, u0.V_2 referralFlag, u0.V_2 stateFlow, Continuation completion) {
        super(2, completion);
        this.referralState = referralState;
        this.premiumFlag = premiumFlag;
        this.referralFlag = referralFlag;
        this.stateFlow = stateFlow;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // create ignores its scope argument, and every copy reuses the same captured references.
        u0.V_2 referralFlag = this.referralFlag;
        u0.V_2 stateFlow = this.stateFlow;
        return new ReferralDetailLogger(this.referralState, this.premiumFlag, referralFlag, stateFlow, completion);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        ReferralDetailLogger logger = (ReferralDetailLogger) create((CoroutineScope) obj, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        logger.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        R6.k codeValidator = AccountComposables.slugPattern;
        final ReferralViewModel2 viewModel = this.referralState;
        // The && chain short-circuits, so when premiumFlag reads false, neither referralFlag nor
        // stateFlow is read.
        if (((Boolean) premiumFlag.getValue()).booleanValue() && ((Boolean) referralFlag.getValue()).booleanValue() && ((ReferralUiState) stateFlow.getValue()).status != null) {
            EventSink eventSink_ = ReferralTracking.sink;
            String key_ = "referral_detail_view";
            // The counts come from viewModel.stateHolder, not from the stateFlow tested above,
            // through two separate getValue calls.
            final int summary_ = ((ReferralUiState) viewModel.stateHolder.getValue()).getStatusCode();
            final int referralCount_ = ((ReferralUiState) viewModel.stateHolder.getValue()).getReferralCount();
            // completed_referral_count carries getReferralCount() and pending_referral_count carries
            // getStatusCode(), both boxed as Integer.
            eventSink_.track(key_, MapsKt.mapOf(new Pair("completed_referral_count", Integer.valueOf(referralCount_)), new Pair("pending_referral_count", Integer.valueOf(summary_))));
        }
        return Unit.INSTANCE;
    }
}
