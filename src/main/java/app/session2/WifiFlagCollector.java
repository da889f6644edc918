/*
 * Coroutine body that runs once per Boolean it receives, without suspending. It copies the value
 * into the controller's paused flag and then calls flushStaging.
 */
package app.session2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class WifiFlagCollector extends SuspendLambda implements Function2 {
    public boolean enabled;
    public final TunnelController owner;

    public WifiFlagCollector(TunnelController tunnelController, Continuation continuation) {
        super(2, continuation);
        this.owner = tunnelController;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        WifiFlagCollector wifiFlagCollector = new WifiFlagCollector(this.owner, continuation);
        // The received Boolean is unboxed into the new instance, so a null value throws here.
        wifiFlagCollector.enabled = ((Boolean) obj).booleanValue();
        return wifiFlagCollector;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        ((Boolean) obj).getClass();
        return ((WifiFlagCollector) create((Boolean) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown before the controller is touched.
        ResultKt.throwOnFailure(obj);
        boolean z = this.enabled;
        TunnelController tunnelController = this.owner;
        // paused is set before flushStaging, so that call sees the new value.
        tunnelController.paused = z;
        tunnelController.flushStaging();
        return Unit.INSTANCE;
    }
}
