package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from the JSON.
 */
@Serializable
data class GroupedServer(
    val id: String,
    val name: String,
    val nameI18n: Map<String, String>? = null,
    val country: String,
    val city: String,
    val host: String,
    val status: String,
    val tier: Int = 0,
    val trafficRate: Double? = null,
    val locked: Boolean = false,
    val lockedReason: String? = null,
    val recommended: Boolean = false,
    val quality: ServerQuality? = null,
    val capabilities: ServerCapabilities? = null,
    val groupKey: String? = null,
    val display: ServerDisplay? = null,
    val protocols: List<ServerProtocolEntry> = emptyList(),
) {
    /**
     * Requires both the lock flag and the exact reason "fair_use"; a locked server with a null or
     * other reason gives false.
     */
    val isFairUseLocked: Boolean get() = locked && lockedReason == "fair_use"
}
