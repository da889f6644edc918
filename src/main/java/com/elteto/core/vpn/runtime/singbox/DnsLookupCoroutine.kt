/*
 * Resolves a host name over the current default network and writes the outcome into the
 * ExchangeContext. With no network it reports errorCode(2) and returns. On API 29 and above it
 * suspends on an asynchronous DnsResolver query that DnsAnswerCallback completes; on older
 * releases it calls the blocking Network.getAllByName instead.
 */
package com.elteto.core.vpn.runtime.singbox

import android.net.DnsResolver
import android.os.Build
import android.os.CancellationSignal
import io.nekohasekai.libbox.ExchangeContext
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun dnsLookupCoroutine(context: ExchangeContext, host: String, queryType: String) {
    val network = DefaultNetworkMonitor.networkOrNull()
    if (network == null) {
        context.errorCode(2)
        return
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        suspendCancellableCoroutine<Unit> { cont ->
            val signal = CancellationSignal()
            // Cancelling the exchange cancels the in-flight resolver query through this signal.
            context.onCancel(signal::cancel)
            val callback = DnsAnswerCallback(context, cont, 1)
            // DNS record types: 1 = A, 28 = AAAA
            val type = when {
                // "4" is checked first, so a queryType containing both digits asks for A records
                // only.
                queryType.contains("4") -> 1
                queryType.contains("6") -> 28
                else -> null
            }
            if (type != null) {
                DnsResolver.getInstance().query(network, host, type, DnsResolver.FLAG_EMPTY, Dispatchers.IO.asExecutor(), signal, callback)
            } else {
                // With no family matched, the typeless query asks the resolver for both IPv4 and
                // IPv6 addresses.
                DnsResolver.getInstance().query(network, host, DnsResolver.FLAG_EMPTY, Dispatchers.IO.asExecutor(), signal, callback)
            }
        }
    } else {
        val addresses = try {
            // This blocks the calling thread; only UnknownHostException is turned into
            // errorCode(3), and other exceptions propagate.
            network.getAllByName(host)
        } catch (e: UnknownHostException) {
            context.errorCode(3)
            return
        }
        // Same formatting as the callback path: null host strings are dropped and the rest are
        // joined with newlines.
        val response = addresses.mapNotNull { it.hostAddress }.joinToString("\n")
        context.success(response)
    }
}
