/*
 * Coroutine body that takes a boolean connected flag and copies it into
 * DefaultVpnController.canRecover. Whenever the flag is false, it also cancels the controller's
 * tunnel job. Each value gets its own instance from create, and invoke runs that body to
 * completion at once, since the body never suspends.
 */
package app.vpn;

import continuations.SuspendLambda;
import core.Unit;
import coroutines.Continuation;
import functions.Function2;
import app.update.ResultKt;
import intrinsics.CoroutineSingletons;

public final class ConnectedFlagCollector extends SuspendLambda implements Function2 {
    public boolean connected;
    public final DefaultVpnController controller;

    public ConnectedFlagCollector(DefaultVpnController defaultVpnController, Continuation continuation) {
        super(2, continuation);
        this.controller = defaultVpnController;
    }

    @Override
    public final Continuation create(Object connected, Continuation completion) {
        ConnectedFlagCollector connectedFlagCollector = new ConnectedFlagCollector(this.controller, completion);
        // Unboxes the Boolean argument; a null value would throw NullPointerException here.
        connectedFlagCollector.connected = ((Boolean) connected).booleanValue();
        return connectedFlagCollector;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Boolean value = (Boolean) obj;
        value.booleanValue();
        ConnectedFlagCollector connectedFlagCollector = (ConnectedFlagCollector) create(value, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        connectedFlagCollector.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        boolean z = this.connected;
        // canRecover is written before the cancel, so it already reads false while cancelTunnelJob
        // runs.
        this.controller.canRecover = z;
        if (!z) {
            this.controller.cancelTunnelJob();
        }
        return Unit.INSTANCE;
    }
}
