/*
 * Carries resumable state for TunnelController.connectToNode, with slots for a timestamp, a count,
 * a key, a server, tunnels and a referral grant that this class does not read itself;
 * invokeSuspend records the resumed value, sets the top bit of label and calls the static
 * connectToNode with the captured tunnel, two nulls and this object.
 */
package app.session2;

import app.model.GroupedServer;
import B6.ContinuationImpl;

public final class ProgressContinuation extends ContinuationImpl {

    public long timestamp;
    public int spilledCount;
    public Object result;
    public int label;
    public String spilledKey;
    public Object spilled1;
    public TunnelController spilledTunnel;
    public GroupedServer spilledServer;
    public TunnelController spilledTunnel2;
    public ReferralGrant spilledGrant;

    public final TunnelController tunnel;

    public ProgressContinuation(TunnelController tunnelController, ContinuationImpl continuation) {
        super(continuation);
        this.tunnel = tunnelController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return TunnelController.connectToNode(this.tunnel, null, null, this);
    }
}
