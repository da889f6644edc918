/*
 * Resume frame for TunnelController.checkStallNetwork, which is re-entered with null, null, 0L and
 * this continuation. The network, key, controller and timeoutMillis fields are not written in this
 * class.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class N1Continuation extends ContinuationImpl {
    public final TunnelController owner;
    public Object result;
    public int label;
    public U6.H_2 network;
    public String key;
    public TunnelController controller;
    public long timeoutMillis;

    public N1Continuation(TunnelController tunnelController, ContinuationImpl continuation) {
        super(continuation);
        this.owner = tunnelController;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.checkStallNetwork(null, null, 0L, this);
    }
}
