/*
 * Suspend setter that copies a Boolean into TunnelController.customRulesValid and then calls
 * flushStaging, using a fresh instance for each call.
 */
package app.session2;

import coroutines.SuspendLambda;
import continuation.Continuation;
import intrinsics.CoroutineSingletons;
import app.update.ResultKt;
import core.Unit;
import functions.Function2;

public final class SetCustomRulesValid extends SuspendLambda implements Function2 {
    public boolean Z$0;
    public final TunnelController this$0;

    public SetCustomRulesValid(TunnelController controller, Continuation continuation) {
        super(2, continuation);
        this.this$0 = controller;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SetCustomRulesValid lambda = new SetCustomRulesValid(this.this$0, continuation);
        lambda.Z$0 = ((Boolean) obj).booleanValue();
        return lambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Boolean bool = (Boolean) obj;
        // Unboxing a null argument throws NullPointerException here, before any instance is
        // created.
        bool.booleanValue();
        SetCustomRulesValid lambda = (SetCustomRulesValid) create(bool, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        boolean z = this.Z$0;
        TunnelController controller = this.this$0;
        // Written before flushStaging, so the flush runs with the new flag already set; true and
        // false take the same path.
        controller.customRulesValid = z;
        controller.flushStaging();
        return Unit.INSTANCE;
    }
}
