/*
 * Continuation object for TunnelController.handleTrafficExhausted. Resuming stores the value in
 * result, sets bit 31 of labelIndex and re-enters handleTrafficExhausted with the stored
 * controller, null and this object.
 */
package app.session2;

import app.model.TrafficSyncState;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TrafficExhaustedContinuation extends ContinuationImpl {
    public TunnelController owner;
    public TrafficSyncState session;
    public Object result;
    public int labelIndex;
    public final TunnelController controller;

    public TrafficExhaustedContinuation(TunnelController controller, ContinuationImpl continuation) {
        super(continuation);
        this.controller = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The flag goes into labelIndex, the only int counter this class has.
        this.labelIndex |= Integer.MIN_VALUE;
        return TunnelController.handleTrafficExhausted(this.controller, null, this);
    }
}
