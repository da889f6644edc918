/*
 * Suspend predicate that answers true for a Connected or Failed state and false for anything else,
 * without suspending.
 */
package app.session2;

import app.model.Connected;
import app.model.Failed;
import app.update.ResultKt;

/** Predicate for VpnState — returns true once the state is Connected or Failed */
public final class LoadStateCheck extends B6.SuspendLambda implements J6.Function2 {
    public Object state;
    public LoadStateCheck(int arity, z6.Continuation completion) {
        super(arity, completion);
    }
    @Override
    public final z6.Continuation create(Object value, z6.Continuation completion) {
        // Always builds the new instance with arity 2, whatever arity this one was given, and
        // stores the incoming state for invokeSuspend.
        LoadStateCheck sub = new LoadStateCheck(2, completion);
        sub.state = value;
        return sub;
    }
    @Override
    public final Object invoke(Object vpnState, Object completion) {
        return ((LoadStateCheck) create(vpnState, (z6.Continuation)completion))
                .invokeSuspend(v6.Unit.INSTANCE);
    }
    @Override
    public final Object invokeSuspend(Object $result) {
        A6.CoroutineSingletons $COROUTINE_SUSPENDED = A6.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        Object vpn = this.state;
        // A null state matches neither instanceof test and yields false. The result is boxed to a
        // Boolean on return.
        return vpn instanceof Connected || vpn instanceof Failed;
    }
}
