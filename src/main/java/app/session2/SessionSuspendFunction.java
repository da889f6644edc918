/*
 * Six-argument suspend combiner that bundles a list, a string, two booleans and a second string
 * into SpeedPresentationInputs. a unboxes the third and fourth arguments and stores all five
 * values on a fresh instance tied to the sixth argument as continuation. It then runs
 * invokeSuspend, which returns the bundle without suspending.
 */
package app.session2;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class SessionSuspendFunction extends SuspendLambda implements J6.h_2 {
    public List L$0;
    public String L$1;
    public boolean Z$0;
    public boolean Z$1;
    public String L$2;

    public SessionSuspendFunction(Continuation continuation) {
        super(6, continuation);
    }

    @Override
    public final Object a(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6) {
        // Unboxing throws NullPointerException if either flag arrives as null.
        boolean booleanValue = ((Boolean) obj3).booleanValue();
        boolean booleanValue2 = ((Boolean) obj4).booleanValue();
        SessionSuspendFunction sessionSuspendFunction = new SessionSuspendFunction((Continuation) obj6);
        sessionSuspendFunction.L$0 = (List) obj;
        sessionSuspendFunction.L$1 = (String) obj2;
        sessionSuspendFunction.Z$0 = booleanValue;
        sessionSuspendFunction.Z$1 = booleanValue2;
        sessionSuspendFunction.L$2 = (String) obj5;
        return sessionSuspendFunction.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure result before constructing the bundle.
        ResultKt.throwOnFailure(obj);
        return new SpeedPresentationInputs(this.L$0, this.L$1, this.Z$0, this.Z$1, this.L$2);
    }
}
