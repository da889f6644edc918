/*
 * Maps snake_case JSON keys of an auto-connect settings object onto millisecond timing fields and
 * a candidate list, via kotlinx.serialization.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property is nullable and defaults to null, so a JSON object that omits any key still
 * decodes, leaving that property null.
 */
@Serializable
data class SharedNodeAutoConnectDto(
    @SerialName("schema_version") val schemaVersion: Int? = null,
    @SerialName("total_budget_ms") val totalBudgetMillis: Long? = null,
    @SerialName("soft_notice_ms") val softNoticeMillis: Long? = null,
    @SerialName("per_attempt_timeout_ms") val perAttemptTimeoutMillis: Long? = null,
    @SerialName("min_remaining_to_start_ms") val minRemainingToStartMillis: Long? = null,
    val candidates: List<SharedNodeAutoConnectCandidateDto>? = null,
)
