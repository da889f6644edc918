/*
 * Stores a long under the timestamp key from the settings context's mode state in a preferences
 * object. invoke passes the preferences and a continuation to create, which binds them into a copy
 * with the same context and value. invokeSuspend writes it without suspending, so invoke returns
 * Unit once it is stored.
 */
package app.storage;

import app.prefs.Preferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class TimestampSubmitSuspend extends SuspendLambda implements Function2 {
    public Object value;
    public final SettingsContext store;
    /**
     * Value to store, kept as a primitive until the write, where it is boxed to Long.
     */
    public final long $value;

    public TimestampSubmitSuspend(SettingsContext settingsContext, long j, Continuation continuation) {
        super(2, continuation);
        this.store = settingsContext;
        this.$value = j;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        TimestampSubmitSuspend timestampSubmitSuspend = new TimestampSubmitSuspend(this.store, this.$value, continuation);
        timestampSubmitSuspend.value = obj;
        return timestampSubmitSuspend;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        TimestampSubmitSuspend timestampSubmitSuspend = (TimestampSubmitSuspend) create((Preferences) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        timestampSubmitSuspend.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure resume value is rethrown before the write.
        ResultKt.throwOnFailure(obj);
        ((Preferences) this.value).set(this.store.modeState.timestampKey, Long.valueOf(this.$value));
        return Unit.INSTANCE;
    }
}
