/*
 * Stores the state of a suspended Analytics.probe call.
 */
package app.vpn;

import continuations.Continuation;
import session.Analytics;

public final class ProbeContinuation extends Continuation {
    public Analytics L$0;
    public int I$0;
    public int I$1;
    public long J$0;
    public Object result;
    public int state;
    public final Analytics this$0;

    public ProbeContinuation(Analytics analytics, Continuation continuation) {
        super(continuation);
        this.this$0 = analytics;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        // Saves the result, sets the sign bit of state, and calls probe again with zero arguments
        // and this object as its continuation.
        return this.this$0.probe(0, 0L, this);
    }
}
