package com.elteto.app

/**
 * One stall episode: [connId] names the connection the episode watches, and [stalledAtMillis]
 * is when the stall started.
 */
internal data class AutomaticStallEpisode(
    val connId: String?,
    val stalledAtMillis: Long,
)
