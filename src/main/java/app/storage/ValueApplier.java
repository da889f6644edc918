/*
 * Preferences edit block that passes a string unchanged to BootstrapStore.writeOptional under the
 * mode state's valueKey. create binds a copy to the MutablePreferences receiver, and invoke runs
 * the body once and returns Unit.
 */
package app.storage;

import androidx.datastore.preferences.core.MutablePreferences;

import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ValueApplier extends SuspendLambda implements Function2 {
    public final BootstrapStore context;

    public final String value;
    /**
     * The receiver from create; the body casts it to MutablePreferences and so needs create to
     * have run first.
     */
    public Object scope;

    public ValueApplier(BootstrapStore store, String str, Continuation continuation) {
        super(2, continuation);
        this.context = store;
        this.value = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ValueApplier applier = new ValueApplier(this.context, this.value, continuation);
        applier.scope = obj;
        return applier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ValueApplier applier = (ValueApplier) create((MutablePreferences) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        applier.invokeSuspend(unit);
        // invoke ignores whatever invokeSuspend returns and always yields Unit.
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(obj);
        MutablePreferences editor = (MutablePreferences) this.scope;
        BootstrapStore store = this.context;
        // Unlike the trimming appliers, nothing is normalized here. For example, "  a " reaches
        // writeOptional with its spaces, an empty string stays empty, and null stays null.
        BootstrapStore.writeOptional(store, editor, store.modeState.valueKey, this.value);
        return Unit.INSTANCE;
    }
}
