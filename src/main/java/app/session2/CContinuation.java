/*
 * Resume frame for SessionSyncManager.syncSessionIfActive. Each resume records the result, sets
 * label's sign bit and calls back into that method with null for its first parameter and itself as
 * the continuation.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CContinuation extends ContinuationImpl {
    public final SessionSyncManager owner;
    public SessionSyncManager manager;
    public Object result;
    public int label;
    public String key;

    public CContinuation(SessionSyncManager sessionSyncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = sessionSyncManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.syncSessionIfActive(null, this);
    }
}
