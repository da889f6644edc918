/*
 * A suspend block whose body ends with throw null, which in Java throws NullPointerException on
 * every run. create makes a fresh instance with arity 2, and invoke runs invokeSuspend directly,
 * so the exception reaches whoever calls invoke.
 */
package app.session2;

public final class UnreachableSuspendLambda extends B6.j_2 implements J6.d_2 {

    @Override
    public final z6.c_2 create(Object obj, z6.c_2 continuation) {
        return new UnreachableSuspendLambda(2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        UnreachableSuspendLambda suspendLambda = (UnreachableSuspendLambda) create((U6.B_2) obj, (z6.c_2) obj2);
        v6.D_2 unit = v6.D_2.a;
        suspendLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        A6.a_2 coroutineSingletons = A6.a_2.COROUTINE_SUSPENDED;
        app.update.X4_2.c(obj);
        throw null;
    }

    public UnreachableSuspendLambda(int arity, z6.c_2 continuation) {
        super(arity, continuation);
    }
}
