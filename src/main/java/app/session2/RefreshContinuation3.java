/*
 * Saved frame for TunnelController.awaitWarmup; only the result and the state bits are kept.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshContinuation3 extends ContinuationImpl {
    public Object result;
    public final TunnelController owner;
    public int stateBits;

    public RefreshContinuation3(TunnelController owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.stateBits |= Integer.MIN_VALUE;
        // awaitWarmup takes no other arguments, so the owner and this frame are all it is given on
        // resumption.
        return TunnelController.awaitWarmup(this.owner, this);
    }
}
