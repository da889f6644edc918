/*
 * Fetches public IP details from ipinfo.io through the shared repository. Any failure is logged
 * and turned into null, except coroutine cancellation, which is rethrown.
 */
package app.billing

import android.util.Log

import java.util.concurrent.CancellationException

import app.model.SpeedTestIpInfo

import okhttp3.Request

class IpInfoFetcher(
    private val speedTestRepository: SpeedTestRepository,
) {
    suspend fun fetch(): SpeedTestIpInfo? {
        // Cache-Control no-cache asks caches along the way for a fresh answer instead of a stored
        // one.
        val request = Request.Builder()
            .url("https://ipinfo.io/json")
            .get()
            .header("Accept", "application/json")
            .header("Cache-Control", "no-cache")
            .build()
        return runCatching {
            speedTestRepository.execute(request, 4000) { body -> speedTestRepository.parseIpInfo(body) }
        }.getOrElse { err ->
            if (err is CancellationException) throw err
            Log.w("SpeedTestRepository", "Failed to fetch IP info", err)
            null
        }
    }
}
