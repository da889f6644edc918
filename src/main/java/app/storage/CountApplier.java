/*
 * Preferences edit block that writes an integer count under the mode state's countKey, clamping
 * values below zero. create binds a copy to the MutablePreferences receiver, and invoke runs the
 * body immediately and returns Unit.
 */
package app.storage;

import androidx.datastore.preferences.core.MutablePreferences;

import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class CountApplier extends SuspendLambda implements Function2 {
    public final BootstrapStore context;

    /**
     * Captured at construction and copied into every instance that create makes, so one applier
     * always writes the same number.
     */
    public final int count;
    public Object scope;

    public CountApplier(BootstrapStore store, int i, Continuation continuation) {
        super(2, continuation);
        this.context = store;
        this.count = i;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        CountApplier applier = new CountApplier(this.context, this.count, continuation);
        applier.scope = obj;
        return applier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CountApplier applier = (CountApplier) create((MutablePreferences) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        applier.invokeSuspend(unit);
        // invoke ignores invokeSuspend's return value and always hands back Unit.
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(obj);
        // The receiver set by create; invoking the body without create would leave this null.
        MutablePreferences editor = (MutablePreferences) this.scope;
        // Negative counts are stored as zero.
        editor.set(this.context.modeState.countKey, new Integer(this.count < 0 ? 0 : this.count));
        return Unit.INSTANCE;
    }
}
