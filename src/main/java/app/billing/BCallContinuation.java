/*
 * Holds the state of StripeSessionRepository.refreshSession across suspensions, and re-enters
 * refreshSession with itself when it is resumed.
 */
package app.billing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link StripeSessionRepository#refreshSession}. */
public final class BCallContinuation extends ContinuationImpl {
    /**
     * The repository is saved before suspending so the resumed method can use it again.
     */
    public StripeSessionRepository L$0;
    public int label;
    public Object result;
    public final StripeSessionRepository this$0;

    public BCallContinuation(StripeSessionRepository stripeSessionRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = stripeSessionRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit flags a resumption, and the remaining bits still name the step to
        // continue from.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.refreshSession(this);
    }
}
