/*
 * Suspend lambda that writes the captured text under the owner's stringKey through
 * SettingsContext.writeOptional, using the b_2 receiver it was created with. create copies owner
 * and text into a fresh instance bound to the receiver, and invoke runs it straight away,
 * returning Unit.
 */
package app.storage;

import f2.b_2;
import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SendStringSuspend extends SuspendLambda implements Function2 {
    public Object source;
    public final SettingsContext owner;
    public final String text;

    public SendStringSuspend(SettingsContext owner, String text, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // source keeps the receiver because invokeSuspend receives only the resume result.
        SendStringSuspend suspend = new SendStringSuspend(this.owner, this.text, continuation);
        suspend.source = value;
        return suspend;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        return ((SendStringSuspend) this.create((b_2) receiver, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(result);
        // The text goes through untouched. Null or empty values are whatever writeOptional makes
        // of them.
        SettingsContext.writeOptional(this.owner, (b_2) this.source, this.owner.prefKeys.stringKey, this.text);
        return Unit.INSTANCE;
    }
}
