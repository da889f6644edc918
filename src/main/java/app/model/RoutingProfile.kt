package app.model

import kotlinx.serialization.Serializable

@Serializable
data class RoutingProfile(
    val mode: RoutingMode = RoutingMode.GLOBAL,
    val selectedTemplateId: String? = null,
    val userRules: List<RoutingRule> = emptyList()
)
