/*
 * A coroutine body that, unless the captured login state reads as logged out, passes Boolean.FALSE
 * to clientState.k on the container's TunnelController. It captures an AppContainer and a u0.V_2
 * state holder, and create copies both into a fresh instance for each run. invoke builds that
 * instance, runs its body immediately and returns Unit whatever the body returns; the body never
 * suspends.
 */
package app.session2;

import app.model.LoggedOutState;
import app.model.LoginState;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ConnectionStateCollector2 extends SuspendLambda implements Function2 {
    public final AppContainer container;
    public final u0.V_2 state;

    public ConnectionStateCollector2(AppContainer container, u0.V_2 state, Continuation continuation) {
        super(2, continuation);
        this.container = container;
        this.state = state;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new ConnectionStateCollector2(container, state, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuationArg) {
        ConnectionStateCollector2 collector;
        collector = (ConnectionStateCollector2) create((CoroutineScope) scope, (Continuation) continuationArg);
        Unit unit = Unit.INSTANCE;
        collector.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Boolean disconnected;
        TunnelController controller;
        X6.l0_2 clientState;
        CoroutineSingletons suspended;
        suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // A null value passes the cast, fails the instanceof test and so takes the branch; only an
        // actual LoggedOutState skips it.
        if (!((LoginState) state.getValue() instanceof LoggedOutState)) {
            // getSettingsStore supplies the TunnelController whose clientState is used below.
            controller = container.getSettingsStore();
            disconnected = Boolean.FALSE;
            clientState = controller.clientState;
            // getClass forces a NullPointerException here if clientState is null, before k is
            // reached.
            clientState.getClass();
            clientState.k(null, disconnected);
        }
        return Unit.INSTANCE;
    }
}
