/*
 * Suspend block that marks the servers entry of the container's settings store invalid each time
 * it runs. It then returns Unit without suspending.
 */
package app.session2;

import app.update.ResultKt;

/** Invalidates the "servers" entry of the settings store. */
public final class ServerListLoader extends B6.SuspendLambda implements J6.Function2 {
    public final AppContainer repository;

    public ServerListLoader(AppContainer repo, z6.Continuation completion) {
        super(2, completion);
        this.repository = repo;
    }

    @Override
    public final z6.Continuation create(Object value, z6.Continuation completion) {
        // The incoming scope is not kept; each run gets a fresh instance that shares only the
        // container.
        return new ServerListLoader(this.repository, completion);
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        // The first argument must be a U6.B_2 and the second a Continuation, or the casts throw
        // ClassCastException.
        final U6.B_2 scope = (U6.B_2) p0;
        final z6.Continuation completion = (z6.Continuation) p1;
        Object result = ((ServerListLoader)create(scope, completion)).invokeSuspend(v6.Unit.INSTANCE);
        return result;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        A6.CoroutineSingletons $COROUTINE_SUSPENDED = A6.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        repository.getSettingsStore().invalidate("servers");
        return v6.Unit.INSTANCE;
    }
}
