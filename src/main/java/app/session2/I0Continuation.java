/*
 * Resume frame for the static TunnelController.resolveSession, which takes the owner and this
 * continuation. Before each call it stores the result and sets label's sign bit, keeping the low
 * bits.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class I0Continuation extends ContinuationImpl {
    public final TunnelController owner;
    public Object result;
    public int label;
    public Object value;

    public I0Continuation(TunnelController tunnelController, ContinuationImpl continuation) {
        super(continuation);
        this.owner = tunnelController;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return TunnelController.resolveSession(this.owner, this);
    }
}
