/*
 * Runs a three-phase network speed test (ping, then parallel download streams, then parallel
 * upload streams), scores the result, and keeps a newest-first history that is capped and backed
 * by a store. runTest runs the phases in order and reports progress through a callback, with a
 * fraction that climbs from 0 to 1 across fixed bands. Download and upload share
 * measureTimedBandwidthMbps. There, stream workers add the bytes they move to one shared
 * AtomicLong, and a sampler coroutine turns that counter into checkpoints and live speeds. Every
 * HTTP call goes through executeRequest, which turns OkHttp's asynchronous callback into a
 * cancellable suspension with its own clamped timeouts.
 */
package com.elteto.core.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.LiveSpeedSmoother
import com.elteto.core.model.PeakSpeedMeasurement
import com.elteto.core.model.SpeedTestConnectionContext
import com.elteto.core.model.SpeedTestIpInfo
import com.elteto.core.model.SpeedTestQualityInput
import com.elteto.core.model.SpeedTestQualityScorer
import com.elteto.core.model.SpeedTestResult
import com.elteto.core.model.ThroughputCheckpoint
import com.elteto.core.storage.SpeedTestHistoryStore
import java.io.IOException
import java.io.InterruptedIOException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import org.json.JSONObject

/**
 * Construction only builds the HTTP client and an empty history. Nothing is read from the store
 * until restore runs, and runTest prepends its result to whatever history is current at that
 * moment.
 */
class DefaultSpeedTestRepository(
    context: Context,
    private val store: SpeedTestHistoryStore,
    internal val dispatchers: AppDispatchers = AppDispatchers()
) : SpeedTestRepository {

    /**
     * The application context is kept rather than the one passed in, so a passed Activity is not
     * held for the repository's lifetime; it is used only to look up the connectivity service.
     */
    private val appContext: Context = context.applicationContext
    /**
     * Newest first and capped at MAX_HISTORY; it is replaced as a whole list by restore and
     * runTest, never mutated in place.
     */
    private val mutableHistory = MutableStateFlow<List<SpeedTestResult>>(emptyList())
    /**
     * These timeouts are only defaults. executeRequest builds a per-call copy that overrides all
     * four with a value clamped to 500–5000 ms.
     */
    private val speedTestHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(CONNECT_TIMEOUT_MS.toLong(), TimeUnit.MILLISECONDS)
        .readTimeout(MAX_TIMEOUT_MS.toLong(), TimeUnit.MILLISECONDS)
        .writeTimeout(MAX_TIMEOUT_MS.toLong(), TimeUnit.MILLISECONDS)
        .callTimeout(MAX_TIMEOUT_MS.toLong(), TimeUnit.MILLISECONDS)
        .build()

    override val history: StateFlow<List<SpeedTestResult>> = mutableHistory.asStateFlow()

    /**
     * The load runs on the IO dispatcher and the value is trimmed to MAX_HISTORY, so a store
     * holding 80 entries yields the first 50. Any in-memory history is replaced, not merged.
     */
    override suspend fun restore() {
        mutableHistory.value = withContext(dispatchers.io) { store.load().take(MAX_HISTORY) }
    }

    override suspend fun runTest(
        context: SpeedTestConnectionContext,
        onProgress: (SpeedTestProgress) -> Unit
    ): SpeedTestResult = withContext(dispatchers.io) {
        // A small nonzero fraction lets a progress bar move at once. The first ping update then
        // follows at 0.25 × 1/3 ≈ 0.083.
        emitProgress(onProgress, SpeedTestStage.PREPARING, 0.04f)
        // The phases run one after another, so the upload never competes with the download for
        // bandwidth. A failing check in any phase (no ping sample, zero bandwidth) throws out of
        // runTest before anything is saved.
        val pingMeasurements = runPingTest(onProgress)
        val downloadMbps = runDownloadTest(onProgress)
        val uploadMbps = runUploadTest(onProgress)
        // The score is computed from the unrounded ping figures. Only the stored result rounds
        // them.
        val qualityScore = SpeedTestQualityScorer.score(
            input = SpeedTestQualityInput(
                downloadMbps = downloadMbps,
                uploadMbps = uploadMbps,
                pingMs = pingMeasurements.latencyMs,
                jitterMs = pingMeasurements.jitterMs,
                packetLossPercent = pingMeasurements.packetLossPercent
            ),
            vpnConnected = context.vpnConnected
        )
        // Loss is rounded and clamped to 0–100, so one failed ping out of three (33.33…) is stored
        // as 33. When the connection context carries no network label, the label is detected from
        // the device's current non-VPN network.
        val result = SpeedTestResult(
            id = UUID.randomUUID().toString(),
            serverId = context.serverId,
            serverName = context.serverName,
            serverCountry = context.serverCountry,
            latencyMs = pingMeasurements.latencyMs.roundToInt(),
            jitterMs = pingMeasurements.jitterMs.roundToInt(),
            packetLossPercent = pingMeasurements.packetLossPercent.roundToInt().coerceIn(0, 100),
            downloadMbps = downloadMbps,
            uploadMbps = uploadMbps,
            qualityScore = qualityScore,
            testedAtEpochMillis = System.currentTimeMillis(),
            vpnConnected = context.vpnConnected,
            contextLabel = if (context.vpnConnected) "VPN" else "Direct",
            protocolDisplayName = context.protocolDisplayName,
            networkTypeLabel = context.networkTypeLabel ?: currentNetworkTypeLabel()
        )
        // The new result goes first. Once 50 results exist, the oldest one falls off the end.
        val updatedHistory = (listOf(result) + mutableHistory.value).take(MAX_HISTORY)
        // Saving happens before the flow is updated, so if save throws, observers never see a
        // result that was not persisted.
        store.save(updatedHistory)
        mutableHistory.value = updatedHistory
        result
    }

    /**
     * Returns null on any failure except coroutine cancellation, which is rethrown so that
     * cancelling the caller still works.
     */
    override suspend fun fetchIpInfo(): SpeedTestIpInfo? = withContext(dispatchers.io) {
        runCatching {
            executeRequest(
                request = Request.Builder()
                    .url(IP_INFO_API_URL)
                    .get()
                    .header("Accept", "application/json")
                    .header("Cache-Control", "no-cache")
                    .build(),
                timeoutMillis = CONNECT_TIMEOUT_MS
            ) { response ->
                check(response.isSuccessful) { "Unexpected IP info response: ${response.code}" }
                // A missing body becomes an empty string, which the next check turns into a
                // failure and so into a null result.
                val body = response.body?.string().orEmpty()
                check(body.isNotBlank()) { "Empty IP info response body" }
                // Malformed JSON throws here and also ends in null through getOrElse.
                JSONObject(body).toModel()
            }
        }.getOrElse { throwable ->
            if (throwable is CancellationException) throw throwable
            Log.w(TAG, "Failed to fetch IP info", throwable)
            null
        }
    }

    /**
     * Takes PING_SAMPLE_COUNT sequential HTTP round trips, spaced SAMPLE_INTERVAL_MS apart. A
     * failed sample is dropped and counts as lost. Latency is the mean, and jitter is the mean
     * absolute change between consecutive successful samples.
     */
    private suspend fun runPingTest(onProgress: (SpeedTestProgress) -> Unit): PingMeasurements {
        val startedAtNanos = System.nanoTime()
        val timeoutMillis = PING_TIMEOUT_MS
        Log.d(TAG, "Speed test stage ${SpeedTestStage.PING} started with samples=$PING_SAMPLE_COUNT timeout=${timeoutMillis}ms")
        // buildList collects only successful samples, so samples.size can be anywhere from zero up
        // to PING_SAMPLE_COUNT.
        val samples = buildList {
            repeat(PING_SAMPLE_COUNT) { index ->
                currentCoroutineContext().ensureActive()
                // Progress is reported before the request is made. With three samples the
                // fractions are about 0.083, 0.167 and 0.25.
                emitProgress(
                    onProgress = onProgress,
                    stage = SpeedTestStage.PING,
                    progressFraction = phaseProgress(
                        base = PING_PROGRESS_BASE,
                        range = PING_PROGRESS_RANGE,
                        progress = (index + 1).toDouble() / PING_SAMPLE_COUNT.toDouble()
                    )
                )
                // A timeout or HTTP error skips the sample without ending the loop. Only
                // cancellation escapes.
                runCatching {
                    measureHttpLatencyMillis(
                        endpoint = PING_API_URL,
                        timeoutMillis = timeoutMillis
                    )
                }.onSuccess { sample -> add(sample) }
                    .onFailure { throwable -> if (throwable is CancellationException) throw throwable }
                // No delay follows the last sample, so the phase ends as soon as the final request
                // does.
                if (index != PING_SAMPLE_COUNT - 1) {
                    delay(SAMPLE_INTERVAL_MS)
                }
            }
        }
        // Integer division truncates, so 1,999,999 ns reads as 1 ms. It is used only for logging.
        val completedInMillis = (System.nanoTime() - startedAtNanos).div(1_000_000L).coerceAtLeast(0L)
        if (samples.isEmpty()) {
            Log.w(TAG, "Speed test stage ${SpeedTestStage.PING} completed in ${completedInMillis}ms without successful samples")
        }
        // All three pings failing aborts the whole test here.
        check(samples.isNotEmpty()) { "Failed to reach the speed test target." }
        val latency = samples.average()
        // With samples 20, 30 and 25 ms the differences are 10 and 5, so jitter is 7.5. A single
        // sample gives no pairs, and the NaN average of an empty list becomes 0.
        val jitter = samples.zipWithNext { previous, current -> kotlin.math.abs(current - previous) }
            .average()
            .takeUnless { it.isNaN() } ?: 0.0
        // With three attempts and two successes: (3 − 2) × 100 / 3 ≈ 33.3 percent.
        val packetLoss = (PING_SAMPLE_COUNT - samples.size) * 100.0 / PING_SAMPLE_COUNT.toDouble()
        // The final ping update sits exactly at the download band's base of 0.25, so the bar does
        // not jump when the next phase starts.
        emitProgress(
            onProgress = onProgress,
            stage = SpeedTestStage.PING,
            progressFraction = PING_PROGRESS_BASE + PING_PROGRESS_RANGE,
            latencyMs = latency,
            jitterMs = jitter,
            packetLossPercent = packetLoss
        )
        Log.d(
            TAG,
            "Speed test stage ${SpeedTestStage.PING} completed in ${completedInMillis}ms latency=${latency.roundToInt()}ms " +
                "jitter=${jitter.roundToInt()}ms loss=${packetLoss.roundToInt()}%"
        )
        return PingMeasurements(
            latencyMs = latency,
            jitterMs = jitter,
            packetLossPercent = packetLoss
        )
    }

    /**
     * Eight streams for 6 s. The final progress uses UPLOAD_PROGRESS_BASE (0.70), which equals the
     * download base plus its range, so the bar ends precisely where upload begins.
     */
    private suspend fun runDownloadTest(onProgress: (SpeedTestProgress) -> Unit): Double =
        measureTimedBandwidthMbps(
            stage = SpeedTestStage.DOWNLOAD,
            streamCount = DOWNLOAD_STREAM_COUNT,
            timeBudgetMillis = DOWNLOAD_TIME_BUDGET_MS,
            measurement = DOWNLOAD_MEASUREMENT,
            progressBase = DOWNLOAD_PROGRESS_BASE,
            progressRange = DOWNLOAD_PROGRESS_RANGE,
            onProgress = onProgress,
            onSampleProgress = { speedMbps, progress ->
                emitProgress(
                    onProgress = onProgress,
                    stage = SpeedTestStage.DOWNLOAD,
                    progressFraction = progress,
                    currentSpeedMbps = speedMbps,
                    downloadMbps = speedMbps
                )
            },
            onFinalProgress = { speedMbps ->
                emitProgress(
                    onProgress = onProgress,
                    stage = SpeedTestStage.DOWNLOAD,
                    progressFraction = UPLOAD_PROGRESS_BASE,
                    currentSpeedMbps = speedMbps,
                    downloadMbps = speedMbps
                )
            },
            streamWorker = { streamIndex, deadlineNanos, byteCounter ->
                measureDownloadStream(
                    streamIndex = streamIndex,
                    deadlineNanos = deadlineNanos,
                    byteCounter = byteCounter
                )
            }
        )

    /**
     * Four streams for 4.5 s. The stream index is ignored because every upload posts the same
     * payload to the same URL. The final progress is 1, completing the bar.
     */
    private suspend fun runUploadTest(onProgress: (SpeedTestProgress) -> Unit): Double =
        measureTimedBandwidthMbps(
            stage = SpeedTestStage.UPLOAD,
            streamCount = UPLOAD_STREAM_COUNT,
            timeBudgetMillis = UPLOAD_TIME_BUDGET_MS,
            measurement = UPLOAD_MEASUREMENT,
            progressBase = UPLOAD_PROGRESS_BASE,
            progressRange = UPLOAD_PROGRESS_RANGE,
            onProgress = onProgress,
            onSampleProgress = { speedMbps, progress ->
                emitProgress(
                    onProgress = onProgress,
                    stage = SpeedTestStage.UPLOAD,
                    progressFraction = progress,
                    currentSpeedMbps = speedMbps,
                    uploadMbps = speedMbps
                )
            },
            onFinalProgress = { speedMbps ->
                emitProgress(
                    onProgress = onProgress,
                    stage = SpeedTestStage.UPLOAD,
                    progressFraction = 1f,
                    currentSpeedMbps = speedMbps,
                    uploadMbps = speedMbps
                )
            },
            streamWorker = { _, deadlineNanos, byteCounter ->
                measureUploadStream(
                    deadlineNanos = deadlineNanos,
                    byteCounter = byteCounter
                )
            }
        )

    /**
     * Both phases share the same flow: start the workers against a shared deadline, sample the
     * byte counter every SAMPLE_INTERVAL_MS for live speeds, then summarize every checkpoint into
     * one figure. Workers must add each transferred byte to byteCounter, because that counter is
     * the only source of the result.
     */
    private suspend fun measureTimedBandwidthMbps(
        stage: SpeedTestStage,
        streamCount: Int,
        timeBudgetMillis: Long,
        measurement: PeakSpeedMeasurement,
        progressBase: Float,
        progressRange: Float,
        onProgress: (SpeedTestProgress) -> Unit,
        onSampleProgress: (Double, Float) -> Unit,
        onFinalProgress: (Double) -> Unit,
        streamWorker: suspend (streamIndex: Int, deadlineNanos: Long, byteCounter: AtomicLong) -> Unit
    ): Double = supervisorScope {
        // One counter for all streams. Each checkpoint records the combined total, so per-stream
        // splits are never known.
        val byteCounter = AtomicLong(0L)
        val startedAtNanos = System.nanoTime()
        // Example: budget 6000 ms gives a deadline 6,000,000,000 ns after start. Workers compare
        // System.nanoTime against it themselves.
        val deadlineNanos = startedAtNanos + timeBudgetMillis * 1_000_000L
        // The zero checkpoint gives summarize an origin, even if no sample is ever taken.
        val checkpoints = mutableListOf(ThroughputCheckpoint(elapsedSeconds = 0.0, totalBytes = 0L))
        // The smoother receives the phase's display cap.
        val smoother = LiveSpeedSmoother(measurement.displayCapMbps)
        Log.d(
            TAG,
            "Speed test stage $stage started with streams=$streamCount budget=${timeBudgetMillis}ms sample/final interval=${SAMPLE_INTERVAL_MS}ms"
        )
        // The sampler is a sibling of the workers in this scope and keeps ticking until
        // cancelAndJoin below. It reads the counter without pausing the workers.
        val sampler = launch {
            var lastCheckpoint = checkpoints.first()
            // Delaying first means no sample is taken at time zero. The first checkpoint lands
            // after roughly 120 ms.
            while (isActive) {
                delay(SAMPLE_INTERVAL_MS)
                val currentCheckpoint = ThroughputCheckpoint(
                    elapsedSeconds = elapsedSeconds(startedAtNanos),
                    totalBytes = byteCounter.get()
                )
                checkpoints += currentCheckpoint
                // The live figure eases toward each interval's rate rather than jumping with it.
                val sampleSpeedMbps = smoother.next(calculateDeltaMbps(lastCheckpoint, currentCheckpoint))
                // Progress follows elapsed time rather than bytes. For download, 3 s of 6 gives
                // 0.25 + 0.45 × 0.5 = 0.475, and overshooting the budget is clamped to the band's
                // end.
                val progress = phaseProgress(
                    base = progressBase,
                    range = progressRange,
                    progress = currentCheckpoint.elapsedSeconds / (timeBudgetMillis.toDouble() / 1_000.0)
                )
                onSampleProgress(sampleSpeedMbps, progress)
                lastCheckpoint = currentCheckpoint
                Log.d(
                    TAG,
                    "Speed test stage $stage sample=${sampleSpeedMbps.roundToInt()}Mbps " +
                        "elapsed=${currentCheckpoint.elapsedSeconds.roundToInt()}s bytes=${currentCheckpoint.totalBytes}"
                )
            }
        }

        // A backstop past the budget: if it fires, the bytes counted so far are still summarized.
        withTimeoutOrNull(timeBudgetMillis + PHASE_EXECUTION_GRACE_MS) {
            // coroutineScope waits for every worker, so the phase lasts as long as the slowest
            // stream or until the outer timeout cancels them all.
            coroutineScope {
                repeat(streamCount) { streamIndex ->
                    launch {
                        streamWorker(streamIndex, deadlineNanos, byteCounter)
                    }
                }
            }
        }

        // The sampler is stopped before the final checkpoint, so the list is no longer written
        // meanwhile and no sample progress is emitted after onFinalProgress.
        sampler.cancelAndJoin()
        // The closing checkpoint captures bytes counted after the sampler's last tick, including
        // any from a batch the deadline cut short.
        checkpoints += ThroughputCheckpoint(elapsedSeconds = elapsedSeconds(startedAtNanos), totalBytes = byteCounter.get())
        // The phase's figure is its best stable window past the warm-up, capped for display.
        val summary = measurement.summarize(checkpoints)
        // A phase that moved no bytes fails instead of reporting 0 Mbps.
        check(summary.displayMbps > 0.0) { "Failed to measure bandwidth for the speed test." }
        // The final callback is skipped when the check above throws, so a failed phase sends no
        // closing progress update.
        onFinalProgress(summary.displayMbps)
        Log.d(
            TAG,
            "Speed test stage $stage completed displayMbps=${summary.displayMbps.roundToInt()} " +
                "bytes=${byteCounter.get()} elapsed=${checkpoints.last().elapsedSeconds.roundToInt()}s"
        )
        summary.displayMbps
    }

    /**
     * Requests a DOWNLOAD_REQUEST_BYTES body over and over, counting bytes as they arrive, until
     * the deadline passes or the coroutine stops. Any non-cancellation failure ends only this
     * stream; the phase continues with the others.
     */
    private suspend fun measureDownloadStream(
        streamIndex: Int,
        deadlineNanos: Long,
        byteCounter: AtomicLong
    ) {
        // The Job is captured here because the read loop runs inside executeRequest's
        // non-suspending block, where currentCoroutineContext cannot be called.
        val job = currentCoroutineContext().job

        while (true) {
            // This is checked before each new request. A body that finishes early is followed by
            // another request while time remains.
            if (!currentCoroutineContext().isActive || System.nanoTime() >= deadlineNanos) {
                return
            }
            // The timeout shrinks toward the deadline but never drops below 500 ms. So a request
            // started with 100 ms left may still run up to 500 ms, and withTimeoutOrNull's grace
            // period bounds that overrun.
            val requestTimeoutMillis = remainingMillis(deadlineNanos)

            // nanoTime and the stream index in the query make every request URL distinct, even
            // across eight streams started together.
            val request = Request.Builder()
                .url("$DOWNLOAD_API_URL?bytes=$DOWNLOAD_REQUEST_BYTES&seed=${System.nanoTime()}-${streamIndex}")
                .get()
                .header("Cache-Control", "no-cache")
                .build()

            runCatching {
                executeRequest(
                    request = request,
                    timeoutMillis = requestTimeoutMillis
                ) { response ->
                    check(response.isSuccessful) { "Unexpected download response: ${response.code}" }
                    val body = response.body ?: throw IllegalStateException("Empty download response body")
                    // This loop runs on OkHttp's callback thread. Stopping on the deadline or an
                    // inactive job closes the stream early, and use plus the response's own use
                    // release the connection.
                    body.byteStream().use { input ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        while (job.isActive && System.nanoTime() < deadlineNanos) {
                            val read = input.read(buffer)
                            // read returns -1 at the end of the body. The loop then exits
                            // normally, and the outer loop decides whether to start another
                            // request.
                            if (read <= 0) break
                            byteCounter.addAndGet(read.toLong())
                        }
                    }
                }
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                // A timeout (InterruptedIOException) or a failure after the deadline is the
                // expected end of a stream and is not logged.
                if (throwable is InterruptedIOException || System.nanoTime() >= deadlineNanos) {
                    return
                }
                Log.w(TAG, "Download stream $streamIndex failed", throwable)
                return
            }
        }
    }

    /**
     * Posts the same payload in sequential batches until the deadline. The counting body feeds the
     * shared counter as it writes.
     */
    private suspend fun measureUploadStream(
        deadlineNanos: Long,
        byteCounter: AtomicLong
    ) {
        // One 4,000,000-byte array is allocated per stream and reused for every batch, filled with
        // a constant byte value.
        val payload = ByteArray(UPLOAD_REQUEST_BYTES) { 0x5A }
        while (currentCoroutineContext().isActive && System.nanoTime() < deadlineNanos) {
            val timeoutMillis = remainingMillis(deadlineNanos)
            // Bytes are counted as they are written, so a batch cut short by the deadline still
            // contributes what it sent. A batch that fails or times out ends this stream.
            val uploaded = uploadFixedLengthBatch(UPLOAD_API_URL, payload, byteCounter, timeoutMillis)
            // A false result covers both timeouts and errors. Either way the stream stops without
            // retrying.
            if (!uploaded) {
                break
            }
        }
    }

    /**
     * Writes the payload in DEFAULT_BUFFER_SIZE (8192-byte) chunks and adds each chunk to the
     * counter once it is written. 4,000,000 bytes make 488 full chunks plus a final 2,304-byte
     * chunk.
     */
    private fun countingRequestBody(payload: ByteArray, byteCounter: AtomicLong): RequestBody =
        object : RequestBody() {
            override fun contentType() = OCTET_STREAM_MEDIA_TYPE
            override fun contentLength(): Long = payload.size.toLong()
            // Being one-shot tells OkHttp not to resend the body on retry, so bytes are not
            // counted twice by a replayed write.
            override fun isOneShot(): Boolean = true
            override fun writeTo(sink: BufferedSink) {
                var offset = 0
                while (offset < payload.size) {
                    val count = min(DEFAULT_BUFFER_SIZE, payload.size - offset)
                    sink.write(payload, offset, count)
                    // Flushing after every chunk pushes bytes out of Okio's buffer before they are
                    // counted, which keeps the counter close to what has actually been sent.
                    sink.flush()
                    byteCounter.addAndGet(count.toLong())
                    offset += count
                }
            }
        }

    /**
     * Returns true only when the server answered with a success code. Failures become false,
     * except cancellation, which is rethrown.
     */
    private suspend fun uploadFixedLengthBatch(
        uploadUrl: String,
        body: ByteArray,
        byteCounter: AtomicLong,
        timeoutMillis: Int
    ): Boolean {
        val request = Request.Builder()
            .url(uploadUrl)
            .post(countingRequestBody(body, byteCounter))
            .header("Cache-Control", "no-cache")
            .build()
        return runCatching {
            executeRequest(
                request = request,
                timeoutMillis = timeoutMillis
            ) { response ->
                check(response.isSuccessful) { "Unexpected upload response: ${response.code}" }
                // The response body is drained before the batch counts as completed.
                response.body?.bytes()
                // Reaching this value means the whole payload was written and the response was
                // read.
                true
            }
        }.getOrElse { throwable ->
            if (throwable is CancellationException) throw throwable
            // A timeout returns false without a log entry, because a batch cut off near the
            // deadline is routine.
            if (throwable is InterruptedIOException) {
                return false
            }
            Log.w(TAG, "Upload stream failed for $uploadUrl", throwable)
            false
        }
    }

    /**
     * The timer starts before the call is enqueued and stops in the response callback. The figure
     * therefore includes queuing and any connection setup, not just network round-trip time.
     */
    private suspend fun measureHttpLatencyMillis(
        endpoint: String,
        timeoutMillis: Int
    ): Double {
        val request = Request.Builder()
            .url(endpoint)
            .get()
            .header("Cache-Control", "no-cache")
            .build()
        // Built after the request and client setup, so that work is left out of the measurement.
        val startedAtNanos = System.nanoTime()
        return executeRequest(
            request = request,
            timeoutMillis = timeoutMillis
        ) { response ->
            check(response.isSuccessful) { "Unexpected ping response: ${response.code}" }
            // The one-byte body is closed without being read. Whole milliseconds are kept and
            // rounded down with a floor of 1, so a 37.9 ms response reads 37 and a sub-millisecond
            // one reads 1.
            response.body?.close()
            (System.nanoTime() - startedAtNanos).div(1_000_000L)
                .coerceAtLeast(1L)
                .toDouble()
        }
    }

    /**
     * Wi-Fi is checked before cellular and ethernet, so a network that reports several transports
     * is labelled by the first match. A missing connectivity service or no usable network gives
     * "Unknown".
     */
    private fun currentNetworkTypeLabel(): String {
        val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NETWORK_TYPE_UNKNOWN
        val capabilities = activeNonVpnCapabilities(connectivityManager) ?: return NETWORK_TYPE_UNKNOWN
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NETWORK_TYPE_WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NETWORK_TYPE_CELLULAR
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NETWORK_TYPE_ETHERNET
            else -> NETWORK_TYPE_OTHER
        }
    }

    @Suppress("DEPRECATION")
    private fun activeNonVpnCapabilities(connectivityManager: ConnectivityManager): NetworkCapabilities? {
        val activeCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (activeCapabilities != null &&
            !activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
            activeCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        ) {
            return activeCapabilities
        }
        return connectivityManager.allNetworks.asSequence()
            .mapNotNull { network -> connectivityManager.getNetworkCapabilities(network) }
            .firstOrNull { capabilities ->
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            }
    }

    /**
     * Clamps the time left to 500–5000 ms. With 6 s left it returns 5000, and past the deadline it
     * still returns 500, because the difference is clamped before the conversion to Int.
     */
    private fun remainingMillis(deadlineNanos: Long): Int =
        ((deadlineNanos - System.nanoTime()) / 1_000_000L)
            .coerceAtLeast(MIN_TIMEOUT_MS)
            .coerceAtMost(MAX_TIMEOUT_MS.toLong())
            .toInt()

    /**
     * Clamped at zero so the result is never negative.
     */
    private fun elapsedSeconds(startedAtNanos: Long): Double =
        (System.nanoTime() - startedAtNanos).coerceAtLeast(0L) / 1_000_000_000.0

    /**
     * Example: 1,500,000 bytes in 0.12 s is 12,000,000 bits / 0.12 / 1e6 = 100 Mbps. A zero or
     * negative change in bytes or time returns 0 rather than dividing.
     */
    private fun calculateDeltaMbps(previous: ThroughputCheckpoint, current: ThroughputCheckpoint): Double {
        val deltaBytes = current.totalBytes - previous.totalBytes
        val deltaSeconds = current.elapsedSeconds - previous.elapsedSeconds
        if (deltaBytes <= 0L || deltaSeconds <= 0.0) return 0.0
        return (deltaBytes.toDouble() * 8.0) / deltaSeconds / 1_000_000.0
    }

    /**
     * The input is clamped to 0–1 first, so the result always stays within base to base + range.
     */
    private fun phaseProgress(base: Float, range: Float, progress: Double): Float {
        val normalized = progress.coerceIn(0.0, 1.0).toFloat()
        return base + (range * normalized)
    }

    /**
     * Defaults leave each phase's figures null, so an update carries only the values that phase
     * knows.
     */
    private fun emitProgress(
        onProgress: (SpeedTestProgress) -> Unit,
        stage: SpeedTestStage,
        progressFraction: Float,
        currentSpeedMbps: Double = 0.0,
        latencyMs: Double? = null,
        jitterMs: Double? = null,
        packetLossPercent: Double? = null,
        downloadMbps: Double? = null,
        uploadMbps: Double? = null
    ) {
        onProgress(
            SpeedTestProgress(
                stage = stage,
                progressFraction = progressFraction,
                currentSpeedMbps = currentSpeedMbps,
                latencyMs = latencyMs,
                jitterMs = jitterMs,
                packetLossPercent = packetLossPercent,
                downloadMbps = downloadMbps,
                uploadMbps = uploadMbps
            )
        )
    }

    /**
     * Adapts OkHttp's asynchronous enqueue to a suspension. The block runs on OkHttp's callback
     * thread with the response, which is closed afterwards. Its result or exception resumes the
     * caller, and cancelling the caller cancels the call.
     */
    private suspend fun <T> executeRequest(
        request: Request,
        timeoutMillis: Int,
        block: (Response) -> T
    ): T {
        // Example: 12,000 is clamped to 5000 and 100 is clamped to 500.
        val effectiveTimeoutMillis = timeoutMillis.coerceAtLeast(MIN_TIMEOUT_MS.toInt()).coerceAtMost(MAX_TIMEOUT_MS)
        // newBuilder shares the base client's connection pool and dispatcher, so per-call timeouts
        // do not cost new connections. The connect timeout never exceeds the overall timeout.
        val timedClient = speedTestHttpClient.newBuilder()
            .connectTimeout(min(CONNECT_TIMEOUT_MS, effectiveTimeoutMillis).toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(effectiveTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(effectiveTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            .callTimeout(effectiveTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            .build()
        val call = timedClient.newCall(request)
        val isCallFinished = AtomicBoolean(false)
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation {
                if (!isCallFinished.get()) {
                    call.cancel()
                }
            }
            // Both callbacks set the flag first, so a cancellation arriving after completion does
            // not cancel an already finished call.
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    isCallFinished.set(true)
                    continuation.resumeWithExceptionIgnoringCancellation(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    isCallFinished.set(true)
                    try {
                        // An exception from the block, such as a failed check or a read error,
                        // resumes the caller with that exception instead of escaping on OkHttp's
                        // thread.
                        val value = response.use { block(it) }
                        continuation.resumeIgnoringCancellation(value)
                    } catch (throwable: Throwable) {
                        continuation.resumeWithExceptionIgnoringCancellation(throwable)
                    }
                }
            })
        }
    }

    /**
     * Does nothing if the continuation was already cancelled or resumed. runCatching absorbs an
     * exception if its state changes between the check and the resume.
     */
    private fun <T> CancellableContinuation<in T>.resumeIgnoringCancellation(value: T) {
        if (!isActive) return
        runCatching { resume(value) }
    }

    /**
     * Mirrors resumeIgnoringCancellation for the failure path, so a late failure after
     * cancellation is dropped.
     */
    private fun <T> CancellableContinuation<in T>.resumeWithExceptionIgnoringCancellation(throwable: Throwable) {
        if (!isActive) return
        runCatching { resumeWithException(throwable) }
    }

    /**
     * Blank city or country strings become null. For org, the text after the first space is kept,
     * or the whole trimmed string if there is no space: "AB Example Net" becomes "Example Net".
     */
    private fun JSONObject.toModel(): SpeedTestIpInfo = SpeedTestIpInfo(
        ip = optString("ip"),
        city = optString("city").ifBlank { null },
        countryCode = optString("country").ifBlank { null },
        org = optString("org")?.trim()?.substringAfter(' ', optString("org").trim())?.ifBlank { null }
    )

    /**
     * Holds unrounded values. runTest rounds them only when building the stored result.
     */
    private data class PingMeasurements(
        val latencyMs: Double,
        val jitterMs: Double,
        val packetLossPercent: Double
    )

    /**
     * The three progress bands are contiguous: ping covers 0–0.25, download 0.25–0.70 and upload
     * 0.70–1.0.
     */
    private companion object {
        private const val MAX_HISTORY = 50
        private const val TAG = "SpeedTestRepository"
        private const val CONNECT_TIMEOUT_MS = 4_000
        private const val READ_TIMEOUT_MS = 4_000
        private const val MIN_TIMEOUT_MS = 500L
        private const val MAX_TIMEOUT_MS = 5_000
        private const val PING_TIMEOUT_MS = 2_500
        // Also the denominator for packet loss, so each missed sample costs 100/3 percent.
        private const val PING_SAMPLE_COUNT = 3
        private const val PING_PROGRESS_BASE = 0f
        private const val PING_PROGRESS_RANGE = 0.25f
        private const val DOWNLOAD_PROGRESS_BASE = 0.25f
        private const val DOWNLOAD_PROGRESS_RANGE = 0.45f
        private const val UPLOAD_PROGRESS_BASE = 0.70f
        private const val UPLOAD_PROGRESS_RANGE = 0.30f
        private const val DOWNLOAD_STREAM_COUNT = 8
        private const val UPLOAD_STREAM_COUNT = 4
        private const val DOWNLOAD_TIME_BUDGET_MS = 6_000L
        private const val UPLOAD_TIME_BUDGET_MS = 4_500L
        // Shared by the ping spacing and the sampler tick, so the live speed updates roughly eight
        // times a second.
        private const val SAMPLE_INTERVAL_MS = 120L
        private const val DOWNLOAD_REQUEST_BYTES = 10_000_000
        private const val UPLOAD_REQUEST_BYTES = 4_000_000
        private const val DOWNLOAD_API_URL = "https://speed.cloudflare.com/__down"
        // Asks the download endpoint for a single byte, so the size of the transfer adds almost
        // nothing to the measured time.
        private const val PING_API_URL = "$DOWNLOAD_API_URL?bytes=1"
        private const val UPLOAD_API_URL = "https://speed.cloudflare.com/__up"
        private const val IP_INFO_API_URL = "https://ipinfo.io/json"
        private const val NETWORK_TYPE_WIFI = "WiFi"
        private const val NETWORK_TYPE_CELLULAR = "Cellular"
        private const val NETWORK_TYPE_ETHERNET = "Ethernet"
        private const val NETWORK_TYPE_OTHER = "Other"
        private const val NETWORK_TYPE_UNKNOWN = "Unknown"
        private const val DISPLAY_CAP_MBPS = 1_000.0
        // Added to each phase's budget in withTimeoutOrNull. Download workers still running 6.5 s
        // after the phase starts are cancelled.
        internal const val PHASE_EXECUTION_GRACE_MS = 500L
        val OCTET_STREAM_MEDIA_TYPE = "application/octet-stream".toMediaType()
        // Passed to summarize for each download phase: 0.8 s of warm-up and a 0.8 s stable window,
        // with the result capped at DISPLAY_CAP_MBPS.
        val DOWNLOAD_MEASUREMENT = PeakSpeedMeasurement(
            warmupDurationSeconds = 0.8,
            stableWindowSeconds = 0.8,
            displayCapMbps = DISPLAY_CAP_MBPS
        )
        // Upload uses a slightly shorter warm-up, 0.7 s, with the same window and cap.
        val UPLOAD_MEASUREMENT = PeakSpeedMeasurement(
            warmupDurationSeconds = 0.7,
            stableWindowSeconds = 0.8,
            displayCapMbps = DISPLAY_CAP_MBPS
        )
    }
}
