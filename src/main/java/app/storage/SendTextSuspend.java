/*
 * Suspend lambda that stores the captured text under the owner's textKey via
 * SettingsContext.writeOptional on its b_2 receiver. create builds a new instance with the same
 * owner and text and records the receiver, and invoke runs that instance immediately with Unit.
 */
package app.storage;

import f2.b_2;
import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SendTextSuspend extends SuspendLambda implements Function2 {
    public Object source;
    public final SettingsContext owner;
    public final String text;

    public SendTextSuspend(SettingsContext owner, String text, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The receiver is saved in source because invokeSuspend gets only the resume result.
        SendTextSuspend suspend = new SendTextSuspend(this.owner, this.text, continuation);
        suspend.source = value;
        return suspend;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        return ((SendTextSuspend) this.create((b_2) receiver, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(result);
        // No trimming or emptiness check is applied here, unlike the optional-text lambda.
        SettingsContext.writeOptional(this.owner, (b_2) this.source, this.owner.prefKeys.textKey, this.text);
        return Unit.INSTANCE;
    }
}
