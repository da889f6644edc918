/*
 * Suspend lambda over two Booleans whose behaviour is chosen by the stored id: id 0 returns an
 * AuthResult holding both flags, and any other id returns true only when the first flag is true
 * and the second is false. invoke never changes the receiver; it copies the flags into a fresh
 * instance with the matching id and runs that instance at once with Unit as the resume value.
 */
package app.session2;

import coroutines.SuspendLambda;
import functions.ComposableContent;
import continuation.Continuation;
import intrinsics.CoroutineSingletons;
import app.update.ResultKt;
import core.AuthResult;
import core.Unit;

public final class BooleanPairSuspend extends SuspendLambda implements ComposableContent {
    public boolean Z$0;
    public boolean Z$1;
    /**
     * Chooses the branch in both invoke and invokeSuspend; only 0 is tested, and every other value
     * takes the default path.
     */
    public final int $r8$classId;

    public BooleanPairSuspend(int arity, Continuation continuation, int classId) {
        super(arity, continuation);
        this.$r8$classId = classId;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        int classId = this.$r8$classId;
        boolean first = (Boolean) p1;
        boolean second = (Boolean) p2;
        Continuation continuation = (Continuation) p3;
        switch (classId) {
            case 0: {
                // A fresh instance per call means repeated calls never share or overwrite the Z$
                // fields of the receiver.
                BooleanPairSuspend pairLambda = new BooleanPairSuspend(3, continuation, 0);
                pairLambda.Z$0 = first;
                pairLambda.Z$1 = second;
                return pairLambda.invokeSuspend(Unit.INSTANCE);
            }
            default: {
                // The copy is built with id 1 even if the receiver held some other non-zero id,
                // which leads to the same default behaviour.
                BooleanPairSuspend conditionLambda = new BooleanPairSuspend(3, continuation, 1);
                conditionLambda.Z$0 = first;
                conditionLambda.Z$1 = second;
                return conditionLambda.invokeSuspend(Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        switch (this.$r8$classId) {
            case 0: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure($result);
                Boolean first = this.Z$0;
                Boolean second = this.Z$1;
                return new AuthResult(first, second);
            }
            default: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure($result);
                // Example: (true, false) gives true, while (true, true), (false, false) and
                // (false, true) all give false.
                return this.Z$0 && !this.Z$1;
            }
        }
    }
}
