/*
 * A two-argument suspend lambda that holds five V_2 values and, when run, completes at once with
 * Unit. create copies the five values into a new instance bound to the given continuation, invoke
 * calls create and then invokeSuspend on that copy, and invokeSuspend passes the incoming value to
 * ResultKt.throwOnFailure before returning Unit without suspending.
 */
package app.session2;

import app.update.ResultKt;
import A6.CoroutineSingletons;
import B6.SuspendLambda;
import J6.Function2;
import U6.CoroutineScope;
import u0.V_2;
import v6.Unit;

public final class CoroutineInvoker extends SuspendLambda implements Function2 {

    public final V_2 state1;
    public final V_2 state2;
    public final V_2 state3;
    public final V_2 state4;
    public final V_2 state5;

    public CoroutineInvoker(V_2 state1, V_2 state2, V_2 state3, V_2 state4, V_2 state5, z6.Continuation continuation) {
        super(2, continuation);
        this.state1 = state1;
        this.state2 = state2;
        this.state3 = state3;
        this.state4 = state4;
        this.state5 = state5;
    }

    @Override
    public final z6.Continuation create(Object obj, z6.Continuation continuation) {
        V_2 fourth = this.state4;
        V_2 fifth = this.state5;
        return new CoroutineInvoker(this.state1, this.state2, this.state3, fourth, fifth, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope argument is cast but not passed on; an argument that is not a CoroutineScope
        // makes the cast throw ClassCastException.
        CoroutineInvoker coroutineInvoker = (CoroutineInvoker)create((CoroutineScope)obj, (z6.Continuation)obj2);
        Unit unit = Unit.INSTANCE;
        coroutineInvoker.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Unit unit = Unit.INSTANCE;
        return unit;
    }
}
