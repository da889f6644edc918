/*
 * Holds the names of the transport types and picks a grouping label for a server.
 */
package app.session2

import app.model.GroupedServer
import app.model.RouteHelper

internal object NetworkLabels {
    val transports = setOf("WiFi", "Cellular", "Ethernet")

    fun sourceLabel(server: GroupedServer): String {
        // A blank or whitespace-only sectionKey counts as missing, so the label falls back to the
        // free-shared or the independent key.
        val sectionKey = server.display?.sectionKey?.trim()?.takeIf { it.isNotEmpty() }
        return sectionKey ?: if (RouteHelper.isFreeSharedRoute(server)) "free_shared_nodes" else "independent_nodes"
    }
}
