package app.vpn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.delay

/** Hands a status to [target] after a short settle delay, once its pending work has finished. */
internal fun statusPushJob(
    pending: Pair<TunnelStatus, Deferred<*>?>,
    target: VpnSessionManager,
): suspend CoroutineScope.() -> Unit = {
    delay(500L)
    pending.second?.await()
    target.applyStatus(pending.first)
}
