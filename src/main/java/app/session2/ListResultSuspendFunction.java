/*
 * Five-argument suspend combiner that bundles a list, a string, a VpnState and a
 * PersistedVpnSession into BaseSpeedInputs. c casts its four inputs, stores them on a new instance
 * with arity 5 and the given continuation, then runs invokeSuspend. invokeSuspend never suspends
 * and returns the bundle directly, so each call yields a fresh BaseSpeedInputs.
 */
package app.session2;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import app.model.PersistedVpnSession;
import app.model.VpnState;

public final class ListResultSuspendFunction extends SuspendLambda implements J6.g {
    public List L$0;
    public String L$1;
    public VpnState L$2;
    public PersistedVpnSession L$3;

    /**
     * The caller supplies the arity. c always passes 5: four values plus the continuation.
     */
    public ListResultSuspendFunction(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Object c(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        // Each cast throws ClassCastException if an argument has the wrong type.
        List list = (List) obj;
        String str = (String) obj2;
        VpnState vpnState = (VpnState) obj3;
        PersistedVpnSession persistedVpnSession = (PersistedVpnSession) obj4;
        ListResultSuspendFunction listResultSuspendFunction = new ListResultSuspendFunction(5, (Continuation) obj5);
        listResultSuspendFunction.L$0 = list;
        listResultSuspendFunction.L$1 = str;
        listResultSuspendFunction.L$2 = vpnState;
        listResultSuspendFunction.L$3 = persistedVpnSession;
        return listResultSuspendFunction.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure result before the bundle is built.
        ResultKt.throwOnFailure(obj);
        return new BaseSpeedInputs(this.L$0, this.L$1, this.L$2, this.L$3);
    }
}
