/*
 * Four-argument coroutine body that combines a RoutingMode, a name and a rule list into a
 * RoutingProfile and returns it after BypassRoutingPresets.normalizeBypass. invoke copies the
 * three arguments into L$0 to L$2 of a fresh instance and runs it at once, so each call is
 * independent of earlier ones.
 */
package app.storage;

import java.util.List;

import app.model.BypassRoutingPresets;
import app.model.RoutingMode;
import app.model.RoutingProfile;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function4;

public final class SubmitRequestCoroutine extends SuspendLambda implements Function4 {
    public RoutingMode L$0;
    public String L$1;
    public List L$2;

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object mode, Object name, Object rules, Object completion) {
        RoutingMode routingMode = (RoutingMode) mode;
        String str = (String) name;
        List list = (List) rules;
        Continuation continuation = (Continuation) completion;
        // Arity 4 counts the three inputs plus the continuation.
        SubmitRequestCoroutine coroutine = new SubmitRequestCoroutine(4, continuation);
        coroutine.L$0 = routingMode;
        coroutine.L$1 = str;
        coroutine.L$2 = list;
        return coroutine.invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        // Runs without suspending. Any failure carried by the resumed result is rethrown above,
        // before the profile is built.
        return BypassRoutingPresets.normalizeBypass(new RoutingProfile(this.L$0, this.L$1, this.L$2));
    }

    public SubmitRequestCoroutine(int arity, Continuation continuation) {
        super(arity, continuation);
    }
}
