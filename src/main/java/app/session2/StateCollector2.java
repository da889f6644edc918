/*
 * Receives values one at a time through b and acts on a TunnelController according to the variant.
 * Variant 0 resets the state when a non-null string arrives during auto-reconnect. Variant 1
 * connects when true arrives and the UI state has no session. Any other variant feeds a
 * SessionRecoveryState into a copy of the UI state.
 */
package app.session2;

import app.auth.SessionRecoveryState;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class StateCollector2 implements X6.j_2 {
    public final int variant;
    public final TunnelController controller;

    public StateCollector2(TunnelController controller, int variant) {
        this.variant = variant;
        this.controller = controller;
    }

    @Override
    public final Object b(Object value, Continuation continuation) {
        switch (variant) {
            case 0:
                if ((String) value != null) {
                    TunnelController controller = this.controller;
                    if (controller.autoReconnecting) {
                        controller.resetState();
                    }
                }
                return Unit.INSTANCE;
            case 1:
                {
                    // Unboxing a null value here throws NullPointerException.
                    boolean enabled = (Boolean) value;
                    Object outcome = Unit.INSTANCE;
                    if (enabled) {
                        TunnelController controller = this.controller;
                        if (((AccountState2) controller.uiState.getValue()).session == null) {
                            // connect may suspend; only the suspension marker is passed back so
                            // that the caller waits, and any other result is replaced with Unit.
                            Object connectResult = TunnelController.connect(controller, continuation);
                            if (connectResult == CoroutineSingletons.COROUTINE_SUSPENDED) {
                                outcome = connectResult;
                            }
                        }
                    }
                    return outcome;
                }
            default:
                {
                    SessionRecoveryState recovery = (SessionRecoveryState) value;
                    // attempt is compared with 3, so attempt 2 passes false and attempt 3 or more
                    // passes true; that flag and recovery.status go to AccountState2.copy, and the
                    // copy is handed to uiState.k after a null first argument.
                    X6.l0_2 uiState = this.controller.uiState;
                    // Copies the state with only the recovery fields changed.
                    uiState.k(null,
                            AccountState2.copy((AccountState2) uiState.getValue(), null, false, false, false, null, false, false, false, recovery.attempt >= 3,
                            recovery.status, false, false, false, false, null, null, null, null, null, null, null, false, null,
                            null, false, false, false, null, 0, false, false, false, null, false, false, false, null,
                            null, null, false, null, false, false, false, false, null, null, false, null, false, false,
                            false, false, null, null, null, null, null, false, null, null, null, null, -769, -1));
                    return Unit.INSTANCE;
                }
        }
    }
}
