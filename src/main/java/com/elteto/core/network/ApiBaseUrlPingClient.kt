/*
 * Declares a suspending check of whether one API base URL can be reached.
 */
package com.elteto.core.network

interface ApiBaseUrlPingClient {
    suspend fun isReachable(baseUrl: String): Boolean
}
