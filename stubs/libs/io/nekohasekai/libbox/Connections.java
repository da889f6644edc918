// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// the client-side aggregate that connection event batches are applied to.
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Connections {
    private final Map<String, Connection> byId = new LinkedHashMap<>();

    Connections() {
    }

    public synchronized void applyEvents(ConnectionEvents events) {
        if (events.getReset()) {
            byId.clear();
        }
        byId.keySet().removeAll(events.closed());
        for (Connection connection : events.updates()) {
            byId.put(connection.getId(), connection);
        }
    }

    public synchronized ConnectionIterator iterator() {
        return Iterators.connections(new ArrayList<>(byId.values()));
    }
}
