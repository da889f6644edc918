/*
 * Accepts the diagnostics request for key through the client API service.
 */
package app.billing

private suspend fun UploadContext.sessionCoroutine(key: String) = client.apiService.acceptDiagnosticsRequest(key)
