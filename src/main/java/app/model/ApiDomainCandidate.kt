/*
 * Serializable URL candidate with optional name; missing priority becomes Int.MAX_VALUE.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiDomainCandidate(
    val url: String,
    val name: String? = null,
    val priority: Int = Int.MAX_VALUE,
)
