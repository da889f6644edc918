package app.network.dto

import kotlinx.serialization.Serializable

/**
 * Both fields may be absent, and each then decodes as null.
 */
@Serializable
data class FeedbackResponseDto(
    val message: String? = null,
    val feedbackId: String? = null,
)
