package com.elteto.app

/** Returns the owner key of the recent connection history. */
internal class ServerListOwner(private val history: RecentConnectionHistory) : () -> String? {
    /**
     * Null is passed through when the history reports no owner.
     */
    override fun invoke(): String? = history.owner()
}
