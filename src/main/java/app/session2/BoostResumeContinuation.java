/*
 * Holds the saved locals and resume label for BoostCoordinator.resume, and re-enters that method
 * when the suspended call resumes.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/* Suspend state for BoostCoordinator.resume. */
public final class BoostResumeContinuation extends ContinuationImpl {
    public BoostCoordinator L$0;
    public TimedScope L$1;
    public Object result;
    public int label;
    public final BoostCoordinator this$0;

    public BoostResumeContinuation(BoostCoordinator boostCoordinator, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = boostCoordinator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks the label as a resumption, so resume continues from this
        // saved state.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.resume(this);
    }
}
