/*
 * Holds the state of SyncManager.pushChanges across suspensions; because pushChanges is static,
 * the manager is passed to it explicitly on resumption.
 */
package app.billing;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link SyncManager#pushChanges}. */
public final class BStaticContinuation extends ContinuationImpl {
    public SyncManager L$0;
    /**
     * Values the method saves before suspending: an untyped object and a List, restored when it
     * resumes.
     */
    public Object L$1;
    public List L$2;
    public int label;
    public Object result;
    public final SyncManager this$0;

    public BStaticContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The null arguments are not used on resumption; the saved fields supply the values
        // instead.
        return SyncManager.pushChanges(this.this$0, null, null, this);
    }
}
