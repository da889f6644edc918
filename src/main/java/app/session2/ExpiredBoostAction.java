/*
 * Function0 that logs one BOOST_EXPIRED_CARD_SHOWN funnel event through the owner's eventLogger in
 * the callback's scope, carrying the duration and reason given at construction.
 */
package app.session2;

import app.model.EventType;
import app.model.FunnelEvent;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ExpiredBoostAction implements Function0 {
    public final BoostCoordinator owner;
    public final boolean enabled;
    public final long durationMillis;
    public final String reason;
    public final TimedScope callback;

    /**
     * enabled picks the event label: true gives first_experience_expired and false gives
     * boost_expired; durationMillis and reason go into the event unchanged.
     */
    public ExpiredBoostAction(BoostCoordinator owner, boolean enabled, long durationMillis, String reason, TimedScope callback) {
        this.owner = owner;
        this.enabled = enabled;
        this.durationMillis = durationMillis;
        this.reason = reason;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        // 58 marks which constructor arguments take their defaults
        this.owner.eventLogger.log(new FunnelEvent(EventType.BOOST_EXPIRED_CARD_SHOWN, null, this.enabled ? "first_experience_expired" : "boost_expired", null, null, null, this.durationMillis, this.reason, 58), this.callback.scope);
        // Returns Unit once the log call returns; an exception from the log call propagates to the
        // caller.
        return Unit.INSTANCE;
    }
}
