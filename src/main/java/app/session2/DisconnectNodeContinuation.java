/*
 * Suspended state of TunnelController.disconnectNode; on resume it stores the result, sets label's
 * sign bit and calls disconnectNode with the controller, null and itself.
 */
package app.session2;

import coroutines.ContinuationImpl;

public final class DisconnectNodeContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final TunnelController this$0;

    public DisconnectNodeContinuation(TunnelController controller, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return TunnelController.disconnectNode(this.this$0, null, this);
    }
}
