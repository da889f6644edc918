/*
 * If a probe is given, starts its session refresh in the probe's scope. It also starts the VIP
 * pending-invoice coroutine in the VIP scope, then collects the crypto view model's events.
 */
package app.session2

import X6.z_2
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import u0.V_2

suspend fun CoroutineScope.SyncStartJob(
    probe: ProbeController?,
    vip: VipViewModel,
    crypto: DirectCryptoViewModel,
    context: Context,
    state: V_2<Any?>
) {
    probe?.let {
        it.scope.launch(block = SessionRefreshJob(it, null))
    }
    vip.scope.launch(block = PendingInvoiceCoroutine(vip, null))
    // collect suspends here, so both launches must come first. They run in their own scopes, apart
    // from this collection.
    crypto.eventFlow.collect(z_2(this, context, state, 6))
}
