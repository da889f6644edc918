/*
 * Sends a prebuilt DNS message over the default network with DnsResolver.rawQuery and suspends
 * until DnsAnswerCallback in raw mode resumes it. With no network it reports errorCode(2) and
 * returns without querying.
 */
package com.elteto.core.vpn.runtime.singbox

import android.net.DnsResolver
import android.os.CancellationSignal
import io.nekohasekai.libbox.ExchangeContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun rawDnsQueryCoroutine(context: ExchangeContext, query: ByteArray) {
    val network = DefaultNetworkMonitor.networkOrNull()
    if (network == null) {
        context.errorCode(2)
        return
    }
    suspendCancellableCoroutine<Unit> { cont ->
        val signal = CancellationSignal()
        // Cancelling the exchange cancels the raw query through this signal.
        context.onCancel(signal::cancel)
        DnsResolver.getInstance().rawQuery(network, query, DnsResolver.FLAG_EMPTY, Dispatchers.IO.asExecutor(), signal, DnsAnswerCallback(context, cont, 0))
    }
}
