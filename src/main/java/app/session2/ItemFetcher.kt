package app.session2

import app.model.PendingTrafficDisconnectReport

/** With [refresh] returns the report produced by rememberProfile; otherwise disconnects [item] and returns it
 * unchanged. */
    private suspend fun ItemFetcher(item: app.model.PendingTrafficDisconnectReport, refresh: Boolean, owner: VpnViewModel): PendingTrafficDisconnectReport {
        return if (refresh) {
            owner.rememberProfile(item)
        } else {
            owner.disconnectTunnel(item)
            // Returns the same item that was passed in, not anything from disconnectTunnel.
            item
        }
    }
