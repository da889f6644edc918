/*
 * Saved frame for SessionSyncManager.flushSessions that keeps two Objects, first and second,
 * across suspension.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PairContinuation extends ContinuationImpl {
    public Object result;
    public int stateBits;
    public final SessionSyncManager outer;
    public Object first;
    public Object second;

    public PairContinuation(SessionSyncManager outer, ContinuationImpl continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.stateBits |= Integer.MIN_VALUE;
        // flushSessions is static, so outer is passed as its first argument and this frame as the
        // second.
        return SessionSyncManager.flushSessions(this.outer, this);
    }
}
