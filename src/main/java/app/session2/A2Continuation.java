/*
 * Resume frame for TunnelController.handleSystemRevoke: it hands the caller's continuation to
 * ContinuationImpl and, on each resume, re-enters handleSystemRevoke with itself as the
 * continuation.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class A2Continuation extends ContinuationImpl {
    public final TunnelController owner;
    public Object result;
    public int label;
    public TunnelController controller;

    public A2Continuation(TunnelController tunnelController, ContinuationImpl continuation) {
        super(continuation);
        this.owner = tunnelController;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit is set while the low bits keep the resume point.
        this.label |= Integer.MIN_VALUE;
        return this.owner.handleSystemRevoke(null, this);
    }
}
