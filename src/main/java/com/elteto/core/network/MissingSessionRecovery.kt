/*
 * Contract for requesting recovery at an expected auth generation and for deciding whether
 * requests are held.
 */
package com.elteto.core.network

interface MissingSessionRecovery {
    fun requestRecovery(expectedAuthGeneration: Long)

    fun shouldHoldRequests(snapshot: RequestSessionSnapshot): Boolean
}
