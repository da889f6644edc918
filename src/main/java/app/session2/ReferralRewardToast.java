/*
 * Suspend lambda that reacts to a pending referral success event. When the ReferralUiState read
 * from stateFlow has a successEvent, it shows an Android toast with the reward day count,
 * formatted in a language chosen using the AppContext. If stateHolder still holds an event with
 * the same eventId, it then passes k a copy of the current state. invoke creates a fresh copy with
 * the same captured objects and runs the body directly; nothing suspends.
 */
package app.session2;

import android.content.Context;
import android.widget.Toast;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReferralRewardToast extends SuspendLambda implements Function2 {
    public final Context context;
    public final AppContext repository;
    public final ReferralViewModel2 owner;
    public final u0.V_2 stateFlow;

    public ReferralRewardToast(Context context, AppContext appContext, ReferralViewModel2 viewModel, u0.V_2 stateFlow, Continuation completion) {
        super(2, completion);
        this.context = context;
        this.repository = appContext;
        this.owner = viewModel;
        this.stateFlow = stateFlow;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // create ignores its scope argument and reuses all four captured references.
        ReferralViewModel2 tunnel_ = this.owner;
        u0.V_2 referralFlag_ = this.stateFlow;
        return new ReferralRewardToast(this.context, this.repository, tunnel_, referralFlag_, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ReferralRewardToast toast = (ReferralRewardToast) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        toast.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons obj_ = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        R6.k codeValidator = AccountComposables.slugPattern;
        ReferralSuccessEvent rag_ = ((ReferralUiState) stateFlow.getValue()).successEvent;
        Unit unit_ = Unit.INSTANCE;
        if (rag_ != null) {
            int reward_ = rag_.rewardDays;
            // Duration 0 is Toast.LENGTH_SHORT. formatByLanguage receives five variants of the
            // message, plus rewardDays as the value for %d.
            Toast.makeText(context, Localization.formatByLanguage(repository, "Referral reward claimed: %d Premium days.", "تم استلام مكافأة الدعوة: %d أيام Premium.", "邀请奖励已领取：%d 天 Premium。", "پاداش دعوت دریافت شد: %d روز Premium.", "Davet ödülü alındı: %d Premium gün.", new Object[]{Integer.valueOf(reward_)}), 0).show();
            X6.l0_2 mutableStateFlow_ = owner.stateHolder;
            ReferralSuccessEvent current_ = ((ReferralUiState) mutableStateFlow_.getValue()).successEvent;
            // The eventId is compared against a fresh read of stateHolder, not the stateFlow value
            // read above. A newer event with a different eventId is therefore left alone.
            if (current_ != null && current_.eventId == rag_.eventId) {
                // The write happens only on a match. k receives null and a copy of the current
                // value produced by copy$default.
                mutableStateFlow_.k(null, ReferralUiState.copy$default((ReferralUiState) mutableStateFlow_.getValue(), null, false, false, null, null, 0, 47));
            }
        }
        return unit_;
    }
}
