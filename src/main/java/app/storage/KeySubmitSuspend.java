/*
 * Stores a string under PrefKeys.appLanguage in a preferences object, as a two-argument suspend
 * block. invoke passes the preferences and a continuation to create, which binds them into a new
 * copy holding the same string. invokeSuspend writes it without suspending, after which invoke
 * returns Unit.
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

public final class KeySubmitSuspend extends SuspendLambda implements Function2 {
    /**
     * Receiver set by create; invokeSuspend reads it as the Preferences to write into.
     */
    public Object L$0;
    /**
     * String captured at construction and written as is, with no blank or null check in this
     * block.
     */
    public final String $key;

    public KeySubmitSuspend(String str, Continuation continuation) {
        super(2, continuation);
        this.$key = str;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        KeySubmitSuspend keySubmitSuspend = new KeySubmitSuspend(this.$key, continuation);
        keySubmitSuspend.L$0 = obj;
        return keySubmitSuspend;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        KeySubmitSuspend keySubmitSuspend = (KeySubmitSuspend) create((Preferences) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        keySubmitSuspend.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Preferences preferences = (Preferences) this.L$0;
        PreferenceKey primaryKey = PrefKeys.primaryKey;
        preferences.set(PrefKeys.appLanguage, this.$key);
        return Unit.INSTANCE;
    }
}
