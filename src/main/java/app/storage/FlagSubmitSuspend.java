/*
 * Writes one boolean into a preferences object under the flag key from the settings context's mode
 * state. invoke hands the preferences and a continuation to create, which binds them into a new
 * copy carrying the same context and flag. invokeSuspend then writes without suspending, so invoke
 * returns Unit once the value is set.
 */
package app.storage;

import app.prefs.Preferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class FlagSubmitSuspend extends SuspendLambda implements Function2 {
    /**
     * Receiver bound by create; read as Preferences when the block runs.
     */
    public Object value;
    public final SettingsContext store;
    public final boolean $value;

    public FlagSubmitSuspend(SettingsContext settingsContext, boolean z, Continuation continuation) {
        super(2, continuation);
        this.store = settingsContext;
        this.$value = z;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        FlagSubmitSuspend flagSubmitSuspend = new FlagSubmitSuspend(this.store, this.$value, continuation);
        flagSubmitSuspend.value = obj;
        return flagSubmitSuspend;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        FlagSubmitSuspend flagSubmitSuspend = (FlagSubmitSuspend) create((Preferences) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        flagSubmitSuspend.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure resume value is rethrown, so nothing is written in that case.
        ResultKt.throwOnFailure(obj);
        ((Preferences) this.value).set(this.store.modeState.flagKey, this.$value);
        return Unit.INSTANCE;
    }
}
