/*
 * Sets targetFlag to false whenever sourceState holds an Uploading, FeedbackSent or
 * FeedbackLogFailed value, and otherwise leaves it as is. The body runs without suspending.
 */
package app.session2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import u0.V_2;

public final class ResetFlagOnStateCollector extends SuspendLambda implements Function2 {
    public final V_2 sourceState;
    public final V_2 targetFlag;

    public ResetFlagOnStateCollector(
        V_2 state,
        V_2 flag,
        Continuation continuation
    ) {
        super(2, continuation);
        this.sourceState = state;
        this.targetFlag = flag;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The incoming value is ignored; each instance works only on the two V_2 holders it
        // captured.
        return new ResetFlagOnStateCollector(this.sourceState, this.targetFlag, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ResetFlagOnStateCollector) this.create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons currentState = CoroutineSingletons.COROUTINE_SUSPENDED;
        app.update.X4_2.c(result);
        // Reading PatternHolder.pattern makes sure PatternHolder's static initialization has run
        // before the check.
        R6.k pattern = PatternHolder.pattern;

        // A value that is none of the three types, including null, leaves targetFlag untouched.
        if (this.sourceState.getValue() instanceof Uploading || 
            this.sourceState.getValue() instanceof FeedbackSent || 
            this.sourceState.getValue() instanceof FeedbackLogFailed) {
            
            this.targetFlag.setValue(Boolean.FALSE);
        }
        return Unit.INSTANCE;
    }
}
