/*
 * Resume frame for TunnelController.attemptReconnect, which is re-entered with 0L and this
 * continuation after the result is stored and label's sign bit is set. The controller, snapshot
 * and startMillis fields are not written in this class.
 */
package app.session2;

import app.model.GroupedServerSnapshot;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class W2Continuation extends ContinuationImpl {
    public final TunnelController owner;
    public Object result;
    public int label;
    public TunnelController controller;
    public GroupedServerSnapshot snapshot;
    public long startMillis;

    public W2Continuation(TunnelController tunnelController, ContinuationImpl continuation) {
        super(continuation);
        this.owner = tunnelController;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.attemptReconnect(0L, this);
    }
}
