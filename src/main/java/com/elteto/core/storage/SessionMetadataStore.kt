/*
 * Suspending store for a nullable marker string and a nullable legacy session; each can be
 * cleared, and only the marker can be written.
 */
package com.elteto.core.storage

import com.elteto.core.model.StoredSession

interface SessionMetadataStore {
    suspend fun writeMarker(marker: String)
    suspend fun readMarker(): String?
    suspend fun clearMarker()
    suspend fun readLegacySession(): StoredSession?
    suspend fun clearLegacySession()
}
