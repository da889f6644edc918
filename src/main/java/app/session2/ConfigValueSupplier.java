/*
 * Supplies one of several controller settings on demand, chosen by index. It reads appContext
 * through owner each time invoke runs, so no result is cached.
 */
package app.session2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConfigValueSupplier implements Function0 {

    public ConfigValueSupplier(TunnelController controller, int index) {
        this.index = index;
        this.owner = controller;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0: {
                // Index 0 scales the statusStore number by one million, so 5 becomes 5000000; a
                // value above about 9.2 trillion overflows the long.
                long value = ((Number) owner.appContext.statusStore.invoke()).longValue();
                return value * 1000000;
            }

            case 1: {
                return ((Number) owner.appContext.consentStore.invoke()).longValue();
            }

            case 2: {
                return (String) owner.appContext.crashReporter.invoke();
            }

            // Indexes 3 and 4 both return the raw statusStore number. Each supplier's result must
            // be a Number or the cast fails.
            case 3: {
                long value = ((Number) owner.appContext.statusStore.invoke()).longValue();
                return value;
            }

            case 4: {
                long value = ((Number) owner.appContext.statusStore.invoke()).longValue();
                return value;
            }

            case 5: {
                TrafficConfig config = owner.appContext.loggedOutFlag;
                ApiDomainCandidateSerializer hit = ApiDomainCandidateSerializer.TRAFFIC_STATE_TIMEOUT;
                // getClass() throws NullPointerException if loggedOutFlag is null, so index 5
                // returns FALSE only when that field is set.
                config.getClass();
                Boolean result = Boolean.FALSE;
                return result;
            }

            default: {
                TrafficConfig config = owner.appContext.loggedOutFlag;
                ApiDomainCandidateSerializer hit = ApiDomainCandidateSerializer.TRAFFIC_STATE_TIMEOUT;
                config.getClass();
                // Any index above 5 sends the text "ctrl_fault hit=" followed by the constant's
                // name() through config.handler and returns Unit.
                String message = "ctrl_fault hit=" + hit.name();
                config.handler.invoke(message);
                Unit result = Unit.INSTANCE;
                return result;
            }
        }
    }

    public final int index;
    public final TunnelController owner;
}
