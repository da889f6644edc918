/*
 * Stores one boolean in a preferences object under the enabled key that the settings context's
 * mode state supplies. It is built as a two-argument suspend block: invoke receives the
 * preferences and a continuation, create binds them into a fresh copy, and invokeSuspend does the
 * write without ever suspending. The value is therefore set before invoke returns Unit.
 */
package app.storage;

import app.prefs.Preferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ActiveSubmitSuspend extends SuspendLambda implements Function2 {
    /**
     * Receiver set by create; invokeSuspend reads it as the Preferences to write into.
     */
    public Object value;
    public final SettingsContext store;
    public final boolean $value;

    public ActiveSubmitSuspend(SettingsContext settingsContext, boolean z, Continuation continuation) {
        super(2, continuation);
        this.store = settingsContext;
        this.$value = z;
    }

    /**
     * Each call yields a new instance with the same context and flag, so one template can serve
     * many writes, each into the preferences it is given.
     */
    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        ActiveSubmitSuspend activeSubmitSuspend = new ActiveSubmitSuspend(this.store, this.$value, continuation);
        activeSubmitSuspend.value = obj;
        return activeSubmitSuspend;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        ActiveSubmitSuspend activeSubmitSuspend = (ActiveSubmitSuspend) create((Preferences) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        activeSubmitSuspend.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        ((Preferences) this.value).set(this.store.modeState.enabledKey, this.$value);
        return Unit.INSTANCE;
    }
}
