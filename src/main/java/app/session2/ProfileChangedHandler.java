/*
 * Suspend lambda that applies a new RoutingProfile to its TunnelController. It stores the profile
 * as the controller's policy and bumps startTime by one. It then flushes staging, applies a route
 * change and updates sync state, each tagged profile_changed. invoke builds a fresh handler for
 * each value and runs it straight through.
 */
package app.session2;

import app.model.RoutingProfile;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ProfileChangedHandler extends SuspendLambda
implements Function2 {
    public Object profile;
    public final TunnelController owner;

    public ProfileChangedHandler(TunnelController tunnelController, Continuation continuation) {
        super(2, continuation);
        this.owner = tunnelController;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        // Each call gets its own instance, so the profile is kept on the new handler and not on
        // this one.
        ProfileChangedHandler profileChangedHandler = new ProfileChangedHandler(this.owner, continuation);
        profileChangedHandler.profile = object;
        return profileChangedHandler;
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        ProfileChangedHandler handler = (ProfileChangedHandler)this.create((RoutingProfile)value, (Continuation)continuation);
        Unit unit = Unit.INSTANCE;
        // invokeSuspend has no suspension point, so its return value is dropped and Unit is
        // returned directly.
        handler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        RoutingProfile routingProfile = (RoutingProfile)this.profile;
        TunnelController controller = this.owner;
        // The policy and the counter are both updated before any of the three calls below runs.
        controller.policy = routingProfile;
        controller.startTime += 1L;
        controller.flushStaging();
        controller.applyRouteChange("profile_changed", "profile_changed");
        controller.updateSyncState("profile_changed", "profile_changed");
        return Unit.INSTANCE;
    }
}
