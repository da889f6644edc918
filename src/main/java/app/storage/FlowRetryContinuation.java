/*
 * Holds the resume point for method b of the collector in this$0. A paused b call can then
 * continue with the result delivered to invokeSuspend.
 */
package app.storage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowRetryContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final X6.z_2 this$0;

    public FlowRetryContinuation(X6.z_2 flowCollector,
                                 Continuation completion) {
        super(completion);
        this.this$0 = flowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this frame as resuming before it is handed back to b.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.b(null, this);
    }
}
