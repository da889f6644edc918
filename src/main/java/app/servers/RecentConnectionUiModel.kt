/*
 * Pairs a stored recent-connection entry with display text, an optional matching server and status
 * flags.
 */
package app.servers

import app.storage.RecentConnectionEntry

data class RecentConnectionUiModel(
    val owner: String,
    val entry: RecentConnectionEntry,
    val title: String,
    val country: String,
    val server: ServerItemUiModel?,
    val isUnavailable: Boolean,
    val isConnected: Boolean
)
