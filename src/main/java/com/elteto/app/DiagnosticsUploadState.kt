package com.elteto.app

import com.elteto.core.data.DiagnosticsTrigger
import com.elteto.core.model.DiagnosticsRequest

/** UI state for the diagnostics-upload flow. */
sealed interface DiagnosticsUploadState {
    data object Hidden : DiagnosticsUploadState
    data class Confirm(val trigger: DiagnosticsTrigger) : DiagnosticsUploadState
    /**
     * requestId defaults to null, so an upload can be in progress without any request id.
     */
    data class Uploading(
        val trigger: DiagnosticsTrigger,
        val requestId: String? = null,
    ) : DiagnosticsUploadState
    /**
     * Unlike Confirm, Uploading and Failed, this carries no trigger, only [code].
     */
    data class Succeeded(val code: String) : DiagnosticsUploadState
    /**
     * Keeps the trigger and, when present, the request id alongside the failure reason; requestId
     * defaults to null.
     */
    data class Failed(
        val trigger: DiagnosticsTrigger,
        val reason: DiagnosticsFailure,
        val requestId: String? = null,
    ) : DiagnosticsUploadState
    data class RequestPrompt(val request: DiagnosticsRequest) : DiagnosticsUploadState

    /** Verbose mode started; it runs until [untilEpochMillis]. */
    data class VerboseStarted(val untilEpochMillis: Long) : DiagnosticsUploadState

    /** Submitting a user feedback report. */
    data object FeedbackSubmitting : DiagnosticsUploadState

    /** Feedback sent; [code] may be null. */
    data class FeedbackSent(val code: String?) : DiagnosticsUploadState

    /** Feedback did not reach the server; [tooLarge] when it was rejected as too large. */
    data class FeedbackFailed(val tooLarge: Boolean) : DiagnosticsUploadState

    /** The report [feedbackId] was submitted but attaching its logs failed for [reason]. */
    data class FeedbackLogFailed(val feedbackId: String, val reason: DiagnosticsFailure) : DiagnosticsUploadState
}
