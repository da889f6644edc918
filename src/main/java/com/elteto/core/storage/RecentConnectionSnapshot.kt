/*
 * Pairs an owner with that owner's entries, as the store publishes them.
 */
package com.elteto.core.storage

public data class RecentConnectionSnapshot(
    val owner: String?,
    val entries: List<RecentConnectionEntry>,
)
