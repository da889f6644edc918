/*
 * Coroutine body that runs once without suspending. It turns the DNS, auto-connect and result
 * states off whenever rules are disabled or the account is not in RULES routing mode. Otherwise it
 * leaves all three unchanged.
 */
package app.session2;

import app.model.RoutingMode;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class RulesSyncContinuation extends SuspendLambda implements Function2 {
    public final u0.V_2 rulesEnabled;
    public final u0.V_2 accountState;
    public final u0.V_2 dnsState;
    public final u0.V_2 autoConnectState;
    public final u0.V_2 resultState;

    public RulesSyncContinuation(u0.V_2 composeState, u0.V_2 composeState2, u0.V_2 composeState3, u0.V_2 composeState4, u0.V_2 composeState5, Continuation continuation) {
        super(2, continuation);
        this.rulesEnabled = composeState;
        this.accountState = composeState2;
        this.dnsState = composeState3;
        this.autoConnectState = composeState4;
        this.resultState = composeState5;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new RulesSyncContinuation(this.rulesEnabled, this.accountState, this.dnsState, this.autoConnectState, this.resultState, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Each call runs a fresh copy that holds the same five states.
        return ((RulesSyncContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        R6.k delegatedProperty = AccountComposables.delegatedProperty;
        // rulesEnabled must hold a non-null Boolean and accountState a non-null AccountUiState, or
        // the unboxing or the field read throws. Example: enabled true with mode RULES skips the
        // block; enabled true with any other mode, or enabled false with any mode, clears all
        // three.
        if (!((Boolean) this.rulesEnabled.getValue()).booleanValue() || ((AccountUiState) this.accountState.getValue()).routingMode != RoutingMode.RULES) {
            // The first two go through AccountComposables setters, while resultState is set
            // directly to false.
            AccountComposables.setDnsState(this.dnsState, false);
            AccountComposables.setAutoConnectState(this.autoConnectState, false);
            this.resultState.setValue(Boolean.FALSE);
        }
        return Unit.INSTANCE;
    }
}
