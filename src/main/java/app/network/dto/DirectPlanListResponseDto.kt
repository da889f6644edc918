/*
 * Wraps the plans array of a plan-list response; a missing plans key decodes as an empty list.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DirectPlanListResponseDto(@SerialName("plans")
val plans:List<DirectPlanDto> = kotlin.collections.emptyList(),
){companion object}
