/*
 * A no-argument action on the boost coordinator of a BoostHost, chosen by variant. Variant 0 calls
 * request; any other value sets the status to IDLE when the current status is one of the five
 * listed. When the coordinator is null, neither variant does anything.
 */
package app.session2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SessionResetAction implements Function0 {
    public final int variant;
    public final BoostHost host;

    public SessionResetAction(BoostHost host, int variant) {
        this.variant = variant;
        this.host = host;
    }

    @Override
    public final Object invoke() {
        BoostCoordinator coordinator;
        switch (variant) {
            case 0:
                coordinator = host.boostCoordinator;
                if (coordinator != null) {
                    coordinator.request();
                }
                return Unit.INSTANCE;
            default:
                coordinator = host.boostCoordinator;
                if (coordinator != null) {
                    // The status check and setStatus run under the coordinator's monitor, so other
                    // code locked on it cannot change the status between the two. For example,
                    // NOT_COMPLETED becomes IDLE, while a status outside the list is left as it
                    // is.
                    synchronized (coordinator) {
                        // Only these states may fall back to idle.
                        if (w6.k.C(new BoostStatus[]{BoostStatus.GRANTED_AVAILABLE, BoostStatus.GRANTED_QUEUED,
                                BoostStatus.NOT_COMPLETED, BoostStatus.UNAVAILABLE, BoostStatus.CONFIRMING_BACKGROUND})
                                .contains(((BoostState) coordinator.state.getValue()).status)) {
                            coordinator.setStatus(BoostStatus.IDLE, null);
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
