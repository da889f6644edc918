/*
 * Carries BackoffRetry.fetchWithTimeout's state across a suspension; on resume, invokeSuspend
 * keeps the result, sets the sign bit of labelBits and calls fetchWithTimeout again with this
 * object.
 */
package app.session2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchWithTimeoutContinuation extends ContinuationImpl {
    public Object result;
    public int labelBits;
    public final BackoffRetry host;

    public FetchWithTimeoutContinuation(BackoffRetry retry, Continuation continuation) {
        super(continuation);
        this.host = retry;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelBits |= Integer.MIN_VALUE;
        return this.host.fetchWithTimeout(this);
    }
}
