/*
 * Two-argument suspend lambda bound to a DefaultVpnController; its body flushes the controller's
 * stateWriter and never suspends.
 */
package app.vpn;

import app.update.X4_2;

public final class ServiceFlushContinuation extends B6.j_2 implements J6.d_2 {
    public final DefaultVpnController owner;

    public ServiceFlushContinuation(DefaultVpnController defaultVpnController, z6.c_2 continuation) {
        super(2, continuation);
        this.owner = defaultVpnController;
    }

    @Override
    public final z6.c_2 create(Object obj, z6.c_2 continuation) {
        return new ServiceFlushContinuation(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // invoke builds a fresh copy for the given scope and continuation and runs its body
        // directly, returning v6.D_2.a rather than the body's result.
        ServiceFlushContinuation flush = (ServiceFlushContinuation) create((U6.B_2) scope, (z6.c_2) continuation);
        v6.D_2 unit = v6.D_2.a;
        flush.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        A6.a_2 suspended = A6.a_2.COROUTINE_SUSPENDED;
        X4_2.c(obj);
        this.owner.stateWriter.flush();
        return v6.D_2.a;
    }
}
