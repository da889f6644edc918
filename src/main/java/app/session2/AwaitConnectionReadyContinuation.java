/*
 * Holds TunnelController.awaitConnectionReady's state (owner, value, result) across a suspension;
 * on resume, invokeSuspend stores the result, sets the sign bit of labelBits and calls
 * awaitConnectionReady again with this object.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AwaitConnectionReadyContinuation extends ContinuationImpl {
    public TunnelController owner;
    public Object value;
    public Object result;
    public int labelBits;
    public final TunnelController host;

    public AwaitConnectionReadyContinuation(TunnelController controller, ContinuationImpl continuation) {
        super(continuation);
        this.host = controller;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelBits |= Integer.MIN_VALUE;
        return this.host.awaitConnectionReady(this);
    }
}
