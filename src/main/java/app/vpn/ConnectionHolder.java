/*
 * Holds one VpnTrafficSnapshot in a volatile field, so a write is visible to other threads.
 */
package app.vpn;

import app.model.VpnTrafficSnapshot;

public final class ConnectionHolder {

    public volatile VpnTrafficSnapshot connection;
}
