/*
 * Wraps one diagnostics upload in two log records: a start entry tagged with the trigger, then a
 * result entry. The bundle is built from the segment and meta suppliers on the IO dispatcher. Its
 * zip is handed to the repository, and the outcome is mapped to a short wire name for logging.
 */
package com.elteto.app

import com.elteto.core.data.DiagnosticsRepository
import com.elteto.core.data.DiagnosticsTrigger
import com.elteto.core.data.DiagnosticsUploadResult
import com.elteto.core.storage.DiagnosticLogCategory
import com.elteto.core.storage.DiagnosticLogLevel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds a bundle of the log segments plus the meta, uploads it, and records
 * how the upload went into the diagnostics log.
 */
internal class DiagnosticsUploader(
    private val segments: () -> List<File>,
    private val meta: () -> Map<String, Any?>,
    private val repository: DiagnosticsRepository,
    private val record: (DiagnosticLogLevel, DiagnosticLogCategory, String, Map<String, Any?>) -> Unit,
    private val nowMillis: () -> Long = System::currentTimeMillis,
) {
    /**
     * feedbackId and requestId pass to the repository unchanged, and the caller gets the
     * repository's result back as is.
     */
    suspend fun upload(
        trigger: DiagnosticsTrigger,
        feedbackId: String? = null,
        requestId: String? = null,
    ): DiagnosticsUploadResult {
        record(
            DiagnosticLogLevel.INFO,
            DiagnosticLogCategory.APP,
            "diagnostics_upload_start",
            mapOf("trigger" to trigger.wireValue),
        )
        // Building the bundle reads the segment files - keep that file I/O
        // off the main thread.
        val bundle = withContext(Dispatchers.IO) {
            DiagnosticsBundle.build(segments(), meta(), nowMillis())
        }
        val result = repository.upload(
            bundle.zip,
            trigger,
            feedbackId,
            requestId,
        )
        // Success logs at INFO and every other variant at WARN; the line and byte counts come from
        // the bundle built above.
        record(
            if (result is DiagnosticsUploadResult.Success) DiagnosticLogLevel.INFO else DiagnosticLogLevel.WARN,
            DiagnosticLogCategory.APP,
            "diagnostics_upload_result",
            mapOf(
                "trigger" to trigger.wireValue,
                "result" to result.wireName(),
                "lines" to bundle.lineCount,
                "bytes" to bundle.zip.size,
            ),
        )
        return result
    }

    /**
     * This when has no else branch, so any new DiagnosticsUploadResult variant fails to compile
     * here until it gets a name.
     */
    private fun DiagnosticsUploadResult.wireName(): String = when (this) {
        is DiagnosticsUploadResult.Success -> "ok"
        DiagnosticsUploadResult.TooLarge -> "too_large"
        DiagnosticsUploadResult.RateLimited -> "rate_limited"
        DiagnosticsUploadResult.Disabled -> "disabled"
        DiagnosticsUploadResult.InvalidFile -> "invalid_file"
        DiagnosticsUploadResult.RetryLater -> "retry_later"
    }
}
