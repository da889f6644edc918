/*
 * Holds TunnelController.hasAllowedNode's state (name, result) across a suspension; on resume,
 * invokeSuspend stores the result, sets labelBits' sign bit and calls hasAllowedNode again with a
 * null first argument and this object.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HasAllowedNodeContinuation extends ContinuationImpl {
    public String name;
    public Object result;
    public int labelBits;
    public final TunnelController host;

    public HasAllowedNodeContinuation(TunnelController controller, ContinuationImpl continuation) {
        super(continuation);
        this.host = controller;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelBits |= Integer.MIN_VALUE;
        return this.host.hasAllowedNode(null, this);
    }
}
