/*
 * Saves a group of session values into one preferences object in a single block: an active flag,
 * an optional boolean, a name, an access source and an info string, each under its own key from
 * the settings context's mode state. invoke passes the preferences and a continuation to create,
 * which binds them into a copy carrying every captured value. invokeSuspend performs the writes in
 * order without suspending before invoke returns Unit.
 */
package app.storage;

import app.model.PremiumAccessSource;
import app.prefs.Preferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SessionInfoSubmitSuspend extends SuspendLambda implements Function2 {
    public Object L$0;
    public final SettingsContext store;
    public final boolean $active;
    /**
     * Boxed so it can be absent; null means the flag value key is left untouched.
     */
    public final Boolean $value;
    public final String $name;
    /**
     * Stored as its enum constant name, not its ordinal.
     */
    public final PremiumAccessSource $state;
    public final String $info;

    public SessionInfoSubmitSuspend(SettingsContext settingsContext, boolean z, Boolean bool, String str, PremiumAccessSource premiumAccessSource, String str2, Continuation continuation) {
        super(2, continuation);
        this.store = settingsContext;
        this.$active = z;
        this.$value = bool;
        this.$name = str;
        this.$state = premiumAccessSource;
        this.$info = str2;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        SessionInfoSubmitSuspend sessionInfoSubmitSuspend = new SessionInfoSubmitSuspend(this.store, this.$active, this.$value, this.$name, this.$state, this.$info, continuation);
        sessionInfoSubmitSuspend.L$0 = obj;
        return sessionInfoSubmitSuspend;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        SessionInfoSubmitSuspend sessionInfoSubmitSuspend = (SessionInfoSubmitSuspend) create((Preferences) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        sessionInfoSubmitSuspend.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Preferences preferences = (Preferences) this.L$0;
        // The active flag is always written, even when every other value is null.
        preferences.set(this.store.modeState.activeKey, this.$active);
        Boolean bool = this.$value;
        // Only a non-null Boolean is written; null keeps the stored flag value as it was.
        if (bool != null) {
            preferences.set(this.store.modeState.flagValueKey, bool.booleanValue());
        }
        SettingsContext.writeOptional(this.store, preferences, this.store.modeState.stateNameKey, this.$name);
        PremiumAccessSource premiumAccessSource = this.$state;
        // The enum goes in as its name() text; a null source passes null on to writeOptional.
        SettingsContext.writeOptional(this.store, preferences, this.store.modeState.stateKey, premiumAccessSource != null ? premiumAccessSource.name() : null);
        SettingsContext.writeOptional(this.store, preferences, this.store.modeState.infoKey, this.$info);
        return Unit.INSTANCE;
    }
}
