/*
 * Edit block for a DataStore preferences update that drops the cached subscription and premium
 * data. create binds the MutablePreferences to L$0. invokeSuspend then removes nine keys taken
 * from the store's modeState: the two user ids, the local entitlement flag, the plan name, and the
 * cached premium status, promo expiry, access source, expiry and lifetime flag.
 */
package app.storage;

import androidx.datastore.preferences.core.MutablePreferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class PreferencesSyncCoroutine extends SuspendLambda implements Function2<MutablePreferences, Continuation<? super Unit>, Object> {
    public Object L$0;
    public final BootstrapStore this$0;

    public PreferencesSyncCoroutine(BootstrapStore bootstrapStore, Continuation continuation) {
        super(2, continuation);
        this.this$0 = bootstrapStore;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        PreferencesSyncCoroutine coroutine = new PreferencesSyncCoroutine(this.this$0, continuation);
        // invokeSuspend reads the preferences from here, so create must run before the body;
        // invoke does both in that order.
        coroutine.L$0 = value;
        return coroutine;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(MutablePreferences mutablePreferences, Continuation<? super Unit> continuation) {
        return ((PreferencesSyncCoroutine) create(mutablePreferences,
                continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        // Removing a key that is absent leaves the preferences unchanged, so running this on an
        // already cleared store has no further effect.
        MutablePreferences mutablePreferences = (MutablePreferences) this.L$0;
        // Order does not matter: every removal happens on the same MutablePreferences within this
        // one edit.
        mutablePreferences.remove(this.this$0.modeState.subscriptionBackendUserId);
        mutablePreferences.remove(this.this$0.modeState.revenuecatAppUserId);
        mutablePreferences.remove(this.this$0.modeState.localProEntitled);
        mutablePreferences.remove(this.this$0.modeState.subscriptionBackendPlanName);
        mutablePreferences.remove(this.this$0.modeState.cachedPremiumStatus);
        mutablePreferences.remove(this.this$0.modeState.cachedPromoExpiresAt);
        mutablePreferences.remove(this.this$0.modeState.cachedPremiumAccessSource);
        mutablePreferences.remove(this.this$0.modeState.cachedPremiumExpiresAt);
        mutablePreferences.remove(this.this$0.modeState.cachedIsLifetime);
        return Unit.INSTANCE;
    }
}
