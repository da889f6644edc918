/*
 * Runs a connection test for one request and turns it into a scored, stored history entry. It
 * reports the preparing phase and takes latency, jitter and loss from the owner's test. It then
 * runs a download stage and an upload stage, one after the other, each in its own coroutine scope.
 * Non-negative copies of the five measurements are mapped to sub-scores through breakpoint tables,
 * then weighted, reduced by penalties and clamped. The result is put at the front of the owner's
 * history, which is written to the store before the in-memory value changes.
 */
package app.billing

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.model.SpeedTestConnectionContext
import app.model.SpeedTestResult
import app.model.interpolatePoints
import app.model.interpolatePointsFallback
import app.session2.DelegatingInvoker
import app.storage.WriteCacheSuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.util.UUID
import kotlin.math.roundToInt

/** Выполняет замер скорости, оценивает соединение и сохраняет результат в истории. */
class ConnectionQualityTask(
    private val owner: SpeedTestRepository,
    private val request: DelegatingInvoker,
    private val settings: SpeedTestConnectionContext
) {
    /**
     * The VPN flag from the settings picks the latency and jitter tables and the set of weights
     * and penalties, so the same raw numbers score differently on and off a VPN.
     */
    suspend fun run(): SpeedTestResult {
        owner.reportProgress(request, SpeedTestPhase.PREPARING, 0.04f)
        // Latency, jitter and loss come only from this call, while the two stages below supply
        // download and upload.
        val rawResult = owner.runSpeedTest(request)
        // The stages run in sequence, because each coroutineScope returns only after its block
        // finishes; download gets 6000L and 8 where upload gets 4500L and 4.
        val download = coroutineScope(
            SpeedTestStage(
                6000L,
                SpeedTestPhase.DOWNLOAD,
                8,
                owner,
                request,
                0.25f,
                SpeedTestRepository.highThreshold,
                ProgressCallback(owner, request, 1),
                UploadDownloadProgress(owner, request, 1),
                0.45f,
                RetryCounterContinuation(owner)
            )
        )
        val upload = coroutineScope(
            SpeedTestStage(
                4500L,
                SpeedTestPhase.UPLOAD,
                4,
                owner,
                request,
                0.7f,
                SpeedTestRepository.lowThreshold,
                ProgressCallback(owner, request, 0),
                UploadDownloadProgress(owner, request, 0),
                0.3f,
                LatencyTickLambda(owner)
            )
        )
        // Clamping keeps negative measurements out of the score tables, but the stored result
        // still holds the unclamped download and upload.
        val safeDownload = Math.max(0.0, download)
        val safeUpload = Math.max(0.0, upload)
        val safeLatency = Math.max(0.0, rawResult.latency)
        val safeJitter = Math.max(0.0, rawResult.jitter)
        val safeLoss = Math.max(0.0, rawResult.loss)
        val downloadScore = interpolatePoints(
            safeDownload,
            listOf(
                Pair(0.0, 0.0),
                Pair(5.0, 18.0),
                Pair(10.0, 30.0),
                Pair(20.0, 44.0),
                Pair(35.0, 58.0),
                Pair(50.0, 68.0),
                Pair(75.0, 78.0),
                Pair(100.0, 86.0),
                Pair(200.0, 93.0),
                Pair(400.0, 97.0),
                Pair(1000.0, 100.0)
            )
        )
        val uploadScore = interpolatePoints(
            safeUpload,
            listOf(
                Pair(0.0, 0.0),
                Pair(2.0, 18.0),
                Pair(5.0, 36.0),
                Pair(10.0, 52.0),
                Pair(20.0, 68.0),
                Pair(35.0, 80.0),
                Pair(50.0, 88.0),
                Pair(100.0, 95.0),
                Pair(250.0, 100.0)
            )
        )
        val isVpn = settings.vpnConnected
        // The VPN table pairs 400 ms with 68, while the direct table pairs it with 8, so the same
        // latency costs less on a VPN.
        val latencyPoints = if (isVpn) {
            listOf(
                Pair(50.0, 100.0),
                Pair(100.0, 94.0),
                Pair(200.0, 84.0),
                Pair(400.0, 68.0),
                Pair(600.0, 50.0),
                Pair(800.0, 30.0),
                Pair(1200.0, 8.0)
            )
        } else {
            listOf(
                Pair(20.0, 100.0),
                Pair(35.0, 96.0),
                Pair(50.0, 90.0),
                Pair(80.0, 78.0),
                Pair(120.0, 62.0),
                Pair(180.0, 42.0),
                Pair(250.0, 24.0),
                Pair(400.0, 8.0)
            )
        }
        val jitterPoints = if (isVpn) {
            listOf(
                Pair(10.0, 100.0),
                Pair(30.0, 92.0),
                Pair(80.0, 78.0),
                Pair(150.0, 60.0),
                Pair(300.0, 38.0),
                Pair(500.0, 18.0),
                Pair(800.0, 4.0)
            )
        } else {
            listOf(
                Pair(3.0, 100.0),
                Pair(8.0, 93.0),
                Pair(15.0, 84.0),
                Pair(25.0, 70.0),
                Pair(40.0, 54.0),
                Pair(60.0, 34.0),
                Pair(100.0, 12.0)
            )
        }
        // Loss uses one table for both connection kinds, pairing 0 with 100 and 15 or more with 0.
        val lossPoints = listOf(
            Pair(0.0, 100.0),
            Pair(0.5, 96.0),
            Pair(1.0, 90.0),
            Pair(2.0, 74.0),
            Pair(3.0, 60.0),
            Pair(5.0, 40.0),
            Pair(8.0, 18.0),
            Pair(15.0, 0.0)
        )
        val latencyScore = interpolatePointsFallback(safeLatency, latencyPoints)
        val jitterScore = interpolatePointsFallback(safeJitter, jitterPoints)
        val lossScore = interpolatePointsFallback(safeLoss, lossPoints)
        // Both weight sets sum to 1.0, so the score is a weighted average of the five sub-scores;
        // on a direct connection, download at 50 with the rest at 80 gives 0.4*50 + 0.6*80 = 68.
        val score = if (isVpn) {
            0.48 * downloadScore + 0.2 * uploadScore + 0.14 * latencyScore + 0.06 * jitterScore + 0.12 * lossScore
        } else {
            0.4 * downloadScore + 0.15 * uploadScore + 0.22 * latencyScore + 0.1 * jitterScore + 0.13 * lossScore
        }
        // On a VPN only loss adds a penalty: 14 at 5 or more, 8 at 3 or more.
        val penalty = if (isVpn) {
            when {
                safeLoss >= 5.0 -> 14.0
                safeLoss >= 3.0 -> 8.0
                else -> 0.0
            }
        } else {
            // On a direct connection the penalties add up across loss, latency and jitter; loss 4,
            // latency 200 ms and jitter 65 ms give 10 + 8 + 10 = 28.
            var lossPenalty = when {
                safeLoss >= 5.0 -> 18.0
                safeLoss >= 3.0 -> 10.0
                else -> 0.0
            }
            if (safeLatency >= 250.0) {
                lossPenalty += 14.0
            } else if (safeLatency >= 180.0) {
                lossPenalty += 8.0
            }
            if (safeJitter >= 60.0) {
                // This branch yields the sum without changing lossPenalty, and that sum is the
                // value of the whole else block; the 40 ms branch adds 5 in place and returns
                // lossPenalty.
                lossPenalty + 10.0
            } else {
                if (safeJitter >= 40.0) {
                    lossPenalty += 5.0
                }
                lossPenalty
            }
        }
        // Rounding comes before clamping, so 71.6 minus 28 is 43.6, stored as 44, and any penalty
        // larger than the score gives 0.
        val totalScore = (score - penalty).roundToInt().coerceIn(0, 100)
        val resultId = UUID.randomUUID().toString()
        // Latency and jitter are rounded from the raw values, and loss is also clamped to 0..100.
        val latencyMs = rawResult.latency.roundToInt()
        val jitterMs = rawResult.jitter.roundToInt()
        val lossPct = rawResult.loss.roundToInt().coerceIn(0, 100)
        val testedAt = System.currentTimeMillis()
        val connectionLabel = if (isVpn) "VPN" else "Direct"
        // A label from the settings wins; otherwise the system connectivity service is asked, and
        // a missing service gives "Unknown".
        val validatedNetworkType = settings.networkTypeLabel ?: run {
            val cm = owner.appContext.getSystemService("connectivity") as? ConnectivityManager
            if (cm != null) {
                val activeCaps = cm.getNetworkCapabilities(cm.activeNetwork)
                // If there is no active network, or it is a VPN, or it lacks internet capability,
                // the first non-VPN network with internet capability is used, so the label names
                // the underlying transport.
                val validatedCaps = if (activeCaps == null || activeCaps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || !activeCaps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    cm.allNetworks.asSequence()
                        .mapNotNull { cm.getNetworkCapabilities(it) }
                        .firstOrNull { it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && !it.hasTransport(NetworkCapabilities.TRANSPORT_VPN) }
                } else {
                    activeCaps
                }
                when {
                    // The checks run in order, so a network that reports both Wi-Fi and cellular
                    // is labelled "WiFi".
                    validatedCaps == null -> "Unknown"
                    validatedCaps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
                    validatedCaps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
                    validatedCaps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
                    else -> "Other"
                }
            } else {
                "Unknown"
            }
        }
        val speedTestResult = SpeedTestResult(
            resultId,
            settings.serverId,
            settings.serverName,
            settings.serverCountry,
            latencyMs,
            jitterMs,
            lossPct,
            download,
            upload,
            totalScore,
            testedAt,
            isVpn,
            connectionLabel,
            settings.protocolDisplayName,
            validatedNetworkType
        )
        // The new result goes first and the list is cut to 50 entries, dropping the oldest.
        val history = (listOf(speedTestResult) + owner.scope.value).take(50)
        // The write to the store on the IO dispatcher finishes before the shared value is
        // replaced, so if it throws, the in-memory history stays as it was.
        withContext(Dispatchers.IO, WriteCacheSuspend(owner.store, history))
        owner.scope.value = history
        return speedTestResult
    }
}
