/*
 * Wraps a diagnostics bundle and its identifying fields as multipart parts and submits them
 * through ClientApi, returning the server's response DTO.
 */
package app.billing

import app.network.dto.ClientApi
import app.network.dto.DiagnosticsResponseDto
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

internal class DiagnosticsUploader(
    private val apiService: ClientApi,
) {
    suspend fun uploadDiagnostics(
        bundleBytes: ByteArray,
        deviceCode: String,
        sessionId: String?,
        payloadJson: String?,
    ): DiagnosticsResponseDto {
        // The bundle is always sent as the part named "file" with a fixed zip filename, whatever
        // the bytes contain.
        val filePart = MultipartBody.Part.createFormData(
            "file",
            "diagnostics.zip",
            RequestBody.create(zipMediaType, bundleBytes)
        )
        val codeBody = deviceCode.toRequestBody(plainTextMediaType)
        // A null session id or payload yields a null part, which is passed unchanged to
        // submitDiagnostics.
        val sessionBody = sessionId?.toRequestBody(plainTextMediaType)
        val payloadBody = payloadJson?.toRequestBody(plainTextMediaType)
        return apiService.submitDiagnostics(filePart, codeBody, sessionBody, payloadBody)
    }

    /**
     * Media types are parsed once and shared by every upload.
     */
    private companion object {
        val zipMediaType = "application/zip".toMediaType()
        val plainTextMediaType = "text/plain".toMediaType()
    }
}
