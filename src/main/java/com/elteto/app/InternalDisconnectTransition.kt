package com.elteto.app

/**
 * Tracks whether an internal disconnect is pending; [consume] reads and clears it.
 */
internal class InternalDisconnectTransition {
    private var pending: Boolean = false

    fun begin() {
        pending = true
    }

    fun isPending(): Boolean = pending

    /**
     * Returns true once per begin; a second consume without begin returns false.
     */
    fun consume(): Boolean {
        val wasPending = pending
        pending = false
        return wasPending
    }

    fun clear() {
        pending = false
    }
}
