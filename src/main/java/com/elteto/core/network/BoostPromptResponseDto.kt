/*
 * Response body pairing optional prompt limits with a boost snapshot; absent fields decode to
 * null.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class BoostPromptResponseDto(
    val prompts: BoostPromptsDto? = null,
    val boost: BoostSnapshotDto? = null,
)
