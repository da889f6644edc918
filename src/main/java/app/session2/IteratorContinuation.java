/*
 * Saved frame for BackoffRetry.retryLoop, keeping the Iterator and a BackoffRetry across
 * suspension.
 */
package app.session2;

import java.util.Iterator;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class IteratorContinuation extends ContinuationImpl {
    public Iterator iterator;
    public Object result;
    public BackoffRetry value;
    public final BackoffRetry owner;
    public int stateBits;

    public IteratorContinuation(BackoffRetry owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // With the sign bit set, the static retryLoop is re-entered with owner and this frame as
        // its only state.
        this.stateBits |= Integer.MIN_VALUE;
        return BackoffRetry.retryLoop(this.owner, this);
    }
}
