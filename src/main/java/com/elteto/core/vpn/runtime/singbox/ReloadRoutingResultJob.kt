/*
 * Suspends until the receiver completes the deferred, then returns its reload result.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.vpn.api.VpnReloadResult

import kotlinx.coroutines.CompletableDeferred

internal suspend fun reloadRoutingResultJob(
    reply: CompletableDeferred<VpnReloadResult>,
): VpnReloadResult = reply.await()
