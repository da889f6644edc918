/*
 * Sets the stored mode to "manual" and, when a server name is given, records it too, both in one
 * preferences object. invoke passes the preferences and a continuation to create, which binds them
 * into a copy holding the same context and name. invokeSuspend does both writes without suspending
 * before invoke returns Unit.
 */
package app.storage;

import app.prefs.Preferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ManualSubmitSuspend extends SuspendLambda implements Function2 {
    public Object L$0;
    public final SettingsContext store;
    /**
     * Server name to record; may be null.
     */
    public final String value;

    public ManualSubmitSuspend(SettingsContext settingsContext, String str, Continuation continuation) {
        super(2, continuation);
        this.store = settingsContext;
        this.value = str;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        ManualSubmitSuspend manualSubmitSuspend = new ManualSubmitSuspend(this.store, this.value, continuation);
        manualSubmitSuspend.L$0 = obj;
        return manualSubmitSuspend;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        ManualSubmitSuspend manualSubmitSuspend = (ManualSubmitSuspend) create((Preferences) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        manualSubmitSuspend.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Preferences preferences = (Preferences) this.L$0;
        // The mode is set first and unconditionally, so it changes even when no name follows.
        preferences.set(this.store.modeState.modeKey, "manual");
        String str = this.value;
        // A null name skips the server name write entirely and leaves whatever is stored under
        // that key in place; a non-null one goes through writeOptional.
        if (str != null) {
            SettingsContext.writeOptional(this.store, preferences, this.store.modeState.serverNameKey, str);
        }
        return Unit.INSTANCE;
    }
}
