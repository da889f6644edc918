/*
 * Saved frame for BackoffRetry.fetchCached, keeping one Object across suspension.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OwnerContinuation2 extends ContinuationImpl {
    public Object owner;
    public Object result;
    public final BackoffRetry outer;
    public int stateBits;

    public OwnerContinuation2(BackoffRetry outer, ContinuationImpl continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // After the sign bit is set, fetchCached is called on outer with this frame as its sole
        // argument.
        this.stateBits |= Integer.MIN_VALUE;
        return this.outer.fetchCached(this);
    }
}
