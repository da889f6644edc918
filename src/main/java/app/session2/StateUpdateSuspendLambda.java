/*
 * Recomputes TunnelController.busy from each AppConfig it receives, by calling needsForcedUpdate
 * on the captured controller. create stores the config in L$0 on a fresh instance, and invoke runs
 * invokeSuspend at once and returns v6.D_2.a without suspending.
 */
package app.session2;

import java.util.Set;

import app.model.AppConfig;

public final class StateUpdateSuspendLambda extends B6.j_2 implements J6.d_2 {

    public Object L$0;
    public final TunnelController this$0;

    public StateUpdateSuspendLambda(TunnelController controller, z6.c_2 continuation) {
        super(2, continuation);
        this.this$0 = controller;
    }

    @Override
    public final z6.c_2 create(Object obj, z6.c_2 continuation) {
        StateUpdateSuspendLambda stateUpdateSuspendLambda = new StateUpdateSuspendLambda(this.this$0, continuation);
        stateUpdateSuspendLambda.L$0 = obj;
        return stateUpdateSuspendLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        StateUpdateSuspendLambda stateUpdateSuspendLambda = (StateUpdateSuspendLambda) create((AppConfig) obj, (z6.c_2) obj2);
        v6.D_2 unit = v6.D_2.a;
        stateUpdateSuspendLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        A6.a_2 coroutineSuspended = A6.a_2.COROUTINE_SUSPENDED;
        app.update.X4_2.c(obj);
        AppConfig config = (AppConfig) this.L$0;
        Set set = TunnelController.KEY_SET;
        TunnelController controller = this.this$0;
        // busy is overwritten for every config, so a later config that gives false clears an
        // earlier true.
        controller.busy = controller.needsForcedUpdate(config);
        return v6.D_2.a;
    }
}
