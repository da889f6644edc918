/*
 * Records a name under the other name key from the settings context's mode state, turning a null
 * or blank string into null first. invoke passes the preferences and a continuation to create,
 * which binds them into a copy with the same context and string. invokeSuspend normalises and
 * writes through SettingsContext.writeOptional without suspending before invoke returns Unit.
 */
package app.storage;

import app.prefs.Preferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class OtherNameSubmitSuspend extends SuspendLambda implements Function2 {
    public Object value;
    public final SettingsContext store;
    /**
     * Name as given; may be null or blank until invokeSuspend normalises it.
     */
    public final String $value;

    public OtherNameSubmitSuspend(SettingsContext settingsContext, String str, Continuation continuation) {
        super(2, continuation);
        this.store = settingsContext;
        this.$value = str;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        OtherNameSubmitSuspend otherNameSubmitSuspend = new OtherNameSubmitSuspend(this.store, this.$value, continuation);
        otherNameSubmitSuspend.value = obj;
        return otherNameSubmitSuspend;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        OtherNameSubmitSuspend otherNameSubmitSuspend = (OtherNameSubmitSuspend) create((Preferences) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        otherNameSubmitSuspend.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        String str = null;
        // A null, empty or whitespace-only value becomes null; for example "\t" gives null, while
        // "x" is written as "x".
        if (this.$value != null && !StringsKt.isBlank(this.$value)) {
            str = this.$value;
        }
        SettingsContext.writeOptional(this.store, (Preferences) this.value, this.store.modeState.otherNameKey, str);
        return Unit.INSTANCE;
    }
}
