/*
 * Resume frame for the static TunnelController.awaitSystemTunnel, which takes the controller and
 * this continuation. The controller and startMillis fields are slots that this class does not
 * write.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DContinuation extends ContinuationImpl {
    public final TunnelController owner;
    public Object result;
    public int label;
    public TunnelController controller;
    public long startMillis;

    public DContinuation(TunnelController tunnelController, ContinuationImpl continuation) {
        super(continuation);
        this.owner = tunnelController;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return TunnelController.awaitSystemTunnel(this.owner, this);
    }
}
