/*
 * Reacts to each ConnectivityStatus value for a TunnelController. create stores the incoming
 * status in L$0, and invoke runs the body once without suspending. When the status is ONLINE, the
 * body may replace uiState and then asks the controller to check for a pending recovery. For any
 * other status, it picks a code, may build a health-check state, and may report an event.
 */
package app.session2;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import app.bootstrap.ConnectivityStatus;
import app.model.Connected;

public final class ConnectivitySuspendFunction extends SuspendLambda implements Function2 {
    public Object L$0;
    public final TunnelController this$0;

    public ConnectivitySuspendFunction(TunnelController tunnelController, Continuation continuation) {
        super(2, continuation);
        this.this$0 = tunnelController;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ConnectivitySuspendFunction connectivitySuspendFunction = new ConnectivitySuspendFunction(this.this$0, continuation);
        connectivitySuspendFunction.L$0 = obj;
        return connectivitySuspendFunction;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ConnectivitySuspendFunction connectivitySuspendFunction = (ConnectivitySuspendFunction) create((ConnectivityStatus) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        connectivitySuspendFunction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        String str;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        ConnectivityStatus connectivityStatus = (ConnectivityStatus) this.L$0;
        ConnectivityStatus connectivityStatus2 = ConnectivityStatus.ONLINE;
        TunnelController tunnelController = this.this$0;
        if (connectivityStatus == connectivityStatus2) {
            // Codes compared against the current notice when back online.
            List listOf = w6.m_2.n(new String[]{"N1", "N2", "V2"});
            NetworkFailureNotice networkFailureNotice = ((HomeUiState) tunnelController.uiState.getValue()).networkNotice;
            // The notice code is null when uiState holds no networkNotice. w6.l_2.D receives that
            // code together with the list.
            if (w6.l_2.D(listOf, networkFailureNotice != null ? networkFailureNotice.code : null)) {
                X6.l0_2 mutableStateFlow = tunnelController.uiState;
                // A copy of the current HomeUiState, built through copy$default with the listed
                // defaults and masks, is handed to k on the state flow.
                HomeUiState homeUiState = HomeUiState.copy$default((HomeUiState) mutableStateFlow.getValue(), null, false, false, false, null, false, false, false, false, false,
                        false, false, false, false, null, null, null, null, null, null, null, false, null, null, false,
                        false, false, null, 0, false, false, false, null, false, false, false, null, null, null, false,
                        null, false, false, false, false, null, null, false, null, false, false, false, false, null,
                        null, null, null, null, false, null, null, null, null, -2, -1);
                mutableStateFlow.getClass();
                mutableStateFlow.k(null, homeUiState);
            }
            // Runs on every ONLINE status, whether or not uiState was replaced above.
            tunnelController.checkPendingRecovery();
        } else {
            // Code choice: V2 while connected, otherwise N1 for OFFLINE and N2 for any other
            // non-online status. For example, a disconnected controller seeing OFFLINE gets N1.
            boolean z = tunnelController.connectState instanceof Connected;
            if (z) {
                str = "V2";
            } else {
                str = connectivityStatus == ConnectivityStatus.OFFLINE ? "N1" : "N2";
            }
            // A revoke state is built only when connected with no pendingAction. Otherwise
            // healthCheck keeps its previous value.
            if (z && tunnelController.pendingAction == null) {
                tunnelController.healthCheck = tunnelController.buildRevokeState(null);
            }
            // Reports when connected, when a health check exists (possibly just set above), or
            // when reconnecting. The second label is user_connect while reconnecting and
            // network_restored otherwise.
            if ((tunnelController.connectState instanceof Connected) || (tunnelController.healthCheck != null) || tunnelController.isReconnecting) {
                tunnelController.reportEvent(str, tunnelController.isReconnecting ? "user_connect" : "network_restored");
            }
        }
        return Unit.INSTANCE;
    }
}
