/*
 * Combines a stored recent-connection entry with its display strings, an optional server row, and
 * unavailable and connected flags.
 */
package com.elteto.feature.servers

import com.elteto.core.storage.RecentConnectionEntry

data class RecentConnectionUiModel(
    val owner: String,
    val entry: RecentConnectionEntry,
    val title: String,
    val country: String,
    val server: ServerItemUiModel? = null,
    val isUnavailable: Boolean = false,
    val isConnected: Boolean = false,
)
