/*
 * Zero-argument callback that reports a traffic-exhausted prompt. invoke passes
 * ConnectPromptType.TRAFFIC_EXHAUSTED to the stored two-argument callback, along with the stored
 * GroupedServer's id, or null when no server is stored. Both kind branches make the same call, so
 * kind does not change the result.
 */
package app.session2;

import app.model.GroupedServer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TrafficExhaustedCallback implements Function0 {
    public final int kind;
    public final Function2 callback;
    public final GroupedServer state;

    public TrafficExhaustedCallback(Function2 callback, GroupedServer state, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // A null state gives a null second argument instead of a NullPointerException.
                this.callback.invoke(ConnectPromptType.TRAFFIC_EXHAUSTED, this.state != null ? this.state.id : null);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(ConnectPromptType.TRAFFIC_EXHAUSTED, this.state != null ? this.state.id : null);
                return Unit.INSTANCE;
        }
    }
}
