/*
 * Contract for accepting or declining a diagnostics request by id, uploading a zipped diagnostics
 * bundle, and sending feedback. Accept and decline may return null.
 */
package com.elteto.core.data

import com.elteto.core.network.DiagnosticsRequestDto
import com.elteto.core.network.DiagnosticsUploadResponseDto
import com.elteto.core.network.FeedbackRequestDto
import com.elteto.core.network.FeedbackResponseDto

interface DiagnosticsRemoteDataSource {
    suspend fun accept(id: String): DiagnosticsRequestDto?

    suspend fun decline(id: String): DiagnosticsRequestDto?

    suspend fun upload(
        zip: ByteArray,
        trigger: String,
        feedbackId: String?,
        requestId: String?,
    ): DiagnosticsUploadResponseDto

    /**
     * The default body throws UnsupportedOperationException, so an implementation that does not
     * override it fails on every call.
     */
    suspend fun submitFeedback(body: FeedbackRequestDto): FeedbackResponseDto =
        throw UnsupportedOperationException()
}
