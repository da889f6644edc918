/*
 * Feedback submission outcomes: an id on success, too large, or failed.
 */
package com.elteto.core.data

sealed interface FeedbackResult {
    data class Submitted(val feedbackId: String) : FeedbackResult
    data object TooLarge : FeedbackResult
    data object Failed : FeedbackResult
}
