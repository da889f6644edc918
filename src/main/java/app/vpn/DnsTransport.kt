package app.vpn

import android.content.Context
import android.os.Build
import app.model.PersistedVpnSession
import io.nekohasekai.libbox.ExchangeContext
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.LocalDNSTransport
import io.nekohasekai.libbox.SetupOptions
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

class DnsTransport : LocalDNSTransport {
    /**
     * Raw DNS messages need API 29+; below that, exchange answers with error code 2.
     */
    override fun raw(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    override fun exchange(ctx: ExchangeContext, message: ByteArray) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ctx.errorCode(2)
            return
        }
        // Blocks the libbox calling thread until the query coroutine finishes.
        runBlocking(block = RawDnsQueryCoroutine(ctx, message))
    }

    override fun lookup(ctx: ExchangeContext, network: String, domain: String) {
        runBlocking(block = DnsLookupCoroutine(ctx = ctx, domain = domain, network = network))
    }

    companion object {
        @Volatile
        var initialized = false

        /**
         * Separate instances; in this file delayer only bounds the session update in recover.
         */
        val primary = DnsTransport()
        val secondary = DnsTransport()
        val tertiary = DnsTransport()
        val delayer = DnsTransport()

        /**
         * Returns null for a missing, unreadable or non-numeric file and for values of zero or
         * less.
         */
        fun readRevokedTimestamp(context: Context): Long? {
            val now = System.currentTimeMillis()
            val timestamp =
                runCatching {
                    File(context.filesDir, "vpn-system-revoked")
                        .readText()
                        .trim()
                        .toLongOrNull()
                }.getOrNull()
            return timestamp?.takeIf { it > 0 }
        }

    }

    /**
     * A timeout or failure is passed to onError instead of thrown, so the caller's next step still
     * runs.
     */
    suspend fun awaitStopPreparation(
        timeoutMillis: Long,
        onError: (Throwable) -> Unit,
        block: suspend () -> Unit,
    ) {
        try {
            val completed =
                withTimeoutOrNull(timeoutMillis) {
                    block()
                    true
                }

            // completed is null only on timeout, because the block otherwise yields true.
            if (completed != true) {
                onError(IllegalStateException("VPN stop preparation timed out."))
            }
        } catch (e: Throwable) {
            // Cancellation must reach the caller; every other failure is reported.
            if (e is CancellationException) throw e
            onError(e)
        }
    }

    suspend fun recover(
        session: PersistedVpnSession,
        allowedByTraffic: Boolean,
        updateSession: CollectConfigContinuation,
        stopAndAlert: StopServiceContinuation,
        onError: FailureCallback,
    ) {
        val prepared =
            session.copy(
                recoveryPending = false,
                pendingCompensation = false,
                lastKnownState = if (allowedByTraffic) "recovery_blocked" else "disconnected",
            )
        // The update gets 500 ms; whether it fails or times out, stopAndAlert still runs when
        // traffic disallows recovery.
        delayer.awaitStopPreparation(500L, onError) { updateSession(prepared) }
        if (!allowedByTraffic) {
            stopAndAlert()
        }
    }

    fun initialize(context: Context) {
        if (initialized) return
        synchronized(this) {
            // The second check keeps two racing callers from both setting up libbox.
            if (initialized) return
            val applicationContext = context.applicationContext
            val baseDir = File(applicationContext.filesDir, "singbox")
            val workDir = File(applicationContext.filesDir, "singbox-ext")
            val tempDir = File(applicationContext.cacheDir, "singbox")

            baseDir.mkdirs()
            val externalBaseDir = applicationContext.getExternalFilesDir("singbox")
            // Any external copy is deleted on every first initialization.
            externalBaseDir?.deleteRecursively()
            workDir.mkdirs()
            tempDir.mkdirs()

            DefaultNetworkMonitor.start(applicationContext)
            // A tag such as "en-US" becomes "en_US".
            Libbox.setLocale(Locale.getDefault().toLanguageTag().replace("-", "_"))
            Libbox.setup(
                SetupOptions().apply {
                    basePath = baseDir.path
                    workingPath = workDir.path
                    tempPath = tempDir.path
                    fixAndroidStack = true
                    logMaxLines = 2000
                    debug = false
                },
            )
            Libbox.redirectStderr(File(workDir, "stderr.log").path)

            // Set last, so if setup throws, initialized stays false and a later call retries.
            initialized = true
        }
    }

    suspend fun stopWithRetry(
        measureTraffic: () -> Unit,
        describe: DisconnectingStatusPublisher,
        stopService: ServiceFlowCollector,
        onError: FailureCallback,
        timeoutMillis: Long,
    ) {
        // Traffic is measured before anything stops. Each step has its own timeout, so the worst
        // case is 2 × timeoutMillis, and the second step runs even if the first fails.
        measureTraffic()

        awaitStopPreparation(timeoutMillis, onError, describe)
        awaitStopPreparation(timeoutMillis, onError, stopService)
    }
}
