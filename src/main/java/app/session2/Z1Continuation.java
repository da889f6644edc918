/*
 * Resume frame for TunnelController.handleDeviceOffline, whose continuation is its first parameter
 * rather than its last. Each resume stores the result, sets label's sign bit and passes null for
 * the other two parameters.
 */
package app.session2;

import app.model.GroupedServer;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class Z1Continuation extends ContinuationImpl {
    public final TunnelController owner;
    public Object result;
    public int label;
    public String message;
    public GroupedServer server;
    public TunnelController controller;
    public ConnectionIntent intent;

    public Z1Continuation(TunnelController tunnelController, ContinuationImpl continuation) {
        super(continuation);
        this.owner = tunnelController;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.handleDeviceOffline(this, null, null);
    }
}
