/*
 * One-argument suspend lambda that, when the AppContainer reports the network online, starts two
 * coroutines in its appScope, RetrieveStateCoroutine and FeaturePrefetchCoroutine. When offline it
 * starts nothing. It never suspends itself and completes with Unit.
 */
package app.session2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ShowLoadingSuspend extends SuspendLambda implements Function1 {
    public final AppContainer this$0;

    public ShowLoadingSuspend(AppContainer appContainer, Continuation continuation) {
        this.this$0 = appContainer;
        super(1, continuation);
    }

    @Override
    public final Continuation create(Continuation continuation) {
        // A fresh copy bound to the same AppContainer is made for every run.
        return new ShowLoadingSuspend(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object p1) {
        return ((ShowLoadingSuspend) create((Continuation) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        // networkOnline is read once and cast to Boolean, so a null value throws
        // NullPointerException.
        if (((Boolean) this.this$0.networkOnline.getValue()).booleanValue()) {
            // launch returns without waiting, so both coroutines run on their own in appScope and
            // this lambda does not wait for either of them.
            BuildersKt.launch(this.this$0.appScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RetrieveStateCoroutine(this.this$0, null));
            BuildersKt.launch(this.this$0.appScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FeaturePrefetchCoroutine(this.this$0, null));
        }
        return Unit.INSTANCE;
    }
}
