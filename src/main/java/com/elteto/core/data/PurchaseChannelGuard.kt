package com.elteto.core.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * In-memory, process-lifetime blocker for purchase surfaces. Once a 403
 * `PURCHASE_CHANNEL_NOT_ALLOWED` is observed for a given [PurchaseSurface],
 * that surface stays blocked for the remainder of the process lifetime.
 */
class PurchaseChannelGuard(private val reporter: (PurchaseSurface) -> Unit = {}) {

    private val mutableBlocked = MutableStateFlow<Set<PurchaseSurface>>(emptySet())
    val blocked: StateFlow<Set<PurchaseSurface>> = mutableBlocked.asStateFlow()

    fun isBlocked(surface: PurchaseSurface): Boolean =
        surface in mutableBlocked.value

    /**
     * Inspects [throwable]. If it is a 403 `PURCHASE_CHANNEL_NOT_ALLOWED`, the
     * surface is permanently blocked for this process lifetime, the reporter is
     * invoked once on the first observation, and the method returns `true`.
     */
    fun recordIfChannelRejected(surface: PurchaseSurface, throwable: Throwable): Boolean {
        // Throwables that don't match leave the blocked set and reporter untouched.
        if (!throwable.isPurchaseChannelNotAllowed()) return false
        var wasAlreadyBlocked: Boolean
        // Retry until the set is swapped atomically so concurrent records are not lost.
        do {
            // Reread on every retry, so wasAlreadyBlocked reflects the snapshot that the
            // successful swap replaced.
            val previous = mutableBlocked.value
            wasAlreadyBlocked = surface in previous
        } while (!mutableBlocked.compareAndSet(previous, previous + surface))
        // The reporter fires only when this call's swap added the surface, so concurrent records
        // of the same surface report exactly once.
        if (!wasAlreadyBlocked) reporter(surface)
        return true
    }
}
