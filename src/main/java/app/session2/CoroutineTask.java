/*
 * A one-argument suspend lambda with no captured state: invoke casts its argument to a
 * continuation, builds a fresh copy through create with arity 1, runs invokeSuspend on it with
 * Unit and returns Unit. invokeSuspend passes the resumed value to ResultKt.throwOnFailure and
 * finishes without suspending.
 */
package app.session2;

import app.update.ResultKt;
import A6.CoroutineSingletons;
import B6.SuspendLambda;
import J6.Function1;
import v6.Unit;

public final class CoroutineTask extends SuspendLambda implements Function1 {

    @Override
    public final Object invoke(Object obj) {
        CoroutineTask task = (CoroutineTask)create((z6.Continuation)obj);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    public CoroutineTask(int arity, z6.Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final z6.Continuation create(z6.Continuation continuation) {
        return new CoroutineTask(1, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        return Unit.INSTANCE;
    }
}
