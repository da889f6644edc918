/*
 * Downloads a rule set into targetFile over the provider's HTTP client, following redirects by
 * hand and verifying the body through downloadTo. It first removes every file in the cache's
 * updates directory not named like the target, then issues up to six requests. Each outcome maps
 * to a DownloadError, or to null on success.
 */
package app.session2

import app.model.DirectDownload
import app.model.DownloadUrls
import app.update.downloadTo
import kotlinx.coroutines.isActive
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import java.net.URI
import kotlin.coroutines.coroutineContext

class RuleSetDownloader(
    private val provider: UpdateInstaller,
    private val targetFile: File,
    private val ruleSet: DirectDownload,
) {
    suspend fun download(): DownloadError? {
        val jobContext = coroutineContext
        // Failing to create or list the directory aborts with STORAGE; a null listing skips
        // cleanup.
        runCatching {
            val context = provider.context
            File(context.cacheDir, "updates").mkdirs()
            context.cacheDir.resolve("updates").listFiles()
        }.onFailure {
            return DownloadError.STORAGE
        }.onSuccess { files ->
            runCatching {
                files?.filter { it.name != targetFile.name }?.forEach { it.delete() }
            }.onFailure {
                return DownloadError.STORAGE
            }
        }

        var currentUrl = ruleSet.url
        // The first request plus up to five redirects
        repeat(6) {
            val request: Request = Request.Builder().url(currentUrl).get().build()
            val response: Response =
                runCatching { provider.httpClient.newCall(request).execute() }.getOrElse {
                    // A thrown call counts as cancellation when the job is no longer active,
                    // otherwise as a network error.
                    return if (jobContext.isActive) DownloadError.NETWORK else DownloadError.CANCELLED
                }
            try {
                // Codes 304 to 306 are not treated as redirects and fall through to the
                // non-success check below.
                val isRedirect = response.code == 307 || response.code == 308 ||
                        response.code in 300..303
                if (isRedirect) {
                    val redirectUrl: String = response.header("Location")
                        .takeIf { !it.isNullOrBlank() }
                        ?.let { location ->
                            runCatching {
                                // Relative locations resolve against the current URL, so a
                                // path-only location keeps the current scheme and host. Malformed
                                // values and URLs failing isValidDownloadUrl end with
                                // HOST_REJECTED.
                                URI(currentUrl).resolve(location.trim()).toString()
                            }.getOrNull()
                        }
                        ?.takeIf(DownloadUrls::isValidDownloadUrl)
                        ?: return DownloadError.HOST_REJECTED
                    currentUrl = redirectUrl
                    // Skips to the next iteration; the finally block still closes this response
                    // first.
                    return@repeat
                }
                if (!response.isSuccessful) return DownloadError.NETWORK
                val body: ResponseBody = response.body ?: return DownloadError.NETWORK
                return try {
                    when (body.source().inputStream().downloadTo(
                        targetFile = targetFile,
                        expected = ruleSet,
                        progress = { provider.onProgress(ruleSet, it) },
                        isCanceled = { !jobContext.isActive },
                    )) {
                        DownloadSuccess -> null
                        // DownloadContinue is reported as a size mismatch.
                        DownloadContinue -> DownloadError.SIZE_MISMATCH
                        DownloadHashMismatch -> DownloadError.CHECKSUM_MISMATCH
                        DownloadCancelled -> DownloadError.CANCELLED
                    }
                } catch (e: IOException) {
                    if (jobContext.isActive) DownloadError.NETWORK else DownloadError.CANCELLED
                }
            } finally {
                response.close()
            }
        }
        // Reached only when all six responses were redirects.
        return DownloadError.HOST_REJECTED
    }
}
