/*
 * Carries resumable state for TunnelController.startSwitch, including a Ready slot; invokeSuspend
 * records the resumed value, sets the top bit of label and calls startSwitch on the captured
 * tunnel again with two nulls and this object.
 */
package app.session2;

import app.model.Ready;
import B6.ContinuationImpl;

public final class StateContinuation2 extends ContinuationImpl {

    public Ready readyState;

    public final TunnelController tunnel;
    public TunnelController spilledTunnel;
    public Object result;
    public int label;

    public StateContinuation2(TunnelController tunnelController, ContinuationImpl continuation) {
        super(continuation);
        this.tunnel = tunnelController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.tunnel.startSwitch(null, null, this);
    }
}
