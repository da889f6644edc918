/*
 * Persisted API base URL with a priority and an optional name.
 */
package app.storage

import kotlinx.serialization.Serializable

@Serializable(with = PersistedApiBaseUrlCandidateSerializer::class)
internal data class PersistedApiBaseUrlCandidate(
    val baseUrl: String,
    val priority: Int,
    val name: String?
)
