/*
 * Suspended state of TunnelController.fetchSubscription; on resume it stores the result, sets
 * label's sign bit and calls fetchSubscription with itself first and two nulls after it.
 */
package app.session2;

import coroutines.ContinuationImpl;

public final class FetchSubscriptionContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final TunnelController this$0;

    public FetchSubscriptionContinuation(TunnelController controller, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchSubscription(this, null, null);
    }
}
