// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// one batch of connection updates and of the ids of connections closed since the last batch. A
// reset batch replaces everything known before it.
package io.nekohasekai.libbox;

import java.util.List;
import java.util.Set;

public final class ConnectionEvents {
    private final boolean reset;
    private final List<Connection> updates;
    private final Set<String> closed;

    ConnectionEvents(boolean reset, List<Connection> updates, Set<String> closed) {
        this.reset = reset;
        this.updates = List.copyOf(updates);
        this.closed = Set.copyOf(closed);
    }

    public boolean getReset() {
        return reset;
    }

    List<Connection> updates() {
        return updates;
    }

    Set<String> closed() {
        return closed;
    }
}
