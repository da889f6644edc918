/*
 * Coroutine body that runs once per Boolean it receives, without suspending. It stores the value
 * in the controller's wifiSwitchEnabled flag and then calls flushStaging.
 */
package app.session2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class WifiSwitchContinuation extends SuspendLambda implements Function2 {
    public boolean enabled;
    public final TunnelController owner;

    public WifiSwitchContinuation(TunnelController tunnelController, Continuation continuation) {
        super(2, continuation);
        this.owner = tunnelController;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        WifiSwitchContinuation wifiSwitchContinuation = new WifiSwitchContinuation(this.owner, continuation);
        // Each received value gets its own instance, and unboxing a null Boolean throws here.
        wifiSwitchContinuation.enabled = ((Boolean) obj).booleanValue();
        return wifiSwitchContinuation;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        ((Boolean) obj).getClass();
        return ((WifiSwitchContinuation) create((Boolean) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown here and changes nothing on the controller.
        ResultKt.throwOnFailure(obj);
        boolean z = this.enabled;
        TunnelController tunnelController = this.owner;
        // The flag is written before flushStaging, so the flush sees the new value.
        tunnelController.wifiSwitchEnabled = z;
        tunnelController.flushStaging();
        return Unit.INSTANCE;
    }
}
