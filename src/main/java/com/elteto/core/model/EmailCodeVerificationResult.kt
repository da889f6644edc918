/*
 * Serializable verification outcome; both flags default to false when their keys are absent.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class EmailCodeVerificationResult(
    val isNewUser: Boolean = false,
    val guestMergeSkipped: Boolean = false
)
