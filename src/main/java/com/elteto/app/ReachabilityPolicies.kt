package com.elteto.app

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.isFreeShared
import com.elteto.core.model.isOnline
import com.elteto.core.model.preferredAndroidProtocol
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter

/** Reachability section key: the trimmed display section key, or a default by server kind. */
fun GroupedServer.reachabilityPartitionKey(): String =
    display?.sectionKey?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?: when {
            isFreeShared -> FREE_SHARED_SECTION_KEY
            else -> INDEPENDENT_SECTION_KEY
        }

/**
 * Selects the next online, unlocked server in the same section, searching after the current
 * server and wrapping around. Falls back to [currentPartitionKey] when the current server is
 * not in the list.
 */
internal fun PostConnectFailoverPolicy.nextInPartitionImpl(
    servers: List<GroupedServer>,
    currentServerId: String,
    excludedServerIds: Set<String>,
    recentlyFailedNodeIds: Set<String>,
    preferredProtocol: String?,
    currentPartitionKey: String? = null,
): GroupedServer? {
    // indexOfFirst gives -1 for an unknown id, so getOrNull yields null and the caller's partition
    // key is used instead.
    val currentIndex = servers.indexOfFirst { it.id == currentServerId }
    val partitionKey = servers.getOrNull(currentIndex)?.reachabilityPartitionKey()
        ?: currentPartitionKey
        ?: return null
    val ordered = if (currentIndex >= 0) {
        // Rotates to start after the current server and leaves it out. Example: [A,B,C,D] with
        // current B gives [C,D,A].
        servers.drop(currentIndex + 1) + servers.take(currentIndex)
    } else {
        // An unknown current server is not in the list, so every server is a candidate, scanned
        // from the start.
        servers
    }
    return ordered.firstOrNull { server ->
        val entry = server.preferredAndroidProtocol(preferredProtocol)
        server.reachabilityPartitionKey() == partitionKey &&
            server.id !in excludedServerIds &&
            !server.locked &&
            server.isOnline &&
            entry != null &&
            entry.nodeId !in recentlyFailedNodeIds
    }
}

/** Clears the failure memory whenever the settled concrete network type changes. */
suspend fun clearFailureMemoryOnNetworkChange(
    source: Flow<String>,
    memory: NodeFailureMemory,
    settleMillis: Long = NETWORK_CHANGE_SETTLE_MILLIS,
) {
    var previousNetworkType: String? = null
    source
        .filter { type -> type in CONCRETE_NETWORK_TYPES }
        .debounce(settleMillis)
        .collect { type ->
            val previous = previousNetworkType
            previousNetworkType = type
            // The first settled type only sets a baseline, so nothing is cleared at startup.
            if (previous != null && type != previous) {
                memory.clear()
            }
        }
}

private const val FREE_SHARED_SECTION_KEY = "free_shared_nodes"
private const val INDEPENDENT_SECTION_KEY = "independent_nodes"
const val NETWORK_CHANGE_SETTLE_MILLIS = 5_000L
/**
 * Other values are dropped before debounce, so WiFi, then a brief drop, then WiFi again never
 * clears.
 */
private val CONCRETE_NETWORK_TYPES = setOf("WiFi", "Cellular", "Ethernet")
