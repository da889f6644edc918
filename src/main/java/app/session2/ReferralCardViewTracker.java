/*
 * Suspend effect body that reports a referral_card_view event on each run where the card is
 * visible, the account is Authenticated and a referral status is known. The three ComposeState
 * captures drive that check, while the reported counts come from the view model's own stateHolder.
 * create ignores its scope argument and builds a fresh instance with the same captures, and invoke
 * runs it and returns Unit.
 */
package app.session2;

import functions.Function2;
import coroutines.SuspendLambda;
import continuation.Continuation;
import intrinsics.CoroutineSingletons;
import app.update.ResultKt;
import scope.CoroutineScope;
import runtime.ReadableState;
import runtime.ComposeState;
import refs.Ref;
import app.model.Authenticated;
import collections.MapsKt;
import core.AuthResult;
import core.Unit;

public final class ReferralCardViewTracker extends SuspendLambda implements Function2 {
    public final ReferralViewModel2 $referralViewModel;
    public final ComposeState $visible;
    public final ComposeState $account;
    public final ComposeState $referral;

    public ReferralCardViewTracker(ReferralViewModel2 referralViewModel, ComposeState visible, ComposeState account, ComposeState referral, Continuation continuation) {
        super(2, continuation);
        this.$referralViewModel = referralViewModel;
        this.$visible = visible;
        this.$account = account;
        this.$referral = referral;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ComposeState composeState = this.$account;
        ComposeState composeState2 = this.$referral;
        // No field keeps the scope, so the body never uses it.
        return new ReferralCardViewTracker(this.$referralViewModel, this.$visible, composeState, composeState2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ReferralCardViewTracker tracker = (ReferralCardViewTracker) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        tracker.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        ReadableState visible = this.$visible;
        Ref cardRef = ReferralCardRefs.ref;
        // Report the card view only for a visible card of a signed-in user with a known referral status.
        if (((Boolean) visible.getValue()).booleanValue()
                && ((AccountUiState) this.$account.getValue()).sessionState instanceof Authenticated
                && ((ReferralUiState) this.$referral.getValue()).status != null) {
            AuthResult[] pairs = new AuthResult[2];
            ReferralViewModel2 referralViewModel = this.$referralViewModel;
            EventSink eventSink = ReferralTracking.sink;
            // Both counts are read from referralViewModel.stateHolder, not from $referral, so the
            // guard and the payload read different state objects.
            int completed = ((ReferralUiState) referralViewModel.stateHolder.getValue()).getReferralCount();
            // The pending count is the value of getStatusCode, used as is.
            int pending = ((ReferralUiState) referralViewModel.stateHolder.getValue()).getStatusCode();
            Integer completedCount = completed;
            pairs[0] = new AuthResult("completed_referral_count", completedCount);
            Integer pendingCount = pending;
            pairs[1] = new AuthResult("pending_referral_count", pendingCount);
            // Each event carries both keys with boxed Integer values; for 3 completed and 1
            // pending, completed_referral_count maps to 3 and pending_referral_count maps to 1.
            eventSink.track("referral_card_view", MapsKt.mapOf(pairs));
        }
        return Unit.INSTANCE;
    }
}
