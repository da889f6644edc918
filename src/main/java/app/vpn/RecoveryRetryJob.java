/*
 * Runs one reconnect attempt tagged with a generation and sequence from RecoveryManager. It asks
 * the manager's connector for a ConnectionHandle and keeps it as the active connection only if the
 * tag is still current, then connects it. A throwing connector or a failed connect ends the
 * attempt through finishDisconnect. A stale connection is disconnected and dropped, and no new
 * attempt is started.
 */
package app.vpn;

import continuations.SuspendLambda;
import app.update.Result;
import core.Unit;
import coroutines.Continuation;
import functions.Function2;
import app.update.ResultKt;
import intrinsics.CoroutineSingletons;
import jobs.CoroutineScope;

public final class RecoveryRetryJob extends SuspendLambda implements Function2 {
    public Object L$0;
    public final RecoveryManager manager;
    public final long generation;
    public final long sequence;

    public RecoveryRetryJob(RecoveryManager manager, long generation, long sequence, Continuation continuation) {
        super(2, continuation);
        this.manager = manager;
        this.generation = generation;
        this.sequence = sequence;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        long generation = this.generation;
        long sequence = this.sequence;
        RecoveryRetryJob job = new RecoveryRetryJob(this.manager, generation, sequence, completion);
        // L$0 carries the scope argument from invoke into invokeSuspend.
        job.L$0 = value;
        return job;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RecoveryRetryJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        CoroutineScope scope = (CoroutineScope) this.L$0;
        RecoveryManager manager = this.manager;
        RecoveryToken recoveryToken = new RecoveryToken(manager, this.generation, this.sequence);
        Object connectionResult;
        try {
            // Any throw from the connector becomes a failure value. This includes a
            // ClassCastException when the connector returns something other than a
            // ConnectionHandle.
            connectionResult = (ConnectionHandle) manager.connector.invoke(recoveryToken);
        } catch (Throwable th) {
            connectionResult = ResultKt.createFailure(th);
        }
        if (Result.exceptionOrNull(connectionResult) == null) {
            ConnectionHandle connection = (ConnectionHandle) connectionResult;
            long generation = this.generation;
            long sequence = this.sequence;
            boolean current;
            synchronized (manager) {
                // The tag check and the store happen under one lock. A concurrent bumpGeneration
                // or finishDisconnect therefore either takes this connection or has already made
                // this job stale.
                current = manager.generation == generation && manager.sequence == sequence;
                if (current) {
                    manager.activeConnection = connection;
                }
            }
            if (!current) {
                // A newer attempt has started; drop this connection
                try {
                    connection.disconnect();
                } catch (Throwable th2) {
                    ResultKt.createFailure(th2);
                }
                return Unit.INSTANCE;
            }
            Object connectOutcome;
            try {
                // A null connection from the connector throws here and is handled like any failed
                // connect.
                connection.connect();
                connectOutcome = Unit.INSTANCE;
            } catch (Throwable th3) {
                connectOutcome = ResultKt.createFailure(th3);
            }
            if (Result.exceptionOrNull(connectOutcome) != null) {
                // If the tag went stale meanwhile, this call does nothing; otherwise it
                // disconnects this connection and schedules a DelayedReconnect.
                RecoveryManager.finishDisconnect(manager, generation, sequence);
            }
            return Unit.INSTANCE;
        }
        // The connector failed, so no connection exists. finishDisconnect still advances sequence
        // and schedules the retry.
        RecoveryManager.finishDisconnect(manager, this.generation, this.sequence);
        return Unit.INSTANCE;
    }
}
