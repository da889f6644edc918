package com.elteto.core.model

import kotlinx.serialization.Serializable

/** Outbound targets for routing templates. */
@Serializable
enum class RoutingTemplateOutbound {
    PROXY,
    DIRECT,
    BLOCK,
}
