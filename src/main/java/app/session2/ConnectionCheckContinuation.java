/*
 * Holds the state of TunnelController.checkConnection across suspensions: the controller, the
 * request, the Android TV flag and the start time. Resuming stores the result, sets the top bit of
 * label and re-enters checkConnection with null, false and itself.
 */
package app.session2;

import app.model.ConnectionRequest;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectionCheckContinuation extends ContinuationImpl {
    public int label;
    public TunnelController savedController;
    public ConnectionRequest request;
    public boolean isAndroidTv;
    public long startedAt;
    public Object result;
    public final TunnelController owner;

    public ConnectionCheckContinuation(TunnelController owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.checkConnection(null, false, this);
    }
}
