/*
 * Suspend lambda that sets or drops an integer setting on a b_2 preferences receiver. create binds
 * the receiver to a fresh instance that carries the same value and owner, and invoke runs that
 * instance at once with Unit. invokeSuspend calls d with the owner's countKey when the captured
 * value is null, and otherwise calls e with countKey and the value.
 */
package app.storage;

import f2.b_2;
import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ConfigIntEmitter extends SuspendLambda implements Function2 {
    public final Integer value;
    public Object source;
    public final SettingsContext owner;

    public ConfigIntEmitter(Integer value, SettingsContext owner, Continuation continuation) {
        super(2, continuation);
        this.value = value;
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The receiver is kept in source because invokeSuspend gets only the resume result, not
        // the receiver.
        ConfigIntEmitter emitter = new ConfigIntEmitter(this.value, this.owner, continuation);
        emitter.source = value;
        return emitter;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        return ((ConfigIntEmitter) this.create((b_2) receiver, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(result);
        b_2 preferences = (b_2) this.source;
        SettingsContext context = this.owner;
        Integer integerValue = this.value;
        // A null value takes the d branch, so e is never called with null.
        if (integerValue == null) {
            preferences.d(context.prefKeys.countKey);
        } else {
            preferences.e(context.prefKeys.countKey, integerValue);
        }
        return Unit.INSTANCE;
    }
}
