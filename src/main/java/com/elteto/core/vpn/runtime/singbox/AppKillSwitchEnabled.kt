/*
 * Suspends until the app Kill Switch preference flow emits, returning that first value.
 */
package com.elteto.core.vpn.runtime.singbox

import kotlinx.coroutines.flow.first

internal suspend fun DefaultVpnController.appKillSwitchEnabled(): Boolean =
    appPreferencesStore.killSwitchEnabled.first()
