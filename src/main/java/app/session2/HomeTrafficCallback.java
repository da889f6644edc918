/*
 * Zero-argument callback bound to a RewardedAdWatcher, where kind picks the action taken on its
 * tunnel. Kind 0 calls TunnelController.restart with true and 2. Any other value passes
 * PaywallMode.HOME_LOW_TRAFFIC to updateFromSource. Both paths return Unit.
 */
package app.session2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HomeTrafficCallback implements Function0 {
    public final int kind;
    public final RewardedAdWatcher owner;

    public HomeTrafficCallback(RewardedAdWatcher owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0:
                TunnelController.restart(owner.tunnel, true, 2);
                return unit;
            default:
                owner.tunnel.updateFromSource(app.session2.PaywallMode.HOME_LOW_TRAFFIC);
                return unit;
        }
    }
}
