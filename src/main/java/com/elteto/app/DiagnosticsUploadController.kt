/*
 * Runs the diagnostics-upload and feedback dialog as a single state machine that the UI observes
 * through state. UI actions (open, confirm, decline, dismiss, submitFeedback) and config pushes
 * (onConfig) move mutableState between DiagnosticsUploadState values, and the injected suspend
 * lambdas do the network work inside scope. At most one upload or feedback job runs at a time:
 * every starter checks uploadJob first. handledRequestIds and the scheduled-request fields stop a
 * backend diagnostics request from being prompted or uploaded twice. A Disabled upload result
 * latches disabledByBackend, which turns enabled off.
 */
package com.elteto.app

import androidx.compose.runtime.staticCompositionLocalOf
import com.elteto.core.data.DiagnosticsRequestResult
import com.elteto.core.data.DiagnosticsTrigger
import com.elteto.core.data.DiagnosticsUploadResult
import com.elteto.core.data.FeedbackResult
import com.elteto.core.model.DiagnosticsRequest
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Composition local exposing the diagnostics upload controller; null when none is provided.
 */
val LocalDiagnosticsUpload =
    staticCompositionLocalOf<DiagnosticsUploadController?> { null }

class DiagnosticsUploadController(
    private val scope: CoroutineScope,
    configEnabled: StateFlow<Boolean>,
    private val upload: suspend (DiagnosticsTrigger, String?, String?) -> DiagnosticsUploadResult,
    private val acceptRequest: suspend (String) -> DiagnosticsRequestResult = {
        DiagnosticsRequestResult.RetryLater
    },
    private val declineRequest: suspend (String) -> DiagnosticsRequestResult = {
        DiagnosticsRequestResult.RetryLater
    },
    private val nowMillis: () -> Long = System::currentTimeMillis,
    private val submitFeedbackCall: suspend (String, String) -> FeedbackResult = { _, _ ->
        FeedbackResult.Failed
    },
) {
    // Set to true when an upload returns Disabled. Nothing in this class resets it, so after that
    // enabled stays false and onConfig ignores every request.
    private val disabledByBackend = MutableStateFlow(false)
    private val mutableState = MutableStateFlow<DiagnosticsUploadState>(DiagnosticsUploadState.Hidden)
    // Holds request ids already accepted, declined or scheduled, so that repeated config pushes
    // carrying the same request neither re-prompt nor re-schedule. acceptPrompt removes an id
    // again on RetryLater so it can be offered later.
    private val handledRequestIds = mutableSetOf<String>()
    private var scheduledRequestId: String? = null
    private var scheduledRequestJob: Job? = null
    // The in-flight upload or feedback job; its isActive flag is the one-at-a-time guard.
    private var uploadJob: Job? = null
    // Eager sharing with configEnabled.value as the seed means enabled.value is readable at once,
    // before combine has emitted.
    val enabled: StateFlow<Boolean> =
        combine(configEnabled, disabledByBackend) { local, disabled -> local && !disabled }
            .stateIn(scope, SharingStarted.Eagerly, configEnabled.value)
    val state: StateFlow<DiagnosticsUploadState> = mutableState.asStateFlow()

    // Ignored while disabled or busy; otherwise replaces whatever state is showing, even Failed or
    // a request prompt, with Confirm.
    fun open(trigger: DiagnosticsTrigger) {
        when {
            !enabled.value -> Unit
            uploadJob?.isActive == true -> Unit
            else -> mutableState.value = DiagnosticsUploadState.Confirm(trigger)
        }
    }

    // Failed retries with its original trigger and request id, and a rate-limited feedback-log
    // failure cannot be retried from here.
    fun confirm() {
        when (val current = mutableState.value) {
            is DiagnosticsUploadState.Confirm -> startUpload(current.trigger, requestId = null)
            is DiagnosticsUploadState.Failed -> startUpload(current.trigger, requestId = current.requestId)
            is DiagnosticsUploadState.RequestPrompt -> acceptPrompt(current.request)
            is DiagnosticsUploadState.FeedbackLogFailed -> if (current.reason != DiagnosticsFailure.RATE_LIMITED) {
                // Retries only the log upload against the feedback id already returned, so the
                // feedback text is not sent again.
                uploadJob = scope.launch { uploadFeedbackLogs(current.feedbackId) }
            }
            else -> Unit
        }
    }

    fun submitFeedback(subject: String, message: String, attachLogs: Boolean) {
        if (uploadJob?.isActive == true) return
        // Blank input is dropped without any state change.
        if (subject.isBlank() || message.isBlank()) return
        mutableState.value = DiagnosticsUploadState.FeedbackSubmitting
        uploadJob = scope.launch {
            when (val result = submitFeedbackCall(subject, message)) {
                is FeedbackResult.Submitted -> if (attachLogs && enabled.value) {
                    uploadFeedbackLogs(result.feedbackId)
                } else {
                    mutableState.value = DiagnosticsUploadState.FeedbackSent(null)
                }
                FeedbackResult.TooLarge -> mutableState.value = DiagnosticsUploadState.FeedbackFailed(true)
                FeedbackResult.Failed -> mutableState.value = DiagnosticsUploadState.FeedbackFailed(false)
            }
        }
    }

    private suspend fun uploadFeedbackLogs(feedbackId: String) {
        mutableState.value = DiagnosticsUploadState.Uploading(DiagnosticsTrigger.FEEDBACK)
        // The feedback id travels as the second argument with no request id. A Disabled result
        // still reports FeedbackSent, because the feedback itself was accepted.
        mutableState.value = when (val result = upload(DiagnosticsTrigger.FEEDBACK, feedbackId, null)) {
            is DiagnosticsUploadResult.Success -> DiagnosticsUploadState.FeedbackSent(result.code)
            DiagnosticsUploadResult.Disabled -> {
                disabledByBackend.value = true
                DiagnosticsUploadState.FeedbackSent(null)
            }
            DiagnosticsUploadResult.TooLarge -> DiagnosticsUploadState.FeedbackLogFailed(
                feedbackId,
                DiagnosticsFailure.TOO_LARGE,
            )
            DiagnosticsUploadResult.RateLimited -> DiagnosticsUploadState.FeedbackLogFailed(
                feedbackId,
                DiagnosticsFailure.RATE_LIMITED,
            )
            DiagnosticsUploadResult.InvalidFile,
            DiagnosticsUploadResult.RetryLater,
            -> DiagnosticsUploadState.FeedbackLogFailed(feedbackId, DiagnosticsFailure.RETRY_LATER)
        }
    }

    fun decline() {
        // Marks the request handled and hides the prompt before the backend call, so the decline
        // result never affects the UI.
        val prompt = mutableState.value as? DiagnosticsUploadState.RequestPrompt ?: return
        val request = prompt.request ?: return
        handledRequestIds += request.id
        mutableState.value = DiagnosticsUploadState.Hidden
        scope.launch {
            declineRequest(request.id)
        }
    }

    fun onConfig(request: DiagnosticsRequest?, uploadEnabled: Boolean) {
        // Requests already handled, or arriving while uploads are off locally or by the backend,
        // are ignored. Statuses other than pending and accepted are also ignored.
        if (request == null ||
            request.id in handledRequestIds ||
            !uploadEnabled ||
            disabledByBackend.value
        ) {
            return
        }
        when (request.status) {
            "pending" -> if (mutableState.value == DiagnosticsUploadState.Hidden) {
                mutableState.value = DiagnosticsUploadState.RequestPrompt(request)
            }
            "accepted" -> scheduleRequestedUpload(request.id, parseMillis(request.verboseUntil))
        }
    }

    // With a future verbose window, for example one ending in 10 minutes, this shows
    // VerboseStarted and schedules the upload for when the window ends. A missing, unparsable or
    // past window uploads immediately instead.
    private fun acceptPrompt(request: DiagnosticsRequest) {
        handledRequestIds += request.id
        val windowEnd = parseMillis(request.verboseUntil)
        if (windowEnd != null && windowEnd > nowMillis()) {
            mutableState.value = DiagnosticsUploadState.VerboseStarted(windowEnd)
            scope.launch {
                when (val result = acceptRequest(request.id)) {
                    is DiagnosticsRequestResult.Updated ->
                        scheduleRequestedUpload(
                            request.id,
                            parseMillis(result.verboseUntil) ?: windowEnd,
                        )
                    DiagnosticsRequestResult.Closed -> dismiss()
                    DiagnosticsRequestResult.RetryLater -> handledRequestIds -= request.id
                }
            }
            return
        }
        startUpload(DiagnosticsTrigger.REQUESTED, request.id)
    }

    // Waits until the verbose window ends and any running upload finishes, then uploads.
    private fun scheduleRequestedUpload(requestId: String, untilMillis: Long?) {
        // Re-scheduling the same id while its job is still waiting is a no-op.
        if (scheduledRequestId == requestId && scheduledRequestJob?.isActive == true) return
        handledRequestIds += requestId
        scheduledRequestId = requestId
        scheduledRequestJob = scope.launch {
            // A null end gives a negative wait, so there is no delay. An end 60000 ms from now
            // delays 60 seconds.
            val waitMillis = (untilMillis ?: 0L) - nowMillis()
            if (waitMillis > 0L) delay(waitMillis)
            // Waiting here matters because otherwise startUpload's busy guard would silently drop
            // the requested upload.
            uploadJob?.join()
            startUpload(DiagnosticsTrigger.REQUESTED, requestId)
        }
    }

    private fun startUpload(trigger: DiagnosticsTrigger, requestId: String?) {
        if (uploadJob?.isActive == true) return
        // Uploading is set synchronously, before launch, so the UI switches at once and dismiss
        // cannot hide it.
        mutableState.value = DiagnosticsUploadState.Uploading(trigger, requestId)
        uploadJob = scope.launch {
            mutableState.value = when (val result = upload(trigger, null, requestId)) {
                is DiagnosticsUploadResult.Success -> DiagnosticsUploadState.Succeeded(result.code)
                DiagnosticsUploadResult.Disabled -> {
                    disabledByBackend.value = true
                    // The backend turned diagnostics off, so the dialog closes instead of showing
                    // a failure.
                    DiagnosticsUploadState.Hidden
                }
                DiagnosticsUploadResult.TooLarge -> DiagnosticsUploadState.Failed(
                    trigger,
                    DiagnosticsFailure.TOO_LARGE,
                    requestId,
                )
                DiagnosticsUploadResult.RateLimited -> DiagnosticsUploadState.Failed(
                    trigger,
                    DiagnosticsFailure.RATE_LIMITED,
                    requestId,
                )
                // InvalidFile and RetryLater both surface as the same retryable failure.
                DiagnosticsUploadResult.InvalidFile,
                DiagnosticsUploadResult.RetryLater,
                -> DiagnosticsUploadState.Failed(trigger, DiagnosticsFailure.RETRY_LATER, requestId)
            }
        }
    }

    // Expects an ISO-8601 instant string; null or unparsable input yields null.
    private fun parseMillis(value: String?): Long? {
        if (value == null) return null
        return runCatching { Instant.parse(value).toEpochMilli() }.getOrNull()
    }

    // Leaves in-progress states alone; the running job will write the final state itself.
    fun dismiss() {
        if (mutableState.value !is DiagnosticsUploadState.Uploading &&
            mutableState.value != DiagnosticsUploadState.FeedbackSubmitting
        ) {
            mutableState.value = DiagnosticsUploadState.Hidden
        }
    }
}
