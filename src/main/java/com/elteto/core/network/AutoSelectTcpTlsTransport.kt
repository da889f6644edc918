/*
 * Checks whether a host and port answer as a TLS server, giving true when a handshake completes or
 * fails only during certificate checks, and false on timeout, empty resolution, a full worker
 * queue or every address failing. The suspending probe resolves the host (numeric literals skip
 * the resolver) and hands a blocking worker to a shared pool, then suspends until that worker
 * resumes it. Each socket the worker opens is registered in a per-probe ProbeSockets holder, which
 * the cancellation handler closes, so a blocked connect or handshake ends by having its socket
 * closed. One timeout bounds the whole probe and also serves as the connect and read timeout.
 */
package com.elteto.core.network

import com.elteto.core.model.AutoSelectProbe
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.security.cert.CertificateException
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import kotlin.coroutines.resume
import kotlin.ranges.coerceAtMost
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

internal class AutoSelectTcpTlsTransport(
    private val resolve: suspend (String) -> List<InetAddress>,
    private val socketFactory: () -> Socket,
    private val tlsFactory: (Socket, String, Int) -> SSLSocket,
) {
    /**
     * Returns true only if the worker resumes with true before timeoutMillis elapses; the null
     * that withTimeoutOrNull gives on expiry is not equal to true, so it becomes false.
     */
    suspend fun probe(target: AutoSelectProbe, timeoutMillis: Long): Boolean {
        require(timeoutMillis > 0L)
        return withTimeoutOrNull(timeoutMillis) {
            val addresses = numericAddress(target.host)
                ?.let(::listOf)
                ?: resolve(target.host)
            // Stops here if the timeout fired or the caller cancelled while resolution was
            // running.
            coroutineContext.ensureActive()
            if (addresses.isEmpty()) return@withTimeoutOrNull false
            // The worker runs on a pool thread, so its result comes back only through this
            // continuation; the isActive checks skip resuming one already cancelled.
            suspendCancellableCoroutine<Boolean> { continuation ->
                val sockets = ProbeSockets()
                val worker = Runnable {
                    var probeWasAccepted = false
                    try {
                        // Addresses are tried in order; a failure moves on to the next one, and
                        // the first accepted handshake ends the loop.
                        for (address in addresses) {
                            if (!continuation.isActive) break
                            val connection = socketFactory()
                            // adopt refuses, and closes, any socket once cancellation has closed
                            // the holder.
                            if (!sockets.adopt(connection)) break
                            try {
                                // Socket timeouts take an Int, so the budget is clamped to
                                // Int.MAX_VALUE; 5000 stays 5000.
                                connection.connect(
                                    InetSocketAddress(address, target.port),
                                    timeoutMillis.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
                                )
                                if (!continuation.isActive) {
                                    sockets.closeCurrent()
                                    break
                                }
                                // Both the plain and the TLS socket are held, so closeCurrent
                                // closes the TLS layer before the socket under it.
                                val tlsSocket = tlsFactory(connection, target.host, target.port)
                                if (!sockets.adopt(tlsSocket)) break
                                tlsSocket.useClientMode = true
                                tlsSocket.soTimeout =
                                    timeoutMillis.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
                                try {
                                    tlsSocket.startHandshake()
                                } catch (error: SSLHandshakeException) {
                                    // A handshake that fails on certificate checks still shows a
                                    // TLS server answered, so it counts as accepted; other
                                    // handshake errors are rethrown and the next address is tried.
                                    if (!error.reachedServerCertificate()) throw error
                                }
                                probeWasAccepted = true
                                sockets.closeCurrent()
                                break
                            } catch (_: Exception) {
                                // Connect, wrap or handshake failures close this address's sockets
                                // and the loop continues.
                                sockets.closeCurrent()
                            } finally {
                                sockets.closeCurrent()
                            }
                        }
                    } catch (_: Exception) {
                        // Any other failure ends the probe with the result reached so far.
                    } finally {
                        // Marks the holder cancelled so nothing opened later survives; resuming
                        // only while active skips a probe already timed out or cancelled.
                        sockets.close()
                        if (continuation.isActive) continuation.resume(probeWasAccepted)
                    }
                }
                // On timeout or caller cancellation, closing the sockets makes a blocking connect
                // or handshake in the worker throw, and remove drops the worker if it is still
                // queued.
                continuation.invokeOnCancellation {
                    sockets.close()
                    workers.remove(worker)
                }
                try {
                    // With six threads busy and 80 tasks queued, execute throws and the probe
                    // resolves false at once.
                    workers.execute(worker)
                } catch (_: RejectedExecutionException) {
                    sockets.close()
                    if (continuation.isActive) continuation.resume(false)
                }
            }
        } == true
    }

    /**
     * Open sockets of one probe, shared by the worker thread and the cancellation handler; every
     * method locks the instance.
     */
    private class ProbeSockets {
        private val sockets = mutableListOf<Socket>()
        private var cancelled = false

        @Synchronized
        fun adopt(socket: Socket): Boolean {
            if (cancelled) {
                runCatching { socket.close() }
                return false
            }
            sockets += socket
            return true
        }

        @Synchronized
        fun closeCurrent() {
            // Closes newest first and ignores close errors.
            sockets.asReversed().forEach { socket -> runCatching { socket.close() } }
            sockets.clear()
        }

        @Synchronized
        fun close() {
            // The flag is never cleared, so every later adopt is refused.
            cancelled = true
            closeCurrent()
        }
    }

    companion object {
        private val ipv4Literal = Regex(
            """(25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)""" +
                """(\.(25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)){3}""",
        )
        /**
         * Shared by all probes: six daemon threads that end after 30 idle seconds, so they never
         * keep the process alive.
         */
        private val workers = ThreadPoolExecutor(
            6,
            6,
            30L,
            TimeUnit.SECONDS,
            ArrayBlockingQueue(80),
            ThreadFactory { runnable ->
                Thread(runnable, "elteto-auto-preprobe").apply { isDaemon = true }
            },
        ).apply { allowCoreThreadTimeOut(true) }

        fun defaultTlsFactory(socket: Socket, host: String, port: Int): SSLSocket {
            val factory = SSLSocketFactory.getDefault() as SSLSocketFactory
            val tlsSocket = factory.createSocket(socket, host, port, true) as SSLSocket
            val parameters = tlsSocket.sslParameters
            // Turns on hostname checking, so a certificate naming another host also fails the
            // handshake during certificate checks.
            parameters.endpointIdentificationAlgorithm = "HTTPS"
            tlsSocket.sslParameters = parameters
            return tlsSocket
        }

        /**
         * Only an IPv4 literal or text containing a colon, with brackets removed, is parsed; text
         * that fails to parse gives null instead of throwing.
         */
        internal fun numericAddress(host: String): InetAddress? {
            val normalized = host.removeSurrounding("[", "]")
            val isNumeric =
                ipv4Literal.matches(normalized) ||
                    normalized.contains(':')
            return if (isNumeric) {
                runCatching { InetAddress.getByName(normalized) }.getOrNull()
            } else {
                null
            }
        }

        /**
         * Follows at most eight links of the cause chain looking for a CertificateException, the
         * sign that the handshake reached the server's certificate.
         */
        private fun SSLHandshakeException.reachedServerCertificate(): Boolean =
            generateSequence<Throwable>(this) { it.cause }
                .take(8)
                .any { error ->
                    error is CertificateException
                }
    }
}
