/*
 * Saved frame for TunnelController.handleDisconnect, keeping card id and type, a flag, the
 * ActiveBackendConnection and a usage string across suspension.
 */
package app.session2;

import app.model.ConnectSource;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DisconnectContinuation extends ContinuationImpl {
    public String cardId;
    public ConnectSource cardType;
    public boolean flag;
    public ActiveBackendConnection card;
    public int stateBits;
    public Object result;
    public TunnelController owner;
    public String usage;

    public DisconnectContinuation(TunnelController outer, ContinuationImpl continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // With the sign bit set, handleDisconnect is called again with three nulls, so only this
        // frame carries the card, flag and usage values.
        this.stateBits |= Integer.MIN_VALUE;
        return this.outer.handleDisconnect(null, null, null, this);
    }

    public final TunnelController outer;
}
