/*
 * Suspend lambda that stores a boolean setting. Run against a b_2 preferences receiver, it calls e
 * with the owner's enabledKey and the captured flag, then returns Unit. create binds the receiver
 * into a new instance carrying the same owner and flag, and invoke runs that instance immediately.
 */
package app.storage;

import f2.b_2;
import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SendBooleanSuspend extends SuspendLambda implements Function2 {
    public Object source;
    public final SettingsContext owner;
    public final boolean enabled;

    public SendBooleanSuspend(SettingsContext owner, boolean enabled, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The receiver goes into source because invokeSuspend receives only the resume result, not
        // the receiver.
        SendBooleanSuspend suspend = new SendBooleanSuspend(this.owner, this.enabled, continuation);
        suspend.source = value;
        return suspend;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        return ((SendBooleanSuspend) this.create((b_2) receiver, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(result);
        ((b_2) this.source).e(this.owner.prefKeys.enabledKey, this.enabled);
        return Unit.INSTANCE;
    }
}
