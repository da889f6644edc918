/*
 * Resume frame for the static TunnelController.waitForTunnelReady, which is called with the owner,
 * null for its middle parameter, and this continuation. The controller, key and startMillis fields
 * are slots that this class does not write.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EContinuation extends ContinuationImpl {
    public final TunnelController owner;
    public Object result;
    public int label;
    public TunnelController controller;
    public String key;
    public long startMillis;

    public EContinuation(TunnelController tunnelController, ContinuationImpl continuation) {
        super(continuation);
        this.owner = tunnelController;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return TunnelController.waitForTunnelReady(this.owner, null, this);
    }
}
