// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// one batch of connection updates. A reset batch replaces everything known before it.
package io.nekohasekai.libbox;

import java.util.List;

public final class ConnectionEvents {
    private final boolean reset;
    private final List<Connection> updates;

    ConnectionEvents(boolean reset, List<Connection> updates) {
        this.reset = reset;
        this.updates = List.copyOf(updates);
    }

    public boolean getReset() {
        return reset;
    }

    List<Connection> updates() {
        return updates;
    }
}
