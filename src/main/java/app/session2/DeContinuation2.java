/*
 * Resume frame for BackoffRetry.refresh. Each resume stores the result, sets label's sign bit
 * while keeping its low bits, and calls refresh with this object.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DeContinuation2 extends ContinuationImpl {
    public final BackoffRetry owner;
    public Object result;
    public int label;
    public BackoffRetry retry;

    public DeContinuation2(BackoffRetry backoffRetry, ContinuationImpl continuation) {
        super(continuation);
        this.owner = backoffRetry;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.refresh(this);
    }
}
