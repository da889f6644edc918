package com.elteto.app

import com.elteto.core.storage.RecentConnectionEntry

/** Removes a recent connection entry for a principal. */
internal class ServerListRemove(private val history: RecentConnectionHistory) :
    suspend (String, RecentConnectionEntry) -> Unit {
    /**
     * Block body keeps this Unit regardless of what remove returns.
     */
    override suspend fun invoke(key: String, entry: RecentConnectionEntry) {
        history.remove(key, entry)
    }
}
