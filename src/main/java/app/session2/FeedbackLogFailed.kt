/*
 * Action state pairing a feedback id with its ErrorReason2 failure reason.
 */
package app.session2

data class FeedbackLogFailed(
    val feedbackId: String,
    val reason: ErrorReason2,
) : ActionState
