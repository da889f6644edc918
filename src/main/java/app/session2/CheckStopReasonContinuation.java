/*
 * Carries TunnelController.checkStopReason's state across a suspension; on resume, invokeSuspend
 * records the result, sets the sign bit of labelBits and calls checkStopReason again, passing this
 * object.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CheckStopReasonContinuation extends ContinuationImpl {
    public TunnelController owner;
    public Object result;
    public int labelBits;
    public final TunnelController host;

    public CheckStopReasonContinuation(TunnelController controller, ContinuationImpl continuation) {
        super(continuation);
        this.host = controller;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelBits |= Integer.MIN_VALUE;
        return this.host.checkStopReason(this);
    }
}
