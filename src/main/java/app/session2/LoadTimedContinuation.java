/*
 * Saved frame for TunnelController.awaitConnectState, keeping a ConnectionAttempt, two longs and
 * an int across suspension.
 */
package app.session2;

import app.model.ConnectionAttempt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadTimedContinuation extends ContinuationImpl {
    public TunnelController card;
    public ConnectionAttempt owner;
    public long cont;
    public int stateBits;
    public int value;
    public final TunnelController outer;
    public Object result;
    public long type;


    public LoadTimedContinuation(TunnelController outer, ContinuationImpl continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // awaitConnectState is static, so outer is passed explicitly, together with null for its
        // other argument and this frame.
        this.stateBits |= Integer.MIN_VALUE;
        return TunnelController.awaitConnectState(this.outer, null, this);
    }
}
