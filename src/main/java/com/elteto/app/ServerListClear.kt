package com.elteto.app

/** Clears the recent connection history for a given principal key. */
internal class ServerListClear(private val history: RecentConnectionHistory) :
    suspend (String) -> Unit {
    /**
     * The key selects which principal's history the call clears.
     */
    override suspend fun invoke(key: String) = history.clear(key)
}
