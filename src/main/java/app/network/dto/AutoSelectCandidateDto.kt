/*
 * Serializable record of one auto-select candidate; every field is nullable and defaults to null
 * when absent.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AutoSelectCandidateDto(
    val nodeId: String? = null,
    val serverId: String? = null,
    val countryCode: String? = null,
    val displayName: String? = null,
    val probe: AutoSelectProbeDto? = null,
)
