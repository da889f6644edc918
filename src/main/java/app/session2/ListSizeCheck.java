/*
 * Suspend predicate over a List that yields true while the list has fewer than 64 elements: an
 * empty list or one of 63 gives true, and one of 64 or more gives false.
 */
package app.session2;

import app.update.ResultKt;
import continuation.Continuation;
import core.Unit;
import coroutines.SuspendLambda;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import java.util.List;

public final class ListSizeCheck extends SuspendLambda implements Function2 {
    public Object L$0;

    /**
     * The arity comes from the caller here, but create always builds its copies with arity 2.
     */
    public ListSizeCheck(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ListSizeCheck listSizeCheck = new ListSizeCheck(2, continuation);
        listSizeCheck.L$0 = obj;
        return listSizeCheck;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A null first argument passes the cast, but invokeSuspend then throws
        // NullPointerException when it calls size().
        return ((ListSizeCheck) create((List) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        return ((List) this.L$0).size() < 64;
    }
}
