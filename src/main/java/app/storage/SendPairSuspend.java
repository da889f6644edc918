/*
 * Suspend lambda that makes two preference writes on one b_2 receiver. First it stores under
 * modeKey whatever SettingsContext.resolveMode returns for that receiver. Then it passes the
 * captured text to writeOptional under labelKey. create binds the receiver into a fresh instance,
 * and invoke runs it immediately.
 */
package app.storage;

import f2.b_2;
import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SendPairSuspend extends SuspendLambda implements Function2 {
    public Object source;
    public final SettingsContext owner;
    public final String text;

    public SendPairSuspend(SettingsContext owner, String text, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        SendPairSuspend suspend = new SendPairSuspend(this.owner, this.text, continuation);
        suspend.source = value;
        return suspend;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        return ((SendPairSuspend) this.create((b_2) receiver, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(result);
        b_2 preferences = (b_2) this.source;
        SettingsContext context = this.owner;
        // resolveMode is handed the receiver before the label is written below, so the mode it
        // returns cannot depend on the new label.
        preferences.e(context.prefKeys.modeKey, SettingsContext.resolveMode(context, preferences));
        // The text is passed unmodified, so any handling of null is left to writeOptional.
        SettingsContext.writeOptional(this.owner, preferences, this.owner.prefKeys.labelKey, this.text);
        return Unit.INSTANCE;
    }
}
