/*
 * Continuation object for TrafficSession.requestFeedbackResult. When resumed, it saves the value
 * in result, sets bit 31 of label and calls requestFeedbackResult again with owner2, null and this
 * continuation.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FeedbackResultContinuation extends ContinuationImpl {
    public TrafficSession owner;
    public String key;
    public X6.l0_2 value;
    public Object result;
    public int label;
    public final TrafficSession owner2;

    public FeedbackResultContinuation(TrafficSession session, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = session;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return TrafficSession.requestFeedbackResult(this.owner2, null, this);
    }
}
