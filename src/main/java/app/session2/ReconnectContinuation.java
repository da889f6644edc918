/*
 * Saved state for TunnelController.reconnect: the controller, one int local and the resume label.
 * invokeSuspend stores the result, sets the label's sign bit, and calls reconnect with 0 and
 * itself.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/* Suspend state for TunnelController.reconnect. */
public final class ReconnectContinuation extends ContinuationImpl {
    public TunnelController L$0;
    public int I$0;
    public Object result;
    public int label;
    public final TunnelController this$0;

    public ReconnectContinuation(TunnelController tunnelController, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = tunnelController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.reconnect(0, this);
    }
}
