/*
 * Turns debug file logging on or off by writing one boolean under a fixed key from PrefKeys into a
 * preferences object. As a two-argument suspend block, invoke takes the preferences and a
 * continuation, create binds them into a fresh copy, and invokeSuspend writes without suspending
 * before invoke returns Unit.
 */
package app.storage;

import app.prefs.PreferenceKey;
import app.prefs.Preferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class EnabledSubmitSuspend extends SuspendLambda implements Function2 {
    public Object value;
    /**
     * Flag captured at construction and copied into every instance that create makes; it is the
     * value written.
     */
    public final boolean $value;

    public EnabledSubmitSuspend(boolean z, Continuation continuation) {
        super(2, continuation);
        this.$value = z;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        EnabledSubmitSuspend enabledSubmitSuspend = new EnabledSubmitSuspend(this.$value, continuation);
        enabledSubmitSuspend.value = obj;
        return enabledSubmitSuspend;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        EnabledSubmitSuspend enabledSubmitSuspend = (EnabledSubmitSuspend) create((Preferences) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        enabledSubmitSuspend.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Preferences preferences = (Preferences) this.value;
        PreferenceKey primaryKey = PrefKeys.primaryKey;
        // The key comes from PrefKeys rather than from a settings context, so no context has to be
        // captured.
        preferences.set(PrefKeys.debugFileLoggingEnabled, this.$value);
        return Unit.INSTANCE;
    }
}
