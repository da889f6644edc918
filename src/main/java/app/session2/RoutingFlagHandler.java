/*
 * Suspend lambda that applies a Boolean flag to its TunnelController. It sets isSticky, bumps
 * startTime by one, flushes staging and updates sync state with routing_flag_changed and
 * profile_changed. Unlike the profile handler, it does not call applyRouteChange.
 */
package app.session2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class RoutingFlagHandler extends SuspendLambda
implements Function2 {
    public boolean flag;
    public final TunnelController owner;

    public RoutingFlagHandler(TunnelController tunnelController, Continuation continuation) {
        super(2, continuation);
        this.owner = tunnelController;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        RoutingFlagHandler routingFlagHandler = new RoutingFlagHandler(this.owner, continuation);
        // The value is unboxed here, so it must be a non-null Boolean.
        routingFlagHandler.flag = (Boolean)object;
        return routingFlagHandler;
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        Boolean flagValue = (Boolean)value;
        RoutingFlagHandler handler = (RoutingFlagHandler)this.create(flagValue, (Continuation)continuation);
        Unit unit = Unit.INSTANCE;
        // This runs straight through because invokeSuspend has no suspension point; Unit is
        // returned.
        handler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        boolean sticky = this.flag;
        TunnelController controller = this.owner;
        // The flag and the counter are updated before flushStaging and updateSyncState run.
        controller.isSticky = sticky;
        controller.startTime += 1L;
        controller.flushStaging();
        controller.updateSyncState("routing_flag_changed", "profile_changed");
        return Unit.INSTANCE;
    }
}
