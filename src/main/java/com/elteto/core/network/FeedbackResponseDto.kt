/*
 * Serializable feedback reply; the JSON key feedback_id maps to feedbackId.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FeedbackResponseDto(
    val message: String? = null,
    @SerialName("feedback_id") val feedbackId: String? = null,
)
