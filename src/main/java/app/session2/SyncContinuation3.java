/*
 * Carries resumable state for TunnelController.startBoostReplacement, with slots for a timed
 * scope, coordinator, tunnel, state, elapsed time, reason and three flags; invokeSuspend records
 * the resumed value, sets the top bit of label and calls that method again with null, false and
 * zero arguments and this object.
 */
package app.session2;

import B6.ContinuationImpl;

public final class SyncContinuation3 extends ContinuationImpl {

    public TimedScope timedScope;

    public final TunnelController tunnel;
    public BoostCoordinator coordinator;
    public TunnelController spilledTunnel;
    public Object spilledState;
    public long elapsed;
    public String reason;
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public Object result;
    public int label;

    public SyncContinuation3(TunnelController tunnelController, ContinuationImpl continuation) {
        super(continuation);
        this.tunnel = tunnelController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.tunnel.startBoostReplacement(null, false, false, 0L, false, this);
    }
}
