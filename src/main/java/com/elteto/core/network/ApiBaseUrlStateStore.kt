/*
 * Suspending storage for remote base URL candidates and the last working base URL; both setters
 * accept null.
 */
package com.elteto.core.network

interface ApiBaseUrlStateStore {
    suspend fun getRemoteApiBaseUrlCandidates(): List<ApiBaseUrlCandidate>
    suspend fun setRemoteApiBaseUrlCandidates(value: List<ApiBaseUrlCandidate>?)
    suspend fun getLastWorkingBaseUrl(): String?
    suspend fun setLastWorkingBaseUrl(value: String?)
}
