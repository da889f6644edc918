/*
 * Implements the diagnostics data source on top of the API service. Uploads are built as multipart
 * form parts, while feedback, accept and decline calls are passed straight through. The class
 * holds no state beyond the service, so its methods can be called in any order.
 */
package com.elteto.core.data

import com.elteto.core.network.DiagnosticsRequestDto
import com.elteto.core.network.DiagnosticsUploadResponseDto
import com.elteto.core.network.FeedbackRequestDto
import com.elteto.core.network.FeedbackResponseDto
import com.elteto.core.network.EltetoApiService

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Production [DiagnosticsRemoteDataSource]: a thin delegation to [EltetoApiService].
 */
class RetrofitDiagnosticsRemoteDataSource(
    private val apiService: EltetoApiService,
) : DiagnosticsRemoteDataSource {

    override suspend fun upload(
        zip: ByteArray,
        trigger: String,
        feedbackId: String?,
        requestId: String?,
    ): DiagnosticsUploadResponseDto {
        // The zip bytes go in a form part named file, with a fixed filename and the
        // application/zip type.
        val filePart = MultipartBody.Part.createFormData(
            name = "file",
            filename = "diagnostics.zip",
            body = zip.toRequestBody(ZIP_MEDIA_TYPE),
        )
        // Each text field is sent as its own plain-text part, and null optional ids are passed as
        // null rather than as empty bodies.
        return apiService.uploadDiagnostics(
            file = filePart,
            trigger = trigger.toRequestBody(TEXT_MEDIA_TYPE),
            feedbackId = feedbackId?.toRequestBody(TEXT_MEDIA_TYPE),
            requestId = requestId?.toRequestBody(TEXT_MEDIA_TYPE),
        )
    }

    override suspend fun submitFeedback(body: FeedbackRequestDto): FeedbackResponseDto =
        apiService.submitFeedback(body = body)

    override suspend fun accept(id: String): DiagnosticsRequestDto? =
        apiService.acceptDiagnosticsRequest(id = id)

    override suspend fun decline(id: String): DiagnosticsRequestDto? =
        apiService.declineDiagnosticsRequest(id = id)

    /**
     * Media types are parsed once and shared by every upload.
     */
    private companion object {
        val ZIP_MEDIA_TYPE = "application/zip".toMediaType()
        val TEXT_MEDIA_TYPE = "text/plain".toMediaType()
    }
}
