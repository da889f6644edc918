package com.elteto.core.network

/**
 * Declares one suspending callback that takes an expected auth generation and returns a Boolean
 * outcome.
 */
interface GuestSessionRepairHandler {
    suspend fun repairGuestSession(expectedAuthGeneration: Long): Boolean
}
