/*
 * Suspend lambda that removes the owning SessionStore's session file and returns Unit. create
 * ignores its scope argument and rebuilds the lambda around the same owner for the new
 * continuation, and invoke runs it straight away.
 */
package app.storage;

import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DeleteFileSuspend extends SuspendLambda implements Function2 {
    public final SessionStore owner;

    public DeleteFileSuspend(SessionStore owner, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DeleteFileSuspend(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        return ((DeleteFileSuspend) create((CoroutineScope) receiver, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(result);
        SessionStore store = this.owner;
        // The exists check makes a missing file a no-op. The boolean from delete is discarded, so
        // a failed deletion still ends with Unit and nothing reports it.
        if (store.sessionFile.exists()) {
            store.sessionFile.delete();
        }
        return Unit.INSTANCE;
    }
}
