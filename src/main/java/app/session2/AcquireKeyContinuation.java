/*
 * Holds TunnelController.acquireKey's state across a suspension; on resume, invokeSuspend stores
 * the result, sets the sign bit of labelBits and calls acquireKey again with a null first argument
 * and this object.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AcquireKeyContinuation extends ContinuationImpl {
    public TunnelController owner;
    public String key;
    public Object result;
    public int labelBits;
    public final TunnelController host;

    public AcquireKeyContinuation(TunnelController controller, ContinuationImpl continuation) {
        super(continuation);
        this.host = controller;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelBits |= Integer.MIN_VALUE;
        return this.host.acquireKey(null, this);
    }
}
