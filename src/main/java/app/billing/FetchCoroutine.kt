/*
 * Fetches by key through the upload context's client API service, returning its response.
 */
package app.billing

private suspend fun UploadContext.fetchCoroutine(key: String) = client.apiService.fetch(key)
