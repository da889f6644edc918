/*
 * Holds the state of SyncManager.flushPending across suspensions, and re-enters flushPending with
 * itself when it is resumed.
 */
package app.billing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link SyncManager#flushPending}. */
public final class JContinuation extends ContinuationImpl {
    /**
     * The manager and a second value are saved so they survive the suspension point.
     */
    public SyncManager L$0;
    public X6.l0_2 L$1;
    public int label;
    public Object result;
    public final SyncManager this$0;

    public JContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags a resumed call, and the remaining bits still name the step.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.flushPending(this);
    }
}
