/*
 * Records a pending name in a preferences object under the pending name key from the settings
 * context's mode state. invoke passes the preferences and a continuation to create, which binds
 * them into a copy with the same context and name. invokeSuspend hands the write to
 * SettingsContext.writeOptional without suspending before invoke returns Unit.
 */
package app.storage;

import app.prefs.Preferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class NameSubmitSuspend extends SuspendLambda implements Function2 {
    public Object value;
    public final SettingsContext store;
    /**
     * Name to record; may be null.
     */
    public final String $value;

    public NameSubmitSuspend(SettingsContext settingsContext, String str, Continuation continuation) {
        super(2, continuation);
        this.store = settingsContext;
        this.$value = str;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        NameSubmitSuspend nameSubmitSuspend = new NameSubmitSuspend(this.store, this.$value, continuation);
        nameSubmitSuspend.value = obj;
        return nameSubmitSuspend;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        NameSubmitSuspend nameSubmitSuspend = (NameSubmitSuspend) create((Preferences) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        nameSubmitSuspend.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The value reaches writeOptional exactly as given, null and blank strings included;
        // unlike the other name blocks, no blank-to-null step happens here.
        SettingsContext.writeOptional(this.store, (Preferences) this.value, this.store.modeState.pendingNameKey, this.$value);
        return Unit.INSTANCE;
    }
}
