/*
 * Holds the suspended state of BoostCoordinator.awaitCompletion, with the coordinator, a
 * BoostSession and a BillingPurchase in L$0 to L$2; invokeSuspend records the result, sets the
 * sign bit of label and calls awaitCompletion again with this object.
 */
package app.session2;

import app.billing.BillingPurchase;
import coroutines.ContinuationImpl;

public final class BoostCompletionContinuation extends ContinuationImpl {
    public BoostCoordinator L$0;
    public BoostSession L$1;
    public BillingPurchase L$2;
    public Object result;
    public int label;
    public final BoostCoordinator this$0;

    public BoostCompletionContinuation(BoostCoordinator boostCoordinator, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = boostCoordinator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.awaitCompletion(this);
    }
}
