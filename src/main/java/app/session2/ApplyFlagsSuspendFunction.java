/*
 * Coroutine body that copies two captured booleans into an AppContainer. Unless the container's
 * clockFlow value equals v6.z_2.a, it also forwards them to the settings store. invoke builds a
 * fresh instance through create and runs invokeSuspend once with Unit. The body never suspends, so
 * the call finishes before invoke returns Unit.
 */
package app.session2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ApplyFlagsSuspendFunction extends SuspendLambda implements Function2 {
    public final AppContainer this$0;
    public final boolean $authInFlight;
    public final boolean $refreshInFlight;

    /**
     * An arity of 2 matches the scope and continuation that create and invoke take.
     */
    public ApplyFlagsSuspendFunction(AppContainer appContainer, boolean z, boolean z2, Continuation continuation) {
        super(2, continuation);
        this.this$0 = appContainer;
        this.$authInFlight = z;
        this.$refreshInFlight = z2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        boolean z = this.$authInFlight;
        boolean z2 = this.$refreshInFlight;
        return new ApplyFlagsSuspendFunction(this.this$0, z, z2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ApplyFlagsSuspendFunction applyFlagsSuspendFunction = (ApplyFlagsSuspendFunction) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        applyFlagsSuspendFunction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the resume value carries a failure, this rethrows it before any container state is
        // written.
        ResultKt.throwOnFailure(obj);
        AppContainer appContainer = this.this$0;
        boolean z = this.$authInFlight;
        boolean z2 = this.$refreshInFlight;
        // Both fields are written before the clockFlow check, so they change even when the
        // settings store is skipped.
        appContainer.authInFlight = z;
        appContainer.refreshInFlight = z2;
        if (appContainer.clockFlow.v != v6.z_2.a) {
            // authInFlight goes to setInForeground and refreshInFlight goes to setBackground, in
            // that order.
            appContainer.getSettingsStore().setInForeground(z);
            appContainer.getSettingsStore().setBackground(z2);
        }
        return Unit.INSTANCE;
    }
}
