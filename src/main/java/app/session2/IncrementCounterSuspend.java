/*
 * One-argument suspend lambda that adds one to the AppContainer's retryCount state flow each time
 * it runs, without suspending.
 */
package app.session2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class IncrementCounterSuspend extends SuspendLambda implements Function1 {
    public final AppContainer this$0;

    public IncrementCounterSuspend(AppContainer appContainer, Continuation continuation) {
        super(1, continuation);
        this.this$0 = appContainer;
    }

    @Override
    public final Continuation create(Continuation continuation) {
        // A fresh copy bound to the same AppContainer is made for every run.
        return new IncrementCounterSuspend(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object p1) {
        return ((IncrementCounterSuspend) create((Continuation) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        // The current value is read as a Number and written back plus one as an Integer, so 2
        // becomes 3; a null value throws NullPointerException, and Integer.MAX_VALUE wraps to
        // Integer.MIN_VALUE.
        MutableStateFlow $this$updateAndGet$iv = this.this$0.retryCount;
        $this$updateAndGet$iv.setValue(new Integer(((Number) $this$updateAndGet$iv.getValue()).intValue() + 1));
        return Unit.INSTANCE;
    }
}
