/*
 * Passes a diagnostics upload, with its trigger, request ID and context text, to the container's
 * uploader and returns the uploader's result unchanged.
 */
package com.elteto.app

import com.elteto.core.data.DiagnosticsTrigger
import com.elteto.core.data.DiagnosticsUploadResult

internal class DiagnosticsUploadAction(private val container: AppContainer) : suspend (DiagnosticsTrigger, String, String) -> DiagnosticsUploadResult {
    override suspend fun invoke(trigger: DiagnosticsTrigger, requestId: String, context: String): DiagnosticsUploadResult =
        container.diagnosticsUploader.upload(trigger, requestId, context)
}
