/*
 * Builds LanguageSettings from the app context and feeds each preferences change to the collector
 * from localNetworkBlock, suspending while that flow runs.
 */
package app.vpn

import kotlinx.coroutines.CoroutineScope

suspend fun localNetworkCoroutine(value: CoroutineScope, owner: DefaultVpnController) {
    val settings = LanguageSettings(owner.appContext)
    owner.preferences.changes.collect(localNetworkBlock(value, settings, owner))
}
