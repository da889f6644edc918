package com.elteto.app

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.isFreeShared
import com.elteto.core.model.preferredAndroidProtocol

/**
 * Quick tests are offered only in debug builds on the "direct" channel, matched
 * case-insensitively.
 */
internal fun isSharedNodeQuickTestAvailable(debug: Boolean, distributionChannel: String): Boolean =
    debug && distributionChannel.equals("direct", ignoreCase = true)

internal fun List<GroupedServer>.quickTestCandidates(
    preferredProtocol: String,
): List<GroupedServer> {
    val seenNodes = mutableSetOf<String>()
    // List order is kept, and the first server for each node ID wins.
    return filter { server ->
        if (!server.isFreeShared() || server.locked || !server.status.equals("online", ignoreCase = true)) {
            return@filter false
        }
        val entry = server.preferredAndroidProtocol(preferredProtocol) ?: return@filter false
        val nodeId = entry.nodeId?.takeIf { it.isNotBlank() } ?: return@filter false
        entry.protocol.equals("vless", ignoreCase = true) &&
            entry.status.equals("online", ignoreCase = true) &&
            seenNodes.add(nodeId)
    }
}
