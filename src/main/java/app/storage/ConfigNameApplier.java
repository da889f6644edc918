/*
 * Preferences edit block that stores a configuration name under the mode state's configNameKey
 * after trimming it. Null or blank input is passed on as null. create binds a copy to the
 * MutablePreferences receiver, and invoke runs the body at once and returns Unit.
 */
package app.storage;

import androidx.datastore.preferences.core.MutablePreferences;

import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class ConfigNameApplier extends SuspendLambda implements Function2 {
    public final BootstrapStore context;

    public final String value;

    /**
     * Holds the MutablePreferences receiver bound by create. invokeSuspend casts it, so the body
     * must be run through invoke.
     */
    public Object scope;

    public ConfigNameApplier(BootstrapStore store, String str, Continuation continuation) {
        super(2, continuation);
        this.context = store;
        this.value = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ConfigNameApplier applier = new ConfigNameApplier(this.context, this.value, continuation);
        applier.scope = obj;
        return applier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ConfigNameApplier applier = (ConfigNameApplier) create((MutablePreferences) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The body does not suspend, so its result is ignored and Unit is returned directly.
        applier.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(obj);
        MutablePreferences editor = (MutablePreferences) this.scope;
        BootstrapStore store = this.context;
        // Blank values are stored as absent.
        String normalized = null;
        String raw = this.value;
        if (raw != null) {
            // For example, "  bypass  " trims to "bypass" and is kept, while "   " trims to an
            // empty string and normalized stays null.
            String trimmed = StringsKt.trim((CharSequence) raw).toString();
            if (trimmed != null && trimmed.length() > 0) {
                normalized = trimmed;
            }
        }
        // Whatever null means for this key is decided by BootstrapStore.writeOptional, not here.
        BootstrapStore.writeOptional(store, editor, store.modeState.configNameKey, normalized);
        return Unit.INSTANCE;
    }
}
