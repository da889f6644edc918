// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// one status report: traffic rates (bytes per second), totals, and connection counts.
package io.nekohasekai.libbox;

/**
 * Immutable holder of one status report that only this package can build; this stub carries only
 * these six values.
 */
public final class StatusMessage {
    private final long uplink;
    private final long downlink;
    private final long uplinkTotal;
    private final long downlinkTotal;
    private final int connectionsIn;
    private final int connectionsOut;

    StatusMessage(long uplink, long downlink, long uplinkTotal, long downlinkTotal, int connectionsIn,
            int connectionsOut) {
        this.uplink = uplink;
        this.downlink = downlink;
        this.uplinkTotal = uplinkTotal;
        this.downlinkTotal = downlinkTotal;
        this.connectionsIn = connectionsIn;
        this.connectionsOut = connectionsOut;
    }

    public long getUplink() {
        return uplink;
    }

    public long getDownlink() {
        return downlink;
    }

    public long getUplinkTotal() {
        return uplinkTotal;
    }

    public long getDownlinkTotal() {
        return downlinkTotal;
    }

    public int getConnectionsIn() {
        return connectionsIn;
    }

    public int getConnectionsOut() {
        return connectionsOut;
    }
}
