/*
 * Continuation for DefaultVpnController.syncPersistedState; invokeSuspend saves the resumed result
 * and calls syncPersistedState again with this object.
 */
package app.vpn;

public final class ServiceSuspendContinuation extends B6.c_2 {
    public Object result;
    public int label;
    public final DefaultVpnController owner;

    public ServiceSuspendContinuation(DefaultVpnController defaultVpnController, B6.c_2 continuation) {
        super(continuation);
        this.owner = defaultVpnController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the continuation as resumed for the state machine
        this.label |= Integer.MIN_VALUE;
        // label is set before this call, so syncPersistedState sees the flag on entry.
        return DefaultVpnController.syncPersistedState(this.owner, this);
    }
}
