/*
 * Puts the incoming result in value, sets the sign bit of helpStrings and calls
 * TunnelController.takeCachedCandidate again with null and itself; controller and eligibility are
 * not written here.
 */
package app.session2;

import app.model.PendingTrafficDisconnectReport;

public final class ReadStateContinuation extends B6.c_2 {

    public TunnelController controller;
    public PendingTrafficDisconnectReport eligibility;
    public Object value;
    public int helpStrings;
    public final TunnelController this$0;

    public ReadStateContinuation(TunnelController controller, B6.c_2 continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.helpStrings |= Integer.MIN_VALUE;
        return this.this$0.takeCachedCandidate(null, this);
    }
}
