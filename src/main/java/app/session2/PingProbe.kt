/*
 * Checks API reachability with one request to the candidate's API root plus "ping", using a
 * connection factory the caller supplies.
 */
package app.session2

import app.network.dto.ApiBaseUrlCandidate
import app.network.dto.apiRootOf
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** One GET {base}/ping with a 2 s budget; true only on HTTP 200. */
internal class PingProbe(
    private val openConnection: (URL) -> HttpURLConnection,
    private val config: ApiBaseUrlCandidate,
) {
    suspend fun run(): Boolean {
        val url = URL(config.baseUrl.apiRootOf() + "ping")
        val conn = openConnection(url).apply {
            connectTimeout = 2_000
            readTimeout = 2_000
            // Redirects are not followed, so a 3xx answer counts as unreachable.
            instanceFollowRedirects = false
            useCaches = false
        }
        // Reading responseCode sends the request, and an IOException maps to false; disconnect
        // runs in every case to release the connection.
        return try { conn.responseCode == 200 } catch (e: IOException) { false } finally { conn.disconnect() }
    }
}
