/*
 * A two-argument suspend lambda that delivers the Intent held in intentState, if there is one.
 * create copies the host, view model and state holder into a new instance for the given
 * continuation, and invoke runs that copy straight away. invokeSuspend reads the Intent, hands it
 * to host.a, then passes null to the view model's tunnelController.pendingIntent through j, and
 * finishes with Unit without suspending.
 */
package app.session2;

import android.content.Intent;
import app.update.ResultKt;
import A6.CoroutineSingletons;
import B6.SuspendLambda;
import J6.Function2;
import U6.CoroutineScope;
import f.h_2;
import u0.V_2;
import v6.Unit;

public final class IntentCollector extends SuspendLambda implements Function2 {

    public final h_2 host;
    public final ConnectViewModel viewModel;
    public final V_2 intentState;

    public IntentCollector(h_2 host, ConnectViewModel connectViewModel, V_2 intentState, z6.Continuation continuation) {
        super(2, continuation);
        this.host = host;
        this.viewModel = connectViewModel;
        this.intentState = intentState;
    }

    @Override
    public final z6.Continuation create(Object obj, z6.Continuation continuation) {
        ConnectViewModel connectViewModel = this.viewModel;
        V_2 state = this.intentState;
        return new IntentCollector(this.host, connectViewModel, state, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is cast to CoroutineScope but not used further.
        IntentCollector intentCollector = (IntentCollector)create((CoroutineScope)obj, (z6.Continuation)obj2);
        Unit unit = Unit.INSTANCE;
        intentCollector.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Intent intent = (Intent)this.intentState.getValue();
        Unit unit = Unit.INSTANCE;
        // With no Intent, host.a is not called and pendingIntent is left untouched.
        if (intent == null) {
            return unit;
        }
        this.host.a(intent);
        this.viewModel.tunnelController.pendingIntent.j(null);
        return unit;
    }
}
