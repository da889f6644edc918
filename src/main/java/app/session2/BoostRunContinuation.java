/*
 * Saved state for BoostCoordinator.run: a coordinator, a TimedScope, one flag and the resume
 * label. invokeSuspend records the result and calls run again with itself.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/* Suspend state for BoostCoordinator.run. */
public final class BoostRunContinuation extends ContinuationImpl {
    public BoostCoordinator L$0;
    public TimedScope L$1;
    public boolean Z$0;
    public Object result;
    public int label;
    public final BoostCoordinator this$0;

    public BoostRunContinuation(BoostCoordinator boostCoordinator, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = boostCoordinator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells run to continue from this state.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.run(this);
    }
}
