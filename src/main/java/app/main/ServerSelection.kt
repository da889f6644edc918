/*
 * Picks a replacement server after a failure. findNextServer walks the list circularly from the
 * current server and stays within its source label. findFallbackServer filters usable servers and
 * prefers one that matches a requested country.
 */
package app.main

import app.model.GroupedServer
import app.model.RouteHelper
import app.session2.RouteIdFormatter

fun findNextServer(
    servers: List<GroupedServer>,
    currentServerId: String,
    failedServerIds: Set<String>,
    failedNodeIds: Set<String>,
    protocol: String,
    fallbackSourceLabel: String
): GroupedServer? {
    val index = servers.indexOfFirst { it.id == currentServerId }
    // An unknown current id gives index -1, so the fallback label is used and the whole list is
    // searched. A known current server is never returned.
    val sourceLabel = servers.getOrNull(index)?.let { RouteIdFormatter.sourceLabel(it) } ?: fallbackSourceLabel
    // Servers after the current one come first, then the search wraps around to the ones before it.
    val searchList = if (index >= 0) servers.drop(index + 1) + servers.take(index) else servers
    return searchList.firstOrNull { server ->
        val route = RouteHelper.selectRoute(protocol, server)
        RouteIdFormatter.sourceLabel(server) == sourceLabel &&
            server.id !in failedServerIds &&
            !server.locked && RouteHelper.isOnlineRoute(server) &&
            route != null && route.nodeId !in failedNodeIds
    }
}

fun findFallbackServer(
    servers: List<GroupedServer>,
    failedServerIds: Set<String>,
    failedNodeIds: Set<String>,
    protocol: String,
    useFree: Boolean?,
    country: String?,
    fallbackToAnyCountry: Boolean
): GroupedServer? {
    // A server must be unfailed, unlocked and online, with a selected route whose node has not
    // failed. A null useFree accepts both free and non-free routes.
    val available = servers.filter { server ->
        val route = RouteHelper.selectRoute(protocol, server)
        server.id !in failedServerIds &&
            route?.nodeId !in failedNodeIds &&
            !server.locked && RouteHelper.isOnlineRoute(server) &&
            (useFree == null || RouteHelper.isFreeSharedRoute(server) == useFree) &&
            route != null
    }
    val normalizedCountry = country?.trim()?.takeIf { it.isNotEmpty() }
    val sameCountry = normalizedCountry?.let { target ->
        available.firstOrNull { server ->
            // The display country code wins; the plain country is only used when it is missing or blank.
            val serverCountry = server.display?.location?.countryCode?.trim()?.takeIf { it.isNotEmpty() }
                ?: server.country.trim().takeIf { it.isNotEmpty() }
            serverCountry.equals(target, ignoreCase = true)
        }
    }
    // With no matching country, or none given, the first available server is returned only when
    // fallbackToAnyCountry is true; otherwise the result is null.
    return sameCountry ?: available.takeIf { fallbackToAnyCountry }?.firstOrNull()
}
