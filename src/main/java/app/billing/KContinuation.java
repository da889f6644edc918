/*
 * Holds the state of SyncManager.mergeSessions across suspensions, and re-enters it with itself
 * when it is resumed.
 */
package app.billing;

import java.util.List;

import app.network.dto.RequestSessionSnapshot;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link SyncManager#mergeSessions}. */
public final class KContinuation extends ContinuationImpl {
    /**
     * Five values are saved across suspensions: an untyped object, two snapshots and two lists,
     * all restored when the method resumes.
     */
    public Object L$0;
    public RequestSessionSnapshot L$1;
    public List L$2;
    public List L$3;
    public RequestSessionSnapshot L$4;
    public int label;
    public Object result;
    public final SyncManager this$0;

    public KContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resumption while the step stays in the lower bits.
        this.label |= Integer.MIN_VALUE;
        // Both arguments are null on resumption, because the saved fields supply their values.
        return this.this$0.mergeSessions(null, null, this);
    }
}
