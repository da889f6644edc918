/*
 * Continuation object for TunnelController.claimReward. On resumption, invokeSuspend stores the
 * incoming value in result, sets the top bit of label and calls the static claimReward again with
 * the saved controller, a null argument and itself.
 */
package app.session2;

import app.model.TrafficSyncState;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClaimRewardContinuation extends ContinuationImpl {
    public TunnelController owner;
    public Object session;
    public TrafficSyncState source;
    public Object result;
    public int label;
    public final TunnelController controller;

    public ClaimRewardContinuation(TunnelController controller, ContinuationImpl continuation) {
        super(continuation);
        this.controller = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return TunnelController.claimReward(this.controller, null, this);
    }
}
