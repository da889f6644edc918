/*
 * Holds the state of SyncManager.collectPending across suspensions, and re-enters collectPending
 * with itself when it is resumed.
 */
package app.billing;

import java.util.ArrayList;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link SyncManager#collectPending}. */
public final class IContinuation extends ContinuationImpl {
    public SyncManager L$0;
    /**
     * A SyncBatch and an ArrayList the method builds up before suspending, kept so that work is
     * not lost.
     */
    public SyncBatch L$1;
    public ArrayList L$2;
    public int label;
    public Object result;
    public final SyncManager this$0;

    public IContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this object as resuming, and the lower bits keep the step.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.collectPending(this);
    }
}
