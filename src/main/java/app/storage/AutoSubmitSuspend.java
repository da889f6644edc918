/*
 * Sets the stored mode to the literal string "auto" in a preferences object, under the mode key
 * from the settings context's mode state. As a two-argument suspend block, invoke takes the
 * preferences and a continuation, create binds them to a fresh copy, and invokeSuspend writes
 * straight through without suspending before invoke returns Unit.
 */
package app.storage;

import app.prefs.Preferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class AutoSubmitSuspend extends SuspendLambda implements Function2 {
    /**
     * Receiver set by create and read by invokeSuspend as the Preferences to change.
     */
    public Object value;
    public final SettingsContext store;

    public AutoSubmitSuspend(SettingsContext settingsContext, Continuation continuation) {
        super(2, continuation);
        this.store = settingsContext;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        AutoSubmitSuspend autoSubmitSuspend = new AutoSubmitSuspend(this.store, continuation);
        autoSubmitSuspend.value = obj;
        return autoSubmitSuspend;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        AutoSubmitSuspend autoSubmitSuspend = (AutoSubmitSuspend) create((Preferences) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        autoSubmitSuspend.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown here, so the mode is written only on a normal start.
        ResultKt.throwOnFailure(obj);
        ((Preferences) this.value).set(this.store.modeState.modeKey, "auto");
        return Unit.INSTANCE;
    }
}
