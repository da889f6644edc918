/*
 * Holds the state of SyncManager.syncSession across suspensions, and re-enters syncSession with
 * itself when it is resumed.
 */
package app.billing;

import app.network.dto.RequestSessionSnapshot;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link SyncManager#syncSession}. */
public final class HContinuation extends ContinuationImpl {
    public SyncManager L$0;
    /**
     * The String argument and a RequestSessionSnapshot are kept across the suspension for use when
     * the method resumes.
     */
    public String L$1;
    public RequestSessionSnapshot L$2;
    public int label;
    public Object result;
    public final SyncManager this$0;

    public HContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumption while the lower bits keep the step.
        this.label |= Integer.MIN_VALUE;
        // Null is passed for the argument, because on resumption the saved L$1 supplies it.
        return this.this$0.syncSession(null, this);
    }
}
