/*
 * Resume frame for the static TunnelController.probeNodeQuality. Each resume stores the result,
 * sets label's sign bit and calls the method with the owner, null, 0 and this object. The index,
 * nodeId, controller and probe fields are not written in this class.
 */
package app.session2;

import app.model.SharedNodeQualityProbe;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class F0Continuation extends ContinuationImpl {
    public int index;
    public String nodeId;
    public final TunnelController owner;
    public Object result;
    public int label;
    public TunnelController controller;
    public SharedNodeQualityProbe probe;

    public F0Continuation(TunnelController tunnelController, ContinuationImpl continuation) {
        super(continuation);
        this.owner = tunnelController;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return TunnelController.probeNodeQuality(this.owner, null, 0, this);
    }
}
