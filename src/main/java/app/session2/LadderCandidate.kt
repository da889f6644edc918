/*
 * Bundles a grouped server with its node id, ladder source and route status.
 */
package app.session2

import app.model.GroupedServer

data class LadderCandidate(
    val server: GroupedServer,
    val nodeId: String,
    val source: LadderSource,
    val level: RouteStatus,
)
