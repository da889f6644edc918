/*
 * Continuation object for BoostCoordinator.recover. When a suspended step completes, invokeSuspend
 * keeps the resume value in result, sets the sign bit of label and re-enters recover through the
 * coordinator given at construction.
 */
package app.session2;

import app.model.BoostLease;
import app.model.BoostRecoveryRecord;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BoostRecoverContinuation extends ContinuationImpl {
    public int label;
    public BoostCoordinator owner;
    public BoostRecoveryRecord second;
    public BoostLease third;
    public BoostCoordinator fourth;
    public Object result;
    public final BoostCoordinator coordinator;

    public BoostRecoverContinuation(BoostCoordinator coordinator, ContinuationImpl continuation) {
        super(continuation);
        this.coordinator = coordinator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // ORing with Integer.MIN_VALUE sets only bit 31, so the low bits of label are kept.
        this.label |= Integer.MIN_VALUE;
        return this.coordinator.recover(null, null, null, this);
    }
}
