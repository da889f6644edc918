/*
 * Continuation for DefaultVpnController.disconnectTunnel, with slots for the controller and a
 * started flag; resuming stores the result, sets the sign bit of label and re-enters
 * disconnectTunnel with false.
 */
package app.vpn;

public final class ServiceStopContinuation extends B6.c_2 {
    public DefaultVpnController service;
    public boolean started;
    public Object result;
    public int label;
    public final DefaultVpnController owner;

    public ServiceStopContinuation(DefaultVpnController defaultVpnController, B6.c_2 continuation) {
        super(continuation);
        this.owner = defaultVpnController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return DefaultVpnController.disconnectTunnel(this.owner, false, this);
    }
}
