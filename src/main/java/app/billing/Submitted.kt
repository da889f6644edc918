/*
 * A FeedbackResult variant that holds only a feedbackId string.
 */
package app.billing

data class Submitted(
    val feedbackId: String,
) : FeedbackResult
