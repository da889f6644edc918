// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// one proxied connection with its traffic totals.
package io.nekohasekai.libbox;

public final class Connection {
    private final String id;
    private final String outbound;
    private final long uplinkTotal;
    private final long downlinkTotal;

    Connection(String id, String outbound, long uplinkTotal, long downlinkTotal) {
        this.id = id;
        this.outbound = outbound;
        this.uplinkTotal = uplinkTotal;
        this.downlinkTotal = downlinkTotal;
    }

    public String getId() {
        return id;
    }

    public String getOutbound() {
        return outbound;
    }

    public long getUplinkTotal() {
        return uplinkTotal;
    }

    public long getDownlinkTotal() {
        return downlinkTotal;
    }
}
