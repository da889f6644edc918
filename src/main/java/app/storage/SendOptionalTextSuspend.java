/*
 * Suspend lambda that writes an optional text setting under the owner's optionalTextKey through
 * SettingsContext.writeOptional. The text is first passed through m_2.a0, and an empty outcome is
 * written as null. create binds the b_2 receiver into a new instance with the same owner and text,
 * and invoke runs it immediately.
 */
package app.storage;

import f2.b_2;
import f2.e_2;
import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import R6.m_2;

public final class SendOptionalTextSuspend extends SuspendLambda implements Function2 {
    public Object source;
    public final SettingsContext owner;
    public final String text;

    public SendOptionalTextSuspend(SettingsContext owner, String text, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The receiver is kept in source so invokeSuspend can cast it back to b_2.
        SendOptionalTextSuspend suspend = new SendOptionalTextSuspend(this.owner, this.text, continuation);
        suspend.source = value;
        return suspend;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        return ((SendOptionalTextSuspend) this.create((b_2) receiver, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(result);
        b_2 preferences = (b_2) this.source;
        SettingsContext context = this.owner;
        e_2 key = context.prefKeys.optionalTextKey;
        // m_2.a0 yields a CharSequence, and toString gives the String whose length is tested next.
        String trimmed = m_2.a0(this.text).toString();
        // An outcome of length 0 turns into null, while a length of 3 or more is kept as is. So an
        // empty value reaches writeOptional as null rather than as an empty string.
        String value = trimmed.length() > 0 ? trimmed : null;
        SettingsContext.writeOptional(context, preferences, key, value);
        return Unit.INSTANCE;
    }
}
