/*
 * Holds a URL, a name and a priority; a missing priority decodes as Int.MAX_VALUE.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApiDomainDto(
    val url: String? = null,
    val name: String? = null,
    val priority: Int = Int.MAX_VALUE,
)
