/*
 * Carries resumable state for TunnelController.resumeSession, including a time value and several
 * object slots that this class does not read itself; invokeSuspend records the resumed value, sets
 * the top bit of label and calls resumeSession on the captured tunnel with null and this object.
 */
package app.session2;

import B6.ContinuationImpl;

public final class FlowContinuation extends ContinuationImpl {

    public Object spilled3;
    public Object spilled4;
    public Object spilled5;
    public Object spilled6;
    public long spilledTime;
    public TunnelController spilledTunnel;
    public Object spilled1;
    public Object spilled2;
    public Object result;
    public int label;

    public final TunnelController tunnel;

    public FlowContinuation(TunnelController tunnelController, ContinuationImpl continuation) {
        super(continuation);
        this.tunnel = tunnelController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.tunnel.resumeSession(null, this);
    }
}
