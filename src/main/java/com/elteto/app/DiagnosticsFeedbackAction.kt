/*
 * Submits user feedback through the diagnostics repository under a fixed category, with a
 * hard-coded app version string and a device description built from Build fields.
 */
package com.elteto.app

import android.os.Build
import com.elteto.core.data.FeedbackResult

internal class DiagnosticsFeedbackAction(private val container: AppContainer) : suspend (String, String) -> FeedbackResult {
    override suspend fun invoke(contact: String, message: String): FeedbackResult = container.diagnosticsRepository.submitFeedback(
        "other",
        contact,
        message,
        "2.2.11",
        "${Build.MANUFACTURER} ${Build.MODEL} / Android ${Build.VERSION.RELEASE}",
    )
}
