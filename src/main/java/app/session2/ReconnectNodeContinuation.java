/*
 * Saved state for the static TunnelController.reconnectNode: a controller, a GroupedServer and the
 * resume label. On resume it stores the result, sets the label's sign bit, and calls reconnectNode
 * with the owning controller, null and itself.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.model.GroupedServer;

/* Suspend state for TunnelController.reconnectNode. */
public final class ReconnectNodeContinuation extends ContinuationImpl {
    public TunnelController L$0;
    public GroupedServer L$1;
    public Object result;
    public int label;
    public final TunnelController this$0;

    public ReconnectNodeContinuation(TunnelController tunnelController, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = tunnelController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return TunnelController.reconnectNode(this.this$0, null, this);
    }
}
