/*
 * A two-argument suspend lambda that, while active, either offers an entry reason or re-evaluates
 * a boost coordinator's last key, depending on lifecycle state. create copies all six captured
 * values into a new instance for the given continuation, and invoke runs that copy at once.
 * invokeSuspend finishes with Unit without suspending.
 */
package app.session2;

import androidx.lifecycle.n_2;
import app.update.ResultKt;
import A6.CoroutineSingletons;
import B6.SuspendLambda;
import J6.Function1;
import J6.Function2;
import U6.CoroutineScope;
import u0.V_2;
import v6.Unit;

public final class VisibilityCollector extends SuspendLambda implements Function2 {

    public final boolean active;
    public final boolean suppressed;
    public final HomeDependencies dependencies;
    public final ConnectViewModel viewModel;
    public final Function1 onEntry;
    public final V_2 lifecycleState;

    public VisibilityCollector(boolean active, boolean suppressed, HomeDependencies homeDependencies, ConnectViewModel connectViewModel, Function1 onEntry, V_2 lifecycleState, z6.Continuation continuation) {
        super(2, continuation);
        this.active = active;
        this.suppressed = suppressed;
        this.dependencies = homeDependencies;
        this.viewModel = connectViewModel;
        this.onEntry = onEntry;
        this.lifecycleState = lifecycleState;
    }

    @Override
    public final z6.Continuation create(Object obj, z6.Continuation continuation) {
        V_2 state = this.lifecycleState;
        ConnectViewModel connectViewModel = this.viewModel;
        return new VisibilityCollector(this.active, this.suppressed, this.dependencies, connectViewModel, this.onEntry, state, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        VisibilityCollector visibilityCollector = (VisibilityCollector)create((CoroutineScope)obj, (z6.Continuation)obj2);
        Unit unit = Unit.INSTANCE;
        visibilityCollector.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        boolean isActive = this.active;
        Unit unit = Unit.INSTANCE;
        // When active is false nothing else runs: no coordinator is consulted and onEntry is not
        // called.
        if (!isActive) {
            return unit;
        }
        // The entry path needs the lifecycle value to be RESUMED and suppressed to be false; any
        // other combination goes to the lastKey branch below.
        if (((n_2)this.lifecycleState.getValue()) == n_2.RESUMED && !this.suppressed) {
            TunnelController tunnelController = this.viewModel.tunnelController;
            BoostCoordinator boostCoordinator = tunnelController.appContext.boostCoordinator;
            // A null coordinator on the app context counts as false, so onEntry is skipped;
            // onEntry is called with HEAVY_TRAFFIC only when evaluateKey returns true for the key
            // from buildDedupKey.
            if (!(boostCoordinator == null ? false : boostCoordinator.evaluateKey(tunnelController.buildDedupKey()))) {
                return unit;
            }
            this.onEntry.invoke(EntryReason.HEAVY_TRAFFIC);
            return unit;
        }
        BoostCoordinator boostCoordinator2 = this.dependencies.boostCoordinator;
        if (boostCoordinator2 != null) {
            // lastKey is read and evaluateKey runs while holding this coordinator's monitor; the
            // boolean result is not used, and a null coordinator skips the step.
            synchronized (boostCoordinator2) {
                boostCoordinator2.evaluateKey(boostCoordinator2.lastKey);
                return unit;
            }
        }
        return unit;
    }
}
