package app.vpn

import android.net.DnsResolver
import android.os.CancellationSignal
import io.nekohasekai.libbox.ExchangeContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun rawDnsQueryCoroutine(context: ExchangeContext, query: ByteArray) {
    val network = DefaultNetworkMonitor.currentNetwork()
    // With no current network, code 2 is reported and nothing is suspended or sent.
    if (network == null) {
        context.errorCode(2)
        return
    }
    suspendCancellableCoroutine<Unit> { cont ->
        val signal = CancellationSignal()
        // Registered before sending, so a cancel from the exchange aborts the query in flight.
        context.onCancel(signal::cancel)
        DnsResolver.getInstance().sendRawQuery(network, query, Dispatchers.IO.asExecutor(), signal, DnsAnswerCallback(context, cont, 0))
    }
}
