/*
 * Holds the state of StripeSessionRepository.createSession across suspensions, and re-enters that
 * method when it is resumed.
 */
package app.billing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link StripeSessionRepository#createSession}. */
public final class ACallContinuation extends ContinuationImpl {
    /**
     * The repository and SessionRequest are kept across a suspension point so the method can use
     * them again after resuming.
     */
    public StripeSessionRepository L$0;
    public SessionRequest L$1;
    public int label;
    public Object result;
    public final StripeSessionRepository this$0;

    public ACallContinuation(StripeSessionRepository stripeSessionRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = stripeSessionRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this object as a resumption, while the low bits keep the step
        // to continue from.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.createSession(null, this);
    }
}
