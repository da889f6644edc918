/*
 * Prepares the config when it is present, then runs block in the receiving scope.
 */
package app.session2

import app.vpn.VpnConfig
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.scopedInvokeJob(config: VpnConfig?, block: suspend CoroutineScope.() -> Unit) {
    config?.prepare()
    block()
}
