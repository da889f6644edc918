/*
 * Saved frame for TunnelController.awaitReconnect, keeping a key, a timeout, a TunnelController
 * and an ActiveBackendConnection across suspension.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReconnectContinuation3 extends ContinuationImpl {
    public String key;
    public int stateBits;
    public long timeout;
    public Object result;
    public TunnelController card;
    public ActiveBackendConnection value;
    public final TunnelController outer;

    public ReconnectContinuation3(TunnelController outer, ContinuationImpl continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.stateBits |= Integer.MIN_VALUE;
        // The static awaitReconnect gets outer, null for its other argument, and this frame to
        // resume from.
        return TunnelController.awaitReconnect(this.outer, null, this);
    }
}
