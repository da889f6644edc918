/*
 * Failure event holding its trigger, error reason and optional request id, printed as Failed(...).
 */
package app.session2

import app.billing.UploadStatus

data class FailedState(
    val trigger: UploadStatus,
    val reason: ErrorReason2,
    val requestId: String?,
) : EventMarker {
    override fun toString(): String = "Failed(trigger=$trigger, reason=$reason, requestId=$requestId)"
}
