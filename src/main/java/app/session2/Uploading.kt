/*
 * Upload state holding the triggering UploadStatus and an optional request id.
 */
package app.session2

import app.billing.UploadStatus

data class Uploading(
    val trigger: UploadStatus,
    val requestId: String?,
) : UploadState
